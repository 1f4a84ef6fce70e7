/*
 * Screen for creating the remote-control PIN outside the setup flow. If a PIN is already saved,
 * init jumps straight to TheftProtectionScreen without wiring any views. Otherwise it fills the
 * title and hint texts and hooks the Next button. A press on Next runs the entered PIN through
 * PinScreenCommonFunctionality.isInputOk with a PinRequirementsCheckerLater. Only when that
 * returns true is the PIN saved, copied into TheftProtectionStorage, wiped from the fields and the
 * screen left. cleanup hides the soft keyboard when the screen goes away.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.owntheftprotection.MiscellaneousCompanySpecificTheftProtectionStrings;
import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.owntheftprotection.TheftProtectionScreen;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

public final class CreatePinLaterScreen extends TorrilixFragment implements
        PasswordScreen
{
    @Override
    protected void init()
    {
        // The early return keeps an existing PIN from being overwritten through this screen.
        if (TorrilixRemoteControlPassword.isPasswordSaved(getActivity()))
        {
            goBackToTheftProtectionScreen();
            return;
        }

        Button nextButton = (Button) findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkPasswordAndGoOn();
            }
        });

        TextView titleTextView = (TextView) findViewById(R.id.Title);
        titleTextView.setText(MiscellaneousCompanySpecificTheftProtectionStrings
                .get().getPinTitle());

        TextView aboveTextView = (TextView) findViewById(R.id.above);
        aboveTextView.setText(MiscellaneousCompanySpecificTheftProtectionStrings
                .get().getPinCreate());
    }

    @Override
    protected void cleanup()
    {
        // Hiding the keyboard needs the window token of the focused view; with no focused view
        // there is nothing to hide, and the check avoids dereferencing null.
        if (getActivity().getCurrentFocus() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity()
                    .getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void checkPasswordAndGoOn()
    {
        if (PinScreenCommonFunctionality.isInputOk(getActivity(),
                new PinRequirementsCheckerLater(this)))
        {
            // The PIN is read from the fields again for each use, so both the saved value and the
            // in-memory copy must be taken before the fields are cleared below.
            TorrilixRemoteControlPassword.savePassword(getActivity(),
                    PinScreenCommonFunctionality.getEnteredPin(this));

            TheftProtectionStorage.pin = PinScreenCommonFunctionality
                    .getEnteredPin(this);

            PinScreenCommonFunctionality.clearEnteredPins(this);

            goBackToTheftProtectionScreen();
        }
    }

    private void goBackToTheftProtectionScreen()
    {
        loadFragment(TheftProtectionScreen.class);
    }

    @Override
    protected boolean goBackToMainScreenOnBackPressed()
    {
        return false;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.create_pin_later_screen;
    }
}
