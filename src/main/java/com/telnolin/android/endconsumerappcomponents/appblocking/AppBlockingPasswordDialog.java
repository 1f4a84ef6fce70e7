/*
 * A PasswordDialog subclass whose constructor sets the message and wires the OK and Cancel
 * buttons. OK trims the entry and checks it according to the reuse mode. Success dismisses the
 * dialog; failure shakes the field, clears it and refocuses it. Cancel reloads the main screen and
 * dismisses, without saving a password or starting blocking.
 */
package com.telnolin.android.endconsumerappcomponents.appblocking;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.owntheftprotection.password.PasswordDialog;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;

/**
 * With reuseTorrilixPassword set, the user confirms the device-locker password, which becomes the
 * app blocking password and starts blocking. Otherwise the entry is checked against the app
 * blocker's own password.
 */
public class AppBlockingPasswordDialog extends PasswordDialog {

    public AppBlockingPasswordDialog(final Context context, final BasicMainScreen mainScreen, final boolean reuseTorrilixPassword) {
        super(context);

        // A message exists only in reuse mode; the empty string in the other mode hides the view.
        geMessageTextView().setText(getMessageText(reuseTorrilixPassword));
        geMessageTextView().setVisibility(getMessageText(reuseTorrilixPassword).isEmpty() ? View.GONE : View.VISIBLE);

        ((Button) findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etPassword = ((EditText) AppBlockingPasswordDialog.this.findViewById(R.id.editTextPassword));
                // If the layout has no password field, the tap does nothing.
                if (etPassword != null) {
                    String password = etPassword.getText().toString().trim();
                    // The mode flag is tested first, so in non-reuse mode the device-locker
                    // password is never accepted, and vice versa.
                    if (!reuseTorrilixPassword && TorrilixAppBlockerPassword.isPasswordCorrect(password, context)) {
                        dismiss();
                    } else if (reuseTorrilixPassword && TorrilixDeviceLockerPassword.equalsSavedPassword(getContext(), password)) {
                        // The password is saved before appBlockingInit starts the blocker.
                        TorrilixAppBlockerPassword.savePasswordForUnlock(password, context);
                        AppBlockingInitialisation.appBlockingInit(AppBlockingPasswordDialog.this.getContext());
                        dismiss();
                    }else {
                        final Animation animShake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                        etPassword.startAnimation(animShake);
                        etPassword.setText("");
                        etPassword.requestFocus();
                    }
                }
            }
        });

        ((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainScreen.load();
                dismiss();
            }
        });
    }

    /**
     * Looked up twice in the constructor; both calls return the same text for the same flag.
     */
    private String getMessageText(final boolean reuseTorrilixPassword) {
        return reuseTorrilixPassword ? getContext().getString(R.string.provide_password_for_app_blocking) : "";
    }
}
