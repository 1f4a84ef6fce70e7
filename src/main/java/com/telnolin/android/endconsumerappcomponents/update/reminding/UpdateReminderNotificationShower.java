/*
 * Package-private helpers that post and remove the outdated-database reminder under one
 * notification id, so cancel removes what show posted. Tapping it opens the loading activity with
 * the antivirus screen class and the single-top flag, using the error icon.
 */
package com.telnolin.android.endconsumerappcomponents.update.reminding;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.common.AntiVirusScreen;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.guicomponents.mainscreen.NotificationShower;

class UpdateReminderNotificationShower
{
    static void cancel(Context context)
    {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(R.id.update_reminder_notification);
    }

    static void show(Context context)
    {
        String message = context.getString(R.string.notification_update_reminder_title);
        String details = context.getString(R.string.notification_update_reminder_message);

        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra("LoadingActivity.intentStartNotificationWithClickTarget", AntiVirusScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The title string goes in as the first text and the detail string as the second.
        NotificationShower.showNotificationWithIntent(context, R.id.update_reminder_notification,
                message, details, R.drawable.notify_error, intent);
    }
}
