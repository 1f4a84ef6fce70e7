/*
 * A password dialog whose success action resets the stored password and disables commands through
 * PasswordResetter, then reloads the main screen when a TheftProtectionScreen was supplied.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;

import com.telnolin.android.owntheftprotection.PasswordResetter;
import com.telnolin.android.owntheftprotection.TheftProtectionScreen;

public final class ResetTheftProtectionPasswordDialog extends PasswordDialog {

    /**
     * May be null; in that case the reset still runs but no screen is reloaded.
     */
    private final TheftProtectionScreen screen;

    public ResetTheftProtectionPasswordDialog(Context context, TheftProtectionScreen screen) {
        super(context);
        this.screen = screen;
    }

    @Override
    protected final void onCorrectPasswordEntered() {
        // The reset runs before the reload, so the main screen loads with the password already
        // cleared.
        PasswordResetter.resetPasswordAndDisableCommands(getContext());
        if (screen != null) {
            screen.getMainScreen().load();
        }
    }

}
