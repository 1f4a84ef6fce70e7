/*
 * Setup-flow screen that puts the access expiration date into its thanks text on creation. It
 * advances SetupActivityOrder when Continue is pressed, hides the action bar on resume, and
 * ignores back presses.
 */
package com.telnolin.android.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.internal.utils.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class LiteThanksForTrialSetupScreen extends SetupActivity
{
    @Override
    protected void onCreateSetupActivity(Bundle savedInstanceState)
    {
        insertDateIntoText();
    }

    /**
     * The public method with a single View parameter has the signature that a layout onClick
     * attribute needs.
     */
    public void onContinueClicked(View view)
    {
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    @Override
    protected int getLayout()
    {
        return com.telnolin.android.lite.R.layout.thanks_for_trial_install;
    }

    /**
     * A null expiration date is logged as an error and leaves the layout text unchanged. Otherwise
     * the long-style date in the default locale fills thanks_for_1st_upgrading_demo_version.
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
    protected void onResumeSetupActivity() {
        super.onResumeSetupActivity();
        getSupportActionBar().hide();
    }

    /**
     * Returning without calling super consumes the back press, so the activity is not finished and
     * setup cannot step back from here.
     */
    @Override
    public void onBackPressed() {
        return;
    }
}
