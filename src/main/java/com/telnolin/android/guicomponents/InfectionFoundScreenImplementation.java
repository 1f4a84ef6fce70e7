/*
 * Shows an infection-found screen inside a host activity and opens that activity from the
 * background when an infection is found. Starter.init builds a Starter and starts its
 * scan-listener adapter. Its onInfectionFound calls the static start, which launches the given
 * activity class in a new task only when no foreground process lists this app's package and the
 * SHOW_VIRUS_INFECTION setting reads true. The host activity sets the layout from getLayout, then
 * calls onActivityCreate to wire the forward button and start this instance's adapter, and calls
 * onActivityDestroy to stop it.
 */
package com.telnolin.android.guicomponents;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.telnolin.android.commonappcomponents.malwaredetection.ScanListenerDelayBatchAdapter;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.ScanEvent;

import java.util.List;

/**
 * Класс, предназначенный для отображения экрана обнаружения вируса, и перехода из этого экрана в главную форму приложения
 */
public final class InfectionFoundScreenImplementation implements ScanListenerDelayBatchAdapter.DelayedBatchScanListener {

    /**
     * Started in onActivityCreate and stopped in onActivityDestroy; between those calls,
     * onInfectionRemoved can close the screen.
     */
    private final ScanListenerDelayBatchAdapter scanListenerAdapter = new ScanListenerDelayBatchAdapter(this);
    private final Activity containingActivity;
    /**
     * Activity opened by the forward button; the screen finishes itself right after starting it.
     */
    private final Class<? extends Activity> clickTargetActivityClass;
    private final String goToAppButtonLabelString;
    private final String appTitle;
    private final int appLogoId;

    /**
     *
     * @param containingActivity    ссылка на активити
     * @param clickTargetActivityClass   класс главной активити
     * @param goToAppButtonLabelString   надпись на кнопке
     * @param appTitle  название приложения
     * @param appLogoId идентификатор логотипа приложения
     */
    public InfectionFoundScreenImplementation(Activity containingActivity, Class<? extends Activity> clickTargetActivityClass,
                                              String goToAppButtonLabelString, String appTitle, int appLogoId) {
        this.containingActivity = containingActivity;
        this.clickTargetActivityClass = clickTargetActivityClass;
        this.goToAppButtonLabelString = goToAppButtonLabelString;
        this.appTitle = appTitle;
        this.appLogoId = appLogoId;
    }

    /**
     * Skips the launch while the app is in the foreground. FLAG_ACTIVITY_NEW_TASK is needed
     * because the context need not be an activity, and Android refuses to start an activity from a
     * non-activity context without it.
     */
    private static void start(Context context, Class<? extends Activity> mainactivitiy) {
        if (!isForegroundRunning(context) && EndConsumerGuiStorage.SHOW_VIRUS_INFECTION.get()) {
            Intent intent = new Intent(context, mainactivitiy);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true when a running process has foreground importance, reason code 0, and lists this
     * app's package in pkgList. A missing service, a null or empty process list, or no match each
     * give false.
     */
    private static boolean isForegroundRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> check = am.getRunningAppProcesses();
            if (check != null && !check.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo p : check) {
                    if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && p.importanceReasonCode == 0) {
                        for (String pkg : p.pkgList) {
                            if (pkg.equals(context.getPackageName())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Must run after the host activity has set the layout from getLayout, because the forward
     * button is looked up by id and used directly.
     */
    public void onActivityCreate() {
        // Keeps the soft keyboard hidden whenever this window gets focus.
        containingActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Button forwardButton = containingActivity.findViewById(R.id.infection_found_forward);
        forwardButton.setText(goToAppButtonLabelString);
        forwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent main = new Intent(containingActivity, clickTargetActivityClass);
                containingActivity.startActivity(main);

                // Finishing takes this screen off the back stack, so Back in the target activity
                // does not return here.
                containingActivity.finish();
            }
        });

        scanListenerAdapter.start();
    }

    public String getAppTitle() {
        return appTitle;
    }

    public int getAppLogoId() {
        return appLogoId;
    }

    public void onActivityDestroy() {
        scanListenerAdapter.stop();
    }

    @Override
    public void onInfectionFound(ScanEvent event) {
    }

    @Override
    public void onInfectionRemoved(ScanEvent event) {
        // Closes the screen only when no infections remain. Removing one of several infections
        // leaves it open.
        if (TorrilixMalwareDetection.getTotalInfectionCount() == 0)
            containingActivity.finish();
    }

    @Override
    public void onIgnoreListModified(ScanEvent event) {
    }

    @Override
    public void onScanCompleted(ScanEvent event) {
    }

    @Override
    public void onScanProgress(ScanEvent event) {
    }

    @Override
    public void onScanStarted(ScanEvent event) {
    }

    /**
     * Layout the host activity should set before onActivityCreate; it must contain the
     * infection_found_forward button.
     */
    public static int getLayout() {
        return R.layout.infection_found_screen;
    }

    /**
     * Класс, предназначено для контроля за сканированием и запуска этого класса с помощью статического метода init()
     */
    public static final class Starter implements ScanListenerDelayBatchAdapter.DelayedBatchScanListener {

        private final ScanListenerDelayBatchAdapter scanListenerAdapterForStarter = new ScanListenerDelayBatchAdapter(this);
        private final Context context;
        private final Class<? extends Activity> containingActivityClass;

        private Starter(Context context, Class<? extends Activity> containingActivityClass) {
            this.context = context;
            this.containingActivityClass = containingActivityClass;
        }

        /**
         * Инициализация старта
         * @param context   контекст
         * @param mainactivitiy  класс главной активити
         */
        public static void init(Context context, Class<? extends Activity> mainactivitiy) {
            // Each call creates its own Starter with its own started adapter, so two calls give
            // two listeners that both react to a found infection.
            Starter starter = new Starter(context, mainactivitiy);
            starter.scanListenerAdapterForStarter.start();
        }

        @Override
        public void onInfectionFound(ScanEvent event) {
            // The screen is not opened on every found infection; start's foreground and setting
            // checks decide.
            InfectionFoundScreenImplementation.start(context, containingActivityClass);
        }

        @Override
        public void onInfectionRemoved(ScanEvent event) {
        }

        @Override
        public void onIgnoreListModified(ScanEvent event) {
        }

        @Override
        public void onScanCompleted(ScanEvent event) {
        }

        @Override
        public void onScanProgress(ScanEvent event) {
        }

        @Override
        public void onScanStarted(ScanEvent event) {
        }

    }

}
