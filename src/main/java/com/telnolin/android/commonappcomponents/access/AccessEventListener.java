/*
 * Callback that AccessChecker fires when its cached access level is dropped or replaced.
 */
package com.telnolin.android.commonappcomponents.access;

public interface AccessEventListener {
  void onAccessChanged();
}
