/*
 * Hands the native engine replacement observer a user-interface restarter. Both of its callbacks
 * act only while an activity is current. One marks the GUI to be launched at the next process
 * start. The other shows a long toast, using that activity's string, that tells the user the app
 * will restart.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.content.Context;
import android.widget.Toast;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.malwaredetection.NativeEngineReplacementObserver;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;

public final class ActionsOnAppStartOrAfterSetup {

  public static void perform(Context context) {
    NativeEngineReplacementObserver.init(new NativeEngineReplacementObserver.UserInterfaceRestarter() {
      @Override
      protected void doRestartUserInterface() {
        if (TorrilixApplication.getCurrentActivity() != null) {
          EndConsumerGuiStorage.LAUNCH_GUI_AT_NEXT_PROCESS_START.set(true);
        }
      }
      @Override
      protected void doShowUserMessage() {
        if (TorrilixApplication.getCurrentActivity() != null) {
          Toast.makeText(TorrilixApplication.getCurrentActivity(), TorrilixApplication.getCurrentActivity().getString(R.string.initial_update_app_restart), Toast.LENGTH_LONG).show();
        }
      }
    });
  }


  private ActionsOnAppStartOrAfterSetup() {} // Private constructor to prevent instantiation
}
