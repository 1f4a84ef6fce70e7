/*
 * Base class for setup-wizard screens. Its final lifecycle overrides fix the order of work and
 * call three no-op hooks that subclasses can override. On creation it registers itself as the
 * launcher's active activity, runs a FragmentResumeTask, calls decrementActiveCount, and then sets
 * the action bar from currentScreenName and currentMenuIndex. onCleanup forwards to onSetupResume,
 * onResumeScreen forwards to onSetupSuspended, and pausing hides the soft keyboard. While setup is
 * incomplete, Back sends the user to other home apps instead.
 */
package com.telnolin.android.endconsumergui.setup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import com.telnolin.android.endconsumergui.EndConsumerGuiStorage;
import com.telnolin.android.endconsumergui.TorrilixActivity;

import unnamed.FragmentCallbacks;
import unnamed.FragmentResumeTask;
import unnamed.SetupLauncher;

public abstract class SetupActivity extends TorrilixActivity implements FragmentCallbacks {

    /**
     * Hook called from onScreenCreated.
     */
    protected void decrementActiveCount() {}
    
    /**
     * Hook called from onCleanup.
     */
    protected void onSetupResume() {}
    
    /**
     * Hook called from onResumeScreen.
     */
    protected void onSetupSuspended() {}

    @Override
    protected final void onScreenCreated(Bundle savedInstanceState) {
        // Registered first, so the launcher already points at this activity when the resume task
        // and the subclass hook run.
        SetupLauncher.getInstance().setActiveActivity(this);

        new FragmentResumeTask(this).run();
        
        // The subclass hook runs after the resume task but before the action bar is set.
        // LiteCloudSetupScreen starts its presenter here.
        decrementActiveCount();
        
        setActionBarTitle(currentScreenName);
        setActionBarIcon(currentMenuIndex);
    }

    @Override
    protected final void onCleanup() {
        onSetupResume();
    }

    @Override
    public final ViewGroup getViewGroup() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @Override
    protected final void onResumeScreen() {
        onSetupSuspended();
    }

    @Override
    public void onBackPressed() {
        // While the setup is not completed, back leaves the app by starting the other home activities
        if (SetupLauncher.isInSetup(this) && !EndConsumerGuiStorage.SETUP_COMPLETED.getValue()) {
            PackageManager pm = this.getPackageManager();

            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_HOME);

            // Queries every activity that answers the home intent, which can include this app's
            // own entry.
            List<ResolveInfo> launcherApps = pm.queryIntentActivities(i, 0);

            for (ResolveInfo app : launcherApps) {

                ActivityInfo a = app.activityInfo;
                ComponentName contextName = new ComponentName(a.applicationInfo.packageName, a.name);

                // Only components from other packages are started, each with its own startActivity
                // call, so several other home apps are each launched in turn. If there are none,
                // nothing happens and the activity stays open.
                if (!contextName.getPackageName().equals(getApplicationContext().getPackageName())) {

                    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK lets the other app start in its own task. CLEAR_TOP and
                    // RESET_TASK_IF_NEEDED bring that task back to its root state.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    mainIntent.setComponent(contextName);
                    this.startActivity(mainIntent);
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onPauseScreen() {
        // The keyboard is hidden through the focused view's window token, so nothing is done when
        // no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
