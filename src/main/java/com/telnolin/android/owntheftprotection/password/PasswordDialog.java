/*
 * Non-cancelable dialog that asks for the device-locker password and reports the outcome through
 * overridable hooks. The constructor inflates the layout, fills title and message, and wires two
 * buttons. OK compares the trimmed input with the saved password. On a match it calls
 * onCorrectPasswordEntered and closes; otherwise it shakes and clears the field and stays open.
 * Cancel closes and then calls onCancelClicked. Subclasses change behaviour by overriding
 * getMessageText and the two hooks.
 */
package com.telnolin.android.owntheftprotection.password;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnolin.android.owntheftprotection.MiscellaneousCompanySpecificTheftProtectionStrings;
import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;

public class PasswordDialog extends Dialog
{
    public PasswordDialog(final Context context)
    {
        super(context);
        setContentView(R.layout.password_dialog);
        // With cancelable off, back presses and outside touches do not close the dialog; only the
        // two buttons do.
        setCancelable(false);
        getTitleTextView().setText(getTitleText());
        geMessageTextView().setText(getMessageText());
        // The message view is hidden when getMessageText returns null or empty, as it does with
        // the base class's empty string.
        geMessageTextView().setVisibility(
                getMessageText() == null || getMessageText().isEmpty() ? View.GONE
                        : View.VISIBLE);

        getOkButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EditText editText = (EditText) findViewById(R.id.editTextPassword);
                if (editText != null)
                {
                    String enteredPassword = editText.getText().toString()
                            .trim();
                    boolean correct = TorrilixDeviceLockerPassword
                            .equalsSavedPassword(context, enteredPassword);
                    if (correct)
                    {
                        onCorrectPasswordEntered();
                        // The hook runs before dismiss, while the dialog is still showing.
                        PasswordDialog.this.dismiss();
                    }
                    else
                    {
                        editText.startAnimation(AnimationUtils.loadAnimation(
                                context, R.anim.shake));
                        editText.setText("");
                        editText.requestFocus();
                    }
                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Here the order is reversed: the dialog is dismissed before onCancelClicked runs.
                PasswordDialog.this.dismiss();
                onCancelClicked();
            }
        });
    }

    Button getOkButton()
    {
        return (Button) findViewById(R.id.btnOk);
    }

    protected TextView getTitleTextView()
    {
        return (TextView) findViewById(R.id.passwordDialogTitle);
    }

    protected TextView geMessageTextView()
    {
        return (TextView) findViewById(R.id.passwordDialogMessage);
    }

    protected void onCancelClicked()
    {
    }

    private String getTitleText()
    {
        return MiscellaneousCompanySpecificTheftProtectionStrings.get()
                .getPasswordEnter();
    }

    public String getMessageText()
    {
        return "";
    }

    protected void onCorrectPasswordEntered()
    {

    }
}
