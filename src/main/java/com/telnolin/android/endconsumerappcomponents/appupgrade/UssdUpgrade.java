/*
 * Copies the old USSD protection switch into the new storage. When the user wanted protection but
 * the USSD block is not active, it posts a notification asking about it. Tapping the notification
 * opens LoadingActivity, with the fragment class supplied by the caller passed as an extra.
 */
package com.telnolin.android.endconsumerappcomponents.appupgrade;

import android.content.Context;
import android.content.Intent;

import com.telnolin.android.commonappcomponents.appupgrade.LegacyPreferences;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.guicomponents.mainscreen.NotificationShower;
import com.telnolin.android.ussd.UssdBlockEnabler;
import com.telnolin.android.ussd.UssdStorage;

final class UssdUpgrade {
  
  private static void showNotification(Context context, Class<? extends TorrilixFragment> ussdNotificationClickTarget) {
    Intent intent = new Intent(context, LoadingActivity.class);
    // A Class object is Serializable, so it can travel in the intent's extras under this key.
    intent.putExtra("LoadingActivity.intentStartNotificationWithClickTarget", ussdNotificationClickTarget);
    // If LoadingActivity is already at the top of its task, the tap reuses that instance instead
    // of creating a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    NotificationShower.showNotificationWithIntent(context, R.id.ussd_app_upgrade_notification,
        context.getString(R.string.main_screen_observation_line2_disabled),
        context.getString(R.string.torrilix_wizard_ussd_question),
        R.drawable.notify_error,
        intent
    );
  }

  
  static void upgradeUssd(Context context, Class<? extends TorrilixFragment> ussdNotificationClickTarget) {
    UssdStorage.USER_WANTS_USSD_PROTECTION.set(LegacyPreferences.getOldBoolean("ussdProtectionSwitch"));
    // A notification appears only when both conditions hold. If protection was off in the old app,
    // or the block is already active, nothing is shown.
    if (UssdStorage.USER_WANTS_USSD_PROTECTION.get() && !UssdBlockEnabler.isActivated()) {
      // The user wants USSD protection, but the USSD block is not activated.
      showNotification(context, ussdNotificationClickTarget);
    }
  }

  
  private UssdUpgrade() {} // Prevent instantiation.
  
}
