/*
 * Fragment that replaces LiteTrialLaterScreen once a trial is obtained. init writes the access
 * expiration date into the thanks text and wires Continue, which reloads the main screen. The back
 * button is not allowed here.
 */
package com.telnolin.android.lite;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.internal.utils.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class LiteThanksForTrialLaterScreen extends TorrilixFragment
{
    /**
     * Formats the date in the default locale's long style and puts it into the placeholder of
     * thanks_for_1st_upgrading_demo_version. A null date is treated as an error: it is logged and
     * the layout text is left unchanged.
     */
    private void insertDateIntoText()
    {
        Date expirationDate = EndConsumerAccessChecker.getInstance().getExpirationDate();
        if(expirationDate == null)
        {
            Log.e("License data changed just before " + getClass().getName() + " was created");
            return;
        }

        TextView thanksTextView = (TextView) findViewById(R.id.thanksForUpgradingText);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        String expirationDateString = dateFormat.format(expirationDate);
        thanksTextView.setText(String.format(getString(R.string.thanks_for_1st_upgrading_demo_version), expirationDateString));
    }

    @Override
    protected final void init()
    {
        insertDateIntoText();

        ((Button) findViewById(R.id.buttonContinue)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onContinueClicked();
            }
        });
    }

    private void onContinueClicked()
    {
        getMainScreen().load();
    }

    @Override
    protected final int getLayout()
    {
        return R.layout.thanks_for_trial_later;
    }

    /**
     * Returning false tells the fragment base that back is not allowed, so Continue is the way to
     * leave.
     */
    @Override
    protected final boolean doAllowBackButton()
    {
        return false;
    }
}
