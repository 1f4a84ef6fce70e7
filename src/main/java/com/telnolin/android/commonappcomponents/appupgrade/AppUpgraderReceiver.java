package com.telnolin.android.commonappcomponents.appupgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Runs the app-upgrade actions when the package broadcasts tell that this app has replaced an
 * older version of itself.
 */
public final class AppUpgraderReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Uri data = intent.getData();
    // MY_PACKAGE_REPLACED (manifest) carries no data; it reaches only the app that was replaced.
    // A fresh install or a component change does not carry EXTRA_REPLACING.
    if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())
        || data != null && context.getPackageName().equals(data.getSchemeSpecificPart())
        && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
      AppUpgrader.handleAppUpgrade(context);
    }
  }
}
