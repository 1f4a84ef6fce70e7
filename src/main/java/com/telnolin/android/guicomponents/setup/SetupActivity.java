package com.telnolin.android.guicomponents.setup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.guicomponents.preferences.TorrilixPreferenceGroup;
import com.telnolin.android.guicomponents.preferences.ScreenWithPreferences;

import java.util.List;

/**
 * Base class for the activities of the setup. Each setup activity registers itself in the activity chain
 * of the {@link SetupActivityOrder}; subclasses hook into the lifecycle via the onXxxSetupActivity methods.
 */
public abstract class SetupActivity extends TorrilixActivity
        implements ScreenWithPreferences
{
    @Override
    public void onBackPressed()
    {
        // isFirst compares classes, so any instance of the first listed class counts. With an
        // empty order it is false and back behaves normally.
        if (SetupActivityOrder.isFirst(this) && !EndConsumerGuiStorage.SETUP_COMPLETED.get())
        {
            // leaving the first setup screen before the setup is completed goes to another home screen
            launchStandardHomeActivity();
        }
        else
        {
            super.onBackPressed();
        }
    }

    // Starts every home activity that does not belong to this app
    private void launchStandardHomeActivity()
    {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Every home activity of another package is started. With several installed, each gets a
        // launch; with none, nothing starts and this screen stays.
        List<ResolveInfo> queriedActivitiesInfos = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo current : queriedActivitiesInfos)
        {
            ActivityInfo activityInfo = current.activityInfo;
            ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
            if (!componentName.getPackageName().equals(getPackageName()))
            {
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                launchIntent.setComponent(componentName);
                startActivity(launchIntent);
            }
        }
    }

    @Override
    protected final void doOnCreate(Bundle savedInstanceState)
    {
        // Registered before the subclass hook, so the activity is finished with the chain even if
        // onCreateSetupActivity already navigates to the end of the setup.
        SetupActivityOrder.getInstance().addActivityToChain(this);
        TorrilixPreferenceGroup preferenceGroup = new TorrilixPreferenceGroup(this);
        preferenceGroup.initializeAll();
        onCreateSetupActivity(savedInstanceState);

        // Set after the subclass hook, so the app name and icon replace any title or icon the
        // subclass set.
        setActionBarTitle(TorrilixApplication.getAppName());
        setActionBarIcon(TorrilixApplication.getAppIconId());
    }

    protected void onCreateSetupActivity(Bundle savedInstanceState) {}

    @Override
    protected final void doOnResume()
    {
        onResumeSetupActivity();
    }

    protected void onResumeSetupActivity() {}

    /**
     * Unlike the other lifecycle methods this one is not final. An override must call super to
     * keep the keyboard hiding and onPauseSetupActivity.
     */
    @Override
    protected void doOnPause()
    {
        // Hide the soft keyboard when the user leaves the activity
        if (getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        onPauseSetupActivity();
    }

    protected void onPauseSetupActivity() {}

    @Override
    protected final void doOnDestroy()
    {
        onDestroySetupActivity();
    }

    protected void onDestroySetupActivity() {}

    @Override
    public final ViewGroup getPreferenceViewContainer()
    {
        // android.R.id.content is the root container of the layout set with setContentView.
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * Shows the home-up arrow in the action bar if and only if the fragment back stack is not empty.
     */
    public void shouldDisplayHomeUp()
    {
        boolean hasBackStack = getSupportFragmentManager().getBackStackEntryCount() > 0;
        getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackStack);
    }

}
