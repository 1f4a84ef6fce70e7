package com.telnolin.android.commonappcomponents.appupgrade;

import android.content.Context;

public abstract class AppUpgradeAdditionalAction {
  /**
   * Package-private so that only AppUpgrader can trigger the action.
   */
  void perform(Context context, LegacyDatabase legacyDatabase) {
    doPerform(context, legacyDatabase);
  }
  
  /**
   * Registers this action to be performed when upgrading from a version before the SDKs.
   */
  public void register() {
    // Must run before handleAppUpgrade for this action to take part.
    AppUpgrader.addAdditionalAction(this);
  }

  protected abstract void doPerform(Context context, LegacyDatabase legacyDatabase);
}
