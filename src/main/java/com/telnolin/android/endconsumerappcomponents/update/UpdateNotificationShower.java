/*
 * Shows a notification while an update runs and removes it when the update completes, but only
 * once setup is completed. init stores the context that show and cancel use and registers the
 * single private instance with the updater, so it must run before any callback arrives. Tapping
 * the notification opens the loading activity and passes it the antivirus screen class as an
 * extra.
 */
package com.telnolin.android.endconsumerappcomponents.update;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateResult;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdaterListener;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.common.AntiVirusScreen;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.mainscreen.NotificationShower;

public final class UpdateNotificationShower implements CommonAppUpdaterListener
{
    /**
     * Set by init. show and cancel dereference it, so a callback arriving before init would fail.
     */
    private static Context staticContext;

    private static final UpdateNotificationShower INSTANCE = new UpdateNotificationShower();

    private UpdateNotificationShower()
    {
    }

    private static void show()
    {
        String ticker = staticContext.getString(R.string.notification_update_ticker);
        String message = staticContext.getString(R.string.notification_update_message);

        Intent intent = new Intent(staticContext, LoadingActivity.class);
        intent.putExtra("LoadingActivity.intentStartNotificationWithClickTarget", AntiVirusScreen.class);
        // SINGLE_TOP reuses a loading activity already at the top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationShower.showNotificationWithIntent(staticContext, R.id.update_notification, ticker, message,
                R.drawable.notify_update, intent);
    }

    private static void cancel()
    {
        ((NotificationManager) staticContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(R.id.update_notification);
    }

    public static void init(Context newStaticContext)
    {
        staticContext = newStaticContext;

        // Clears any update notification left over from earlier before listening for new updates.
        cancel();
        CommonAppUpdater.registerListener(INSTANCE);
    }

    @Override
    public void onUpdateCompleted(CommonAppUpdateResult updateResult)
    {
        // Before setup completes the result is ignored, leaving any earlier notification in place.
        // After that the notification is removed whatever the outcome.
        if (!EndConsumerGuiStorage.SETUP_COMPLETED.get().booleanValue())
        {
            return;
        }

        cancel();
    }

    @Override
    public void onUpdateProgress()
    {
    }

    @Override
    public void onUpdateStarted(CommonAppUpdater.Step step)
    {
        if (!EndConsumerGuiStorage.SETUP_COMPLETED.get().booleanValue())
        {
            return;
        }

        show();
    }
}
