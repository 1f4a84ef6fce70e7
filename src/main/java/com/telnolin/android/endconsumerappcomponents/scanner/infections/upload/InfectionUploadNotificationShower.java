/*
 * Shows system notifications while an infection sample upload is started, succeeds or fails,
 * through one shared listener instance registered with InfectionUploader. init registers that
 * instance once per process, guarded by a static flag, and first clears any started notification
 * still on screen. The success and error callbacks remove the started notification before posting
 * their own, so the result replaces it instead of sitting beside it. Every notification opens
 * LoadingActivity with AntiVirusScreen as the click target.
 */
package com.telnolin.android.endconsumerappcomponents.scanner.infections.upload;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.commonappcomponents.malwaredetection.infectionupload.InfectionUploader;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.common.AntiVirusScreen;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.guicomponents.mainscreen.NotificationShower;
import com.telnolin.android.malwaredetection.Infection;

/**
 * This class is a {@link com.telnolin.android.commonappcomponents.malwaredetection.infectionupload.InfectionUploader.Listener}
 * which shows notifications about the start, success or failure of the upload.
 * It has to be {@linkplain #init(Context) initialized} in order to work.
 */
public final class InfectionUploadNotificationShower
    implements InfectionUploader.Listener {
    /**
     * Set by the first init call so that later calls do not register the same listener a second
     * time.
     */
    private static boolean initialized = false;

    /**
     * Singleton!
     */
    private InfectionUploadNotificationShower() {
    }

    private static final InfectionUploadNotificationShower INSTANCE = new InfectionUploadNotificationShower();


    private void startListening(Context context) {
        // Clears a started notification left visible before listening begins, since no success or
        // error callback would arrive to remove it.
        cancelStartedNotification(context);

        InfectionUploader.registerListener(this);
    }

    private static void cancelStartedNotification(Context context) {
        final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.id.notification_upload_virus_started);
    }

    private static void showNotification(
        Context context, Infection infection,
        int id, int labelId, int messageId
    ) {
        String label = context.getString(labelId);
        // The message resource is a format string that receives the absolute path of the infected
        // file.
        String message = String.format(
            context.getString(messageId), infection.getFilePath().getAbsolutePath()
        );
        // Only the success id gets the checkbox icon; the started and error notifications both use
        // notify_error.
        int icon =
            (id == R.id.notification_upload_virus_success)
                ? android.R.drawable.checkbox_on_background
                : R.drawable.notify_error;

        Intent onTapIntent = new Intent(context, LoadingActivity.class);
        // The extra names AntiVirusScreen as the screen LoadingActivity should lead to when the
        // notification is tapped.
        onTapIntent.putExtra(
            "LoadingActivity.intentStartNotificationWithClickTarget",
            AntiVirusScreen.class
        );
        // SINGLE_TOP reuses LoadingActivity if it is already at the top of the task, instead of
        // stacking a second copy.
        onTapIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationShower.showNotificationWithIntent(
            context, id, label, message, icon, onTapIntent
        );
    }


    @Override
    public void onInfectedUploadStarted(Context context, Infection infection) {
        showNotification(
            context, infection, R.id.notification_upload_virus_started,
            R.string.notification_upload_file, R.string.upload_file_started
        );
    }

    @Override
    public void onInfectedUploadSuccess(Context context, Infection infection) {
        // The started and success notifications use different ids, so the started one must be
        // cancelled explicitly or it would stay shown.
        cancelStartedNotification(context);

        showNotification(
            context, infection, R.id.notification_upload_virus_success,
            R.string.notification_upload_file_success, R.string.upload_file_success
        );
    }

    @Override
    public void onInfectedUploadError(Context context, Infection infection) {
        cancelStartedNotification(context);

        showNotification(
            context, infection, R.id.notification_upload_virus_error,
            R.string.notification_upload_file_error, R.string.upload_file_error
        );
    }

    /**
     * Registers the listener, such that notifications are shown about the upload.
     * @param context Must not be {@code null}.
     */
    public static void init(Context context) {
        // Repeated calls are no-ops once the flag is set; the context is only used for the initial
        // cleanup.
        if (!initialized) {
            INSTANCE.startListening(context);
            initialized = true;
        }
    }
}
