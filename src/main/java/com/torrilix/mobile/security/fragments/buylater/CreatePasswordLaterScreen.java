/*
 * Lets the user create a password during the buy-later flow, then moves on to a main screen. When
 * password settings are disabled, init skips the screen and attaches nothing. Otherwise the Next
 * listener is given this fragment, and checkPasswordAndGoOn validates the field, stores the text,
 * detaches the field and navigates.
 */
package com.torrilix.mobile.security.fragments.buylater;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.fragments.AntiVirusScreen;
import com.torrilix.mobile.security.fragments.TheftProtectionScreen;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;

import unnamed.AppSettings;
import unnamed.CustomPreferenceValue;
import unnamed.NextButtonClickListener;
import unnamed.PasswordFieldHelper;
import unnamed.PasswordScreenCallback;
import unnamed.PasswordValidator;

public class CreatePasswordLaterScreen extends TorrilixFragment implements PasswordScreenCallback {

    /**
     * True when assertions are off for this class; the null checks in this class then never throw.
     */
    private static boolean assertionsDisabled = !CreatePasswordLaterScreen.class.desiredAssertionStatus();

    @Override
    protected int getLayout() {
        return R.layout.create_password_later_screen;
    }

    @Override
    protected void init() {
        // A disabled password setting sends the user straight on, with no button listener and no
        // password field attached.
        if (!AppSettings.getInstance().getPasswordSettings().isEnabled()) {
            goToMainScreen();
        } else {
            Button button = (Button)findViewById(R.id.btn_next);
            if (!assertionsDisabled && button == null) {
                throw new AssertionError();
            }
            button.setOnClickListener(new NextButtonClickListener(this));

            PasswordFieldHelper.attachPasswordField(this);
        }
    }

    @Override
    public void cleanup() {
        if (getActivity().getCurrentFocus() != null) {
           ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final void checkPasswordAndGoOn() {
       // A failed validation does nothing further, so the user stays on this screen to correct the
       // input.
       if (PasswordFieldHelper.validatePassword(new PasswordValidator(this))) {
            AppSettings.getInstance().setPassword(CustomPreferenceValue.create(PasswordFieldHelper.getPasswordText(this)));
            // The text is read and stored before the field is detached, so detaching cannot lose
            // the entered password.
            PasswordFieldHelper.detachPasswordField(this);
            goToMainScreen();
        }
    }

    private void goToMainScreen() {
        // The construction argument is compared with the class object itself; any other value,
        // including null, leads to the antivirus screen.
        if (TheftProtectionScreen.class.equals(getConstructionArguments())) {
            replaceFragment(TheftProtectionScreen.class);
        } else {
            replaceFragment(AntiVirusScreen.class);
        }
    }
}
