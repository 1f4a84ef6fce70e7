package com.telnolin.android.commonappcomponents.appupgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telnolin.android.commonappcomponents.InitialisationStorage;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;

/**
 * Runs the app-upgrade actions when the package broadcasts tell that this app has replaced an
 * older version of itself.
 */
public final class AppUpgraderReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Uri data = intent.getData();
    // MY_PACKAGE_REPLACED (manifest) carries no data; it reaches only the app that was replaced,
    // in a process whose initialisation, which registers the additional actions, has not run: the
    // upgrade waits for it.
    if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) && !InitialisationStorage.INIT_COMPLETED.get()) {
      final TorrilixApplication application = (TorrilixApplication) context.getApplicationContext();
      SetupActivityOrder.getInstance().runOnceMainInitializedFinished(new Runnable() {
        @Override
        public void run() {
          AppUpgrader.handleAppUpgrade(application);
        }
      });
      application.initializeApp(application);
    } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())
        // A fresh install or a component change does not carry EXTRA_REPLACING.
        || data != null && context.getPackageName().equals(data.getSchemeSpecificPart())
        && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
      AppUpgrader.handleAppUpgrade(context);
    }
  }
}
