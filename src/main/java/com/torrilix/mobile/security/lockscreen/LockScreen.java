/*
 * Anti-theft lock activity that covers the screen with a system overlay while settings mark the
 * phone as locked. The overlay holds a password field, an unlock button and an emergency-call
 * button. showLockScreen sets the flag, enables the component and starts the activity. onCreate
 * and onResume then show the overlay, or unlock and leave once the flag is clear. A correct
 * password sends a release SMS and unlocks, and wrong ones are counted toward a warning SMS and
 * timed input blocks. Static helpers also toggle and inspect the activity as a home app and bring
 * it back to the front.
 */
package com.torrilix.mobile.security.lockscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.UssdBlock;
import com.torrilix.mobile.security.service.TorrilixService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.EmergencyCallClickListener;
import unnamed.HomeScreenDialogState;
import unnamed.IActivityWatcher;
import unnamed.Logger;
import unnamed.LockScreenState;
import unnamed.PasswordButtonClickListener;
import unnamed.PasswordChecker;
import unnamed.PollingRunnable;
import unnamed.ActivityWatcher;
import unnamed.ReenableInputRunnable;
import unnamed.SmsSender;
import unnamed.SystemStatusProvider;

public class LockScreen extends Activity {

    private static boolean assertionsDisabled = !LockScreen.class.desiredAssertionStatus();

    /**
     * Records that the activity window's own attributes were already set by showLockView.
     */
    private Boolean windowAttributesSet = false;

    /**
     * Counts wrong attempts for this instance; from 5 on, each further miss disables input again.
     */
    private int wrongPasswordCount = 0;

    /**
     * The overlay attached to the window manager; non-null while attached, and checked before
     * every removal.
     */
    private View lockView = null;

    private final Handler handler = new Handler();

    /**
     * Posted only as the fallback when the activity watcher cannot be registered.
     */
    private final Runnable pollingRunnable = new PollingRunnable(this);

    /**
     * Static so that registration happens at most once per process across lock screen instances.
     */
    private static ActivityWatcher activityWatcher;

    /**
     * A missing number sends nothing, and any failure is only logged, so the password check
     * continues either way.
     */
    private static void sendBruteForceWarning(Context context) {
        try {
          String smsNumber = AppSettings.getInstance().getSmsNumber();
          if (smsNumber != null) {
                SmsSender.send(smsNumber, context.getString(R.string.prefs_radmin_lock_bruteforcewarning), true);
          }

        } catch (Exception e) {
            Logger.logException("Cannot send SMS to phone number where lock request originated", e);
        }
    }

    /**
     * Polling stops first so it cannot bring the lock back, then the locked flag is cleared. The
     * lock-active status stays true only when unlocking is not allowed. The finally block stops
     * the device alarm and finishes the activity even if launching a home app throws.
     */
    private void unlockAndExit() {
        try {
            handler.removeCallbacks(pollingRunnable);
            AppSettings.getInstance().setPhoneLocked(false);
            SystemStatusProvider.setLockActive(!AppSettings.getInstance().isUnlockAllowed());
            String componentName = AppSettings.getInstance().getHomeComponentName();

            // A stored home component is started directly; a null or empty value falls back to the
            // first other home app found.
            if (componentName != null && !"".equals(componentName)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(ComponentName.unflattenFromString(componentName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else {
                launchOtherHomeApp();
            }

        } finally {
            Intent intent = new Intent(this, TorrilixService.class);
            intent.setAction(TorrilixService.deviceAlarmStopIntent);
            startService(intent);
            finish();
        }
    }

    private void launchOtherHomeApp() {
        PackageManager pm = this.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        // Lists every activity answering the HOME intent, which includes this one while its
        // component is enabled.
        List<ResolveInfo> acts_list = pm.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo inf : acts_list) {
            ActivityInfo actInfo = inf.activityInfo;
            final ComponentName c = new ComponentName(actInfo.applicationInfo.packageName,
                actInfo.name);

            // The first entry that is not this class is launched and the search ends; if every
            // entry is this class, nothing is started.
            if (!c.getClassName().equals(this.getClass().getName())) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(c);
                startActivity(intent);
                return;
            }
        }
    }

    /**
     * Depth-first search in which descendants are tried before the view itself. The view is
     * returned only when no descendant matched and its own id equals id, and null is returned when
     * nothing matches.
     */
    private View findChildViewById(int id, View view) {
        View v = null;

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;

            for (int i = 0; i < vg.getChildCount(); i++) {
                v = findChildViewById(id, vg.getChildAt(i));

                if (v != null) {
                    return v;
                }
            }
        }

        if (view.getId() != id) {
            view = null;
        }

        return view;
    }

    /**
     * DONT_KILL_APP keeps the running process alive while the component's enabled state changes.
     */
    public static void setLockScreenEnabled(boolean enabled) {
        TorrilixApplication.getAppContext().getPackageManager().setComponentEnabledSetting(
            new ComponentName(TorrilixApplication.getAppContext(), LockScreen.class),
            enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
    }

    /**
     * Filters and activities come back as parallel lists, so index i of one belongs to index i of
     * the other. The loop relies on that pairing.
     */
    public static LockScreenState getHomeDefaultStatus() {
      Context appContext = TorrilixApplication.getAppContext();
      PackageManager packageManager = appContext.getPackageManager();
      List<IntentFilter> filters = new ArrayList<IntentFilter>();
      List<ComponentName> activities = new ArrayList<ComponentName>();
      packageManager.getPreferredActivities(filters, activities, null);

      // Look for a preferred MAIN activity that is this lock screen

      for (int i = 0; i < activities.size(); i++) {
          IntentFilter filter = filters.get(i);
          ComponentName componentName = activities.get(i);

          if (filter.hasAction(Intent.ACTION_MAIN) && componentName.getClassName().equals(LockScreen.class.getName())) {
            return LockScreenState.TORRILIX_IS_DEFAULT;
          }
      }

      // Otherwise check the first preferred activity, unless it is the USSD blocker
      if (!activities.isEmpty() && !activities.get(0).getClassName().equals(UssdBlock.class.getName())) {

        // If it is a home activity, report its label and, when more than two home activities exist, its component
        if (!filters.isEmpty() && filters.get(0).countCategories() > 0 && filters.get(0).getCategory(0).equals(Intent.CATEGORY_HOME)) {
          LockScreenState status = LockScreenState.OTHER_APP_IS_DEFAULT;
          String startActivityName = activities.get(0).getPackageName();
          String startActivityClass = activities.get(0).flattenToString();
          // The readable app label is preferred; when the package cannot be found, the raw package
          // name is reported instead.
          String appLabel = getAppLabel(startActivityName);
          status.setDefaultPackageName(appLabel != null ? appLabel : startActivityName);
          status.setDefaultActivity(countHomeActivities() > 2 ? startActivityClass : null);
          return status;
        }
      }

      return LockScreenState.NONE_IS_DEFAULT;
    }

    /**
     * GET_RESOLVED_FILTER fills res.filter; only entries whose filter has both MAIN and HOME are
     * counted.
     */
    public static int countHomeActivities() {
        PackageManager packageManager = TorrilixApplication.getAppContext().getPackageManager();
        int num = 0;
        for (ResolveInfo res : packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.GET_RESOLVED_FILTER)) {
          if (res.filter.hasAction(Intent.ACTION_MAIN) && res.filter.hasCategory(Intent.CATEGORY_HOME)) {
            num += 1;
          }
        }
        return num;
    }

    /**
     * Returns null when the package is not installed, letting the caller fall back to the package
     * name.
     */
    private static String getAppLabel(String appPackageName) {
      PackageManager packageManager = TorrilixApplication.getAppContext().getPackageManager();
      String appLabel = null;
      try {
        ApplicationInfo info = packageManager.getApplicationInfo(appPackageName, 0);
        appLabel = (String) (info != null ? packageManager.getApplicationLabel(info) : null);
      } catch (final PackageManager.NameNotFoundException e) {
      }
      return appLabel;
    }

    /**
     * The component is enabled before the HOME intent fires, so this activity is among the
     * candidates. The fromPrepare extra makes onCreate finish at once. There it disables the
     * component again when fewer than three home activities exist.
     */
    public static void launchHomeAfterPrepare(Context context, String featureName) {
      setLockScreenEnabled(true);
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("fromPrepare", true);
      if (featureName != null) {
        HomeScreenDialogState.setTargetPackage(featureName);
      }
      context.startActivity(intent);
    }

    public static void lockPhone(Context context) {
        if (!assertionsDisabled && context == null) {
            throw new AssertionError();
        }
        // Passes false, so an already locked phone is not locked a second time.
        showLockScreen(context, false);
    }

    public static void showLockScreen(Context context, boolean reSend) {
        if (!assertionsDisabled && context == null) {
            throw new AssertionError();
        }
        // Example: with the flag already true and reSend false, nothing happens; reSend true
        // starts the activity again. The flag is set before the start so onCreate sees the phone
        // as locked and shows the overlay instead of unlocking.
        if (!AppSettings.getInstance().isPhoneLocked() || reSend) {
            AppSettings.getInstance().setPhoneLocked(true);
            setLockScreenEnabled(true);
            SystemStatusProvider.setLockActive(true);
            Intent i = new Intent(context, LockScreen.class);
            i.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the given context need not be an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        	
            context.startActivity(i);
        }
    }

    // Brings the lock screen back to the front unless it or a phone call screen is on top
    public static void relaunchIfNotInForeground() {
        try {
            if (AppSettings.getInstance().isPhoneLocked()) {
                ActivityManager activityManager = (ActivityManager) TorrilixApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                // Only the base activity of the top task is checked. Any failure here, such as an
                // empty task list, is caught and logged by the outer handler.
                String className = activityManager.getRunningTasks(1).get(0).baseActivity.getClassName();
                Logger.debug(className);
                boolean isLockScreen = LockScreen.class.getName().equals(className);
                // Outgoing-call, in-call and emergency dialer screens are left in front so calls
                // can proceed while the phone is locked.
                boolean isPhoneScreen = className.equals("com.android.phone.OutgoingCallBroadcaster")
                    || className.equals("com.android.phone.InCallScreen")
                    || className.equals("com.android.phone.EmergencyDialer");

                if (!isLockScreen && !isPhoneScreen) {
                    Logger.debug("Relaunching");
                    try {
                        Intent intent = new Intent(TorrilixApplication.getAppContext(), LockScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        TorrilixApplication.getAppContext().startActivity(intent);
                    } catch (Exception e) {
                        Logger.error("reloading failed on first attempt, reason: " + e);
                        // The second attempt sends a plain HOME intent instead of naming this
                        // class.
                        try {
                            Intent intent = new Intent();
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            TorrilixApplication.getAppContext().startActivity(intent);
                        } catch (Exception secondAttemptException) {
                            Logger.warn("reloading failed on second attempt, reason: " + secondAttemptException);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("General exception: " + e);
        }
    }

    /**
     * Static accessors that expose private state and the child search to code holding an instance.
     */
    public static Handler getHandler(LockScreen instance) {
        return instance.handler;
    }

    public static View getLockView(LockScreen instance) {
        return instance.lockView;
    }

    public static View findChildView(LockScreen instance, int id, View view) {
        return instance.findChildViewById(id, view);
    }

    @Override
    protected final void onResume() {
        // showLockView does nothing while the overlay exists, so each return to front only re-adds
        // an overlay removed earlier. A phone unlocked meanwhile makes the activity leave.
        try {
            boolean locked = AppSettings.getInstance().isPhoneLocked();
            if (locked) {
                showLockView();
            } else {
                unlockAndExit();
            }

        } catch (Exception e) {
            Logger.error("Lockscreen onResume threw an exception: " + e);
        }

        // Exceptions above are only logged, so the required super call still runs.
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch from launchHomeAfterPrepare only registers the home choice. For example, with
        // two home activities the component is disabled again, while with three it stays enabled.
        if (getIntent().hasExtra("fromPrepare")) {
          Logger.debug("onCreate called with \"fromPrepare\", finishing");
          if (countHomeActivities() < 3) {
            setLockScreenEnabled(false);
          }
          finish();
        } else {
          final boolean locked = AppSettings.getInstance().isPhoneLocked();
          Logger.debug("onCreate called while isPhoneLocked is " + (locked ? "true" : "false"));

          if (locked) {
            // The watcher is registered once through platform methods looked up by reflection. If
            // the registration method is missing, the watcher is dropped and polling takes over.
            // Any other failure is only logged and leaves the watcher set, so neither a retry nor
            // polling follows.
            if (activityWatcher == null) {
              activityWatcher = new ActivityWatcher();

              try {
                  final Class<?> amn = Class.forName("android.app.ActivityManagerNative");
                  final Method getDefault = amn.getMethod("getDefault");
                  final Object am = getDefault.invoke(null);
                  final Class<?> ia = Class.forName("android.app.IActivityManager");
                  final Method setActivityWatcher = ia.getMethod("registerActivityWatcher", IActivityWatcher.class);
                  setActivityWatcher.invoke(am, activityWatcher);
              } catch (final NoSuchMethodException nsme) {
                  Logger.error("Polling fallback");
                  activityWatcher = null;
                  handler.post(pollingRunnable);
              } catch (final Exception setActivityWatcherException) {
                  Logger.logException("setActivityWatcher failed", setActivityWatcherException);
              }
          }

          // The same layout is set as content and also inflated separately for the overlay.
          setContentView(R.layout.lock_screen);
          showLockView();
        } else {
          unlockAndExit();
        }
      }
    }

    @Override
    protected void onDestroy() {
        // The overlay belongs to the window manager, not to this activity's window, so it must be
        // removed explicitly or it stays on screen.
        if (lockView != null) {
            WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(lockView);
            lockView = null;
        }
        super.onDestroy();
    }

    private void showLockView() {
        // The lock and the null check together keep two calls from adding two overlays.
        synchronized(this) {
            if (lockView == null) {
                // The overlay is the size of the full display, and the TYPE_SYSTEM_ERROR window
                // type places it above ordinary application windows.
                final WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                    getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight(),
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
                localLayoutParams.alpha = 1;

                WindowManager windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                ViewGroup transparentLayout = (ViewGroup)LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.lock_screen, null, true);

                // The window attributes are set only once.
                synchronized (windowAttributesSet) {
                    if (!windowAttributesSet) {
                        getWindow().setAttributes(localLayoutParams);
                        windowAttributesSet = true;
                    }
                }

                windowManager.addView(transparentLayout, localLayoutParams);
                this.lockView = transparentLayout;

                // Buttons are looked up in the overlay, not in the activity content, because the
                // overlay is what the user touches.
                Button button = (Button)findChildViewById(R.id.RemoteUnlockEmergencyCall, lockView);
                button.setOnClickListener(new EmergencyCallClickListener(this));

                button = (Button)findChildViewById(R.id.RemoteUnlockPasswordButton, lockView);
                button.setOnClickListener(new PasswordButtonClickListener(this));
            }
        }
    }

    /**
     * Removes the overlay, locks the device through the device policy manager, and waits up to 500
     * ms. It then wakes the screen and opens the emergency dialer. The wake lock is released right
     * after the start request. lockNow needs active device admin rights.
     */
    public static void triggerEmergencyCall(LockScreen lockScreen) {
        Logger.debug("emergency call");

        View lockViewInstance = getLockView(lockScreen);
        if (lockViewInstance != null) {
            WindowManager windowManager = (WindowManager) lockScreen.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(lockViewInstance);
            // Clearing the field lets showLockView add the overlay again when the activity
            // resumes.
            lockScreen.lockView = null;
        }

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) TorrilixApplication.getAppContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        devicePolicyManager.lockNow();

        synchronized (lockScreen) {
            try {
                // wait needs this object's monitor, which the enclosing synchronized block
                // provides.
                lockScreen.wait(500);

            } catch (InterruptedException e) {
                Logger.error("Lockscreen's sleep was interrupted. Why?");
            }
        }

        PowerManager.WakeLock wakeLock = ((PowerManager) lockScreen.getSystemService(Context.POWER_SERVICE)).newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "RemoteUnlockScreenWakelock");
        wakeLock.acquire();

        try {
            Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            lockScreen.startActivity(intent);
        } finally {
            wakeLock.release();
        }
    }

    /**
     * The password is read from the overlay's field. A match sends the release SMS and unlocks,
     * while a miss raises the counter. Example: misses 1 to 4 only shake the field. Miss 5 sends
     * the warning, disables the button and field, and schedules ReenableInputRunnable after 10000
     * ms. Miss 6 disables input again without another SMS.
     */
    public static void checkPassword(LockScreen lockScreen, View anchor) {
        EditText editText = (EditText)lockScreen.findChildViewById(R.id.passwordRemoteUnlockScreen, lockScreen.lockView);
        if (!assertionsDisabled && editText == null) {
            throw new AssertionError();
        }
        String inputPassword = editText.getText().toString();

        if (PasswordChecker.matches(inputPassword)) {
            Context context = anchor.getContext();
            // Inform the number that requested the lock that it has been released.
            try {
                String smsNumber = AppSettings.getInstance().getSmsNumber();
                if (smsNumber != null) {
                    SmsSender.send(smsNumber, context.getString(R.string.prefs_radmin_lock_released_sms), true);
                }

            } catch (Exception e) {
                Logger.logException("Cannot send SMS to phone number where lock request originated", e);
            }

            lockScreen.unlockAndExit();
        } else {
            Context context = anchor.getContext();
            lockScreen.wrongPasswordCount += 1;
            if (lockScreen.wrongPasswordCount == 5) {
                sendBruteForceWarning(context);
            }

            if (lockScreen.wrongPasswordCount >= 5) {
                Button lockButton = (Button)lockScreen.findChildViewById(R.id.RemoteUnlockPasswordButton, lockScreen.lockView);
                lockButton.setEnabled(false);
                editText.setEnabled(false);
                new Handler().postDelayed(new ReenableInputRunnable(lockScreen), 10000);
            }

            // The field is looked up again for the shake animation, which runs on every miss.
            editText = (EditText)lockScreen.findChildViewById(R.id.passwordRemoteUnlockScreen, lockScreen.lockView);
            if (!assertionsDisabled && editText == null) {
                throw new AssertionError();
            }
            editText.startAnimation(AnimationUtils.loadAnimation(lockScreen, R.anim.shake));
        }
    }
}
