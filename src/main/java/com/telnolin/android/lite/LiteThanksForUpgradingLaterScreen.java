/*
 * Fragment that thanks the user for upgrading and reloads the main screen when Continue is
 * pressed, with back not allowed. Its text depends on whether an access expiration date exists.
 */
package com.telnolin.android.lite;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class LiteThanksForUpgradingLaterScreen extends TorrilixFragment
{
    /**
     * A null date is not an error here. With a date, the full-version text is used and the
     * long-style date in the default locale fills its placeholder. Without a date, the
     * thanks_for_nth_upgrading_forever text is used and nothing is formatted.
     */
    private void insertDateIntoText()
    {
        TextView thanksTextView = (TextView) findViewById(R.id.thanksForUpgradingText);
        Date expirationDate = EndConsumerAccessChecker.getInstance().getExpirationDate();
        if(expirationDate != null)
        {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            String expirationDateString = dateFormat.format(expirationDate);
            thanksTextView.setText(String.format(getString(R.string.thanks_for_1st_upgrading_full_version), expirationDateString));
        }
        else
        {
            thanksTextView.setText(getString(R.string.thanks_for_nth_upgrading_forever));
        }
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
        return R.layout.thanks_for_full_version_later;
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
