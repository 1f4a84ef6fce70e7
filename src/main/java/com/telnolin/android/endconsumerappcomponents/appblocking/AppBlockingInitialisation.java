/*
 * Starts TorrilixAppBlocker and makes it block apps after the screen turns off; it is called once
 * a blocking password has been saved.
 */
package com.telnolin.android.endconsumerappcomponents.appblocking;

import android.content.Context;

import com.telnolin.android.appblocking.TorrilixAppBlocker;

public class AppBlockingInitialisation {

  public static void appBlockingInit(Context context){
    TorrilixAppBlocker.start();
  TorrilixAppBlocker.blockAppsAfterScreenIsOff(true);
  }
}
