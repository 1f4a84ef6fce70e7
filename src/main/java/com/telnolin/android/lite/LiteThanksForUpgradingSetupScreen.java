/*
 * Setup-flow screen thanking the user for upgrading. On creation it picks the dated or the
 * "forever" text depending on whether an expiration date exists. Continue advances
 * SetupActivityOrder, the action bar is hidden on resume, and back is ignored.
 */
package com.telnolin.android.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class LiteThanksForUpgradingSetupScreen extends SetupActivity
{
    @Override
    protected void onCreateSetupActivity(Bundle savedInstanceState)
    {
        insertDateIntoText();
    }

    public void onContinueClicked(View view)
    {
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.thanks_for_full_version_install;
    }

    /**
     * With an expiration date, the date in long style for the default locale fills
     * thanks_for_1st_upgrading_full_version. A null date is a normal case and selects
     * thanks_for_nth_upgrading_forever instead.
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
    protected void onResumeSetupActivity() {
        super.onResumeSetupActivity();
        getSupportActionBar().hide();
    }

    /**
     * Not calling super swallows the back press, so the activity stays open and setup cannot step
     * back.
     */
    @Override
    public void onBackPressed() {
        return;
    }

}
