/*
 * Shows the safety-status circle screen, driven by a SafetyStatusCircleController kept in a static
 * field shared by all instances. initStatusController must be called before the fragment
 * initializes, because init, cleanup and the resume and pause hooks use the controller without a
 * null check. init binds the controller to the status circle view, a new Handler and the main
 * screen, then starts it. Pause and cleanup stop the controller, and resume starts it again.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.os.Handler;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.safetystatus.SafetyStatusCircleController;
import com.telnolin.android.guicomponents.SystemSafetyStatusCircle;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;

public class SystemSafetyStatusScreen extends TorrilixFragment {
    
    /**
     * Set through initStatusController; a later call replaces the controller for every instance.
     */
    private static SafetyStatusCircleController staticSafetyStatusCircleController;
    
    protected void doInit() {
    }
    
    protected void doCleanup() {
    }
    
    @Override
    protected final void doOnMainScreenResume() {
        staticSafetyStatusCircleController.start();
    }

    @Override
    protected final void doOnMainScreenPause() {
        staticSafetyStatusCircleController.stop();
    }
    
    public static void initStatusController(SafetyStatusCircleController safetyStatusCircleController) {
        staticSafetyStatusCircleController = safetyStatusCircleController;
    }
    
    @Override
    protected final void init() {
        setFragmentTitle(TorrilixApplication.getAppName());
        // A new Handler is created on each init, bound to the calling thread's looper.
        staticSafetyStatusCircleController.init(getStatusCircle(), new Handler(), getMainScreen());
        staticSafetyStatusCircleController.start();
    }
    
    @Override
    protected int getLayout() {
        return R.layout.safety_status_screen;
    }
    
    @Override
    protected final void cleanup() {
        // Stops the controller without calling the parent cleanup.
        staticSafetyStatusCircleController.stop();
    }
    
    private final SystemSafetyStatusCircle getStatusCircle() {
        return (SystemSafetyStatusCircle)findViewById(R.id.main_screen_status);
    }
}
