/*
 * Shows the updater's status: the next scheduled automatic update, the last successful update, a
 * progress bar, an update/cancel button, and icons for the wifi-only and automatic-update
 * preferences. onInit registers the screen with UpdatesStorage for four keys and with
 * CommonAppUpdater, then draws everything through refreshContent; onCleanup undoes these
 * registrations. Callbacks from the updater, storage and scheduler don't touch views directly.
 * Instead they post runnables to one of three Handlers, which run the refresh on the thread that
 * created the screen.
 */
package com.telnolin.android.endconsumerappcomponents.update;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnolin.android.commonappcomponents.updates.AutomaticUpdateTask;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumergui.mainscreen.TorrilixSubMenuFragment;
import com.telnolin.android.endconsumergui.preferences.TorrilixCheckBoxPreference;
import com.telnolin.android.standardgui.UpdateProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.MainMenuInfoFactory;
import unnamed.NextUpdateRefreshRunnable;
import unnamed.NextUpdateRunnable;
import unnamed.ProgressRefreshRunnable;
import unnamed.ResourceIds;
import unnamed.SafetyStatus;
import unnamed.TaskScheduler;
import unnamed.UpdateButtonClickListener;
import unnamed.UpdateCallbacks;
import unnamed.UpdateEvent;
import unnamed.UpdateEventListener;
import unnamed.UpdateEventRunnable;
import unnamed.UpdateProgress;
import unnamed.UpdateState;
import unnamed.UpdateStateListener;
import unnamed.UpdateStateRunnable;
import unnamed.ViewUtils;

public final class UpdateStatusScreen extends TorrilixSubMenuFragment implements UpdateStateListener, UpdateEventListener, UpdateCallbacks {

  /**
   * Each Handler is bound to the looper of the thread that constructs the screen. Keeping separate
   * handlers lets each kind of queued refresh be cleared through its own handler.
   */
  private final Handler statusHandler = new Handler();
  private final Handler nextUpdateHandler = new Handler();
  private final Handler progressHandler = new Handler();

  /**
   * These two runnables are reused for every post. The status runnables, by contrast, are built
   * anew per callback, and one of them carries the new state.
   */
  private final Runnable nextUpdateRunnable = new NextUpdateRefreshRunnable(this);
  private final Runnable progressRunnable = new ProgressRefreshRunnable(this);

  // Entry points for the helper runnables and listeners of this screen
  public static void refreshProgressAndButton(UpdateStatusScreen screen) {
    screen.updateProgressAndButton();
  }

  public static void refreshNextUpdateText(UpdateStatusScreen screen) {
    screen.updateNextUpdateText();
  }

  public static boolean isStateActive(UpdateState state) {
    return state.isActive();
  }

  public static void toggleUpdate() {
    CommonAppUpdater.startOrCancelUpdate();
  }

  /**
   * Drops queued status, progress and next-update refreshes and unregisters from updater, storage and
   * scheduler, so these sources stop calling back into this screen.
   */
  @Override
  protected final void onCleanup() {
    statusHandler.removeCallbacksAndMessages(null);
    CommonAppUpdater.removeListener(this);
    progressHandler.removeCallbacksAndMessages(null);

    nextUpdateHandler.removeCallbacksAndMessages(null);
    UpdatesStorage.unregisterObserver(this);
    TaskScheduler.removeListener(this);
  }

  @Override
  protected final int getLayoutId() {
    return ResourceIds.update_status_screen;
  }

  @Override
  protected final void onInit() {
    setTitleRes(ResourceIds.mainMenuUpdateStatus, ResourceIds.main_menu_update_status);

    // Registers for changes to these four storage keys, which include each stored value that
    // refreshContent reads.
    List observedVariables = new ArrayList<>();
    observedVariables.add(UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES);
    observedVariables.add(UpdatesStorage.AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER);
    observedVariables.add(UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI);
    observedVariables.add(UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME);
    UpdatesStorage.registerObserver(this, observedVariables);

    CommonAppUpdater.addListener(this);

    Button updateButton = (Button) findViewById(ResourceIds.buttonUpdate);
    if (updateButton != null) {
      updateButton.setOnClickListener(new UpdateButtonClickListener(this));
    }

    refreshContent();
  }

  @Override
  protected final SafetyStatus getSafetyInfo() {
    // Safety info for this screen comes from MainMenuInfoFactory for the hosting activity, whereas
    // the permissions screen returns null.
    return MainMenuInfoFactory.create(getActivity());
  }  

  private void updateNextUpdateText() {
    TextView nextAutomaticUpdate = (TextView) findViewById(ResourceIds.textViewNextAutomaticUpdate);
    Long millis = TaskScheduler.getNextRunTime(getActivity(), AutomaticUpdateTask.class);
    // A null or 0 next run time is treated as no scheduled run and shows the "none" text.
    // Otherwise the milliseconds become a Date, which ViewUtils.formatDateText inserts into the
    // next_automatic_update template.
    if (millis == null || millis == 0) {
      nextAutomaticUpdate.setText(getActivity().getString(ResourceIds.next_automatic_update_none));
    } else {
      String statusText = getActivity().getString(ResourceIds.next_automatic_update);
      statusText = ViewUtils.formatDateText(statusText, new Date(millis));
      nextAutomaticUpdate.setText(statusText);
    }
  }

  @Override
  public final void refreshContent() {
    // Redraws every part of the screen from the current storage and updater state; onInit calls it
    // once, after registering.
    updateNextUpdateText();

    View automaticUpdatesWrapper = findViewById(ResourceIds.automaticUpdatesWrapper);
    if (automaticUpdatesWrapper != null) {
      // The automatic-update settings block is visible only while the stored flag is true; the
      // value is unboxed from Boolean.
      boolean wantsAutomaticUpdates = (Boolean) com.telnolin.android.commonappcomponents.updates.UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.getValue();
      automaticUpdatesWrapper.setVisibility(wantsAutomaticUpdates ? View.VISIBLE : View.GONE);
    }

    TextView textViewLastUpdate = (TextView) findViewById(ResourceIds.textViewLastUpdate);
    long lastUpdated = (Long) UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.getValue();
    // A stored last-success time of 0 is treated as never updated.
    if (lastUpdated == 0) {
      textViewLastUpdate.setText(getString(ResourceIds.main_menu_update_never_updated));
    } else {
      String statusText = getString(ResourceIds.main_screen_anti_virus_line2);
      statusText = ViewUtils.formatDateText(statusText, new Date(lastUpdated));
      textViewLastUpdate.setText(statusText);
    }

    updateProgressAndButton();
    refreshNextUpdate();

    // Wifi-only updating gets a warning icon and unrestricted updating a check icon; below,
    // automatic updates switched on get a check icon and switched off an error icon.
    TorrilixCheckBoxPreference wifiOnlyPreference = (TorrilixCheckBoxPreference) findViewById(ResourceIds.wifiOnlyPreference);
    if ((Boolean) UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI.getValue()){
      wifiOnlyPreference.setIconWarning();
    } else {
      wifiOnlyPreference.setIconCheck();
    }

    TorrilixCheckBoxPreference automaticUpdatesPreference = (TorrilixCheckBoxPreference) findViewById(ResourceIds.automaticUpdatesPreference);
    boolean automaticUpdates = (Boolean) UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.getValue();
    if (automaticUpdates){
      automaticUpdatesPreference.setIconCheck();
    } else {
      automaticUpdatesPreference.setIconError();
    }
  }

  /**
   * The button label follows whether an update is running. A null progress from CommonAppUpdater
   * shows "update now" and any other value shows "cancel", matching the start-or-cancel call in
   * toggleUpdate.
   */
  private void updateProgressAndButton() {
    UpdateProgress currentProgress = CommonAppUpdater.getCurrentProgress();
    ((UpdateProgressBar) findViewById(ResourceIds.updateProgressBar)).setProgress(currentProgress);
    Button updateButton = (Button) findViewById(ResourceIds.buttonUpdate);
    if (CommonAppUpdater.getCurrentProgress() == null) {
      updateButton.setText(getActivity().getString(ResourceIds.button_update_now));
    } else {
      updateButton.setText(getActivity().getString(ResourceIds.button_initial_update_cancel));
    }
  }

  @Override
  public final void onUpdateStateChanged(UpdateState newUpdateState) {
    // Posting moves the view work to the Handler's looper thread instead of doing it inside the
    // listener call.
    statusHandler.post(new UpdateStateRunnable(this, newUpdateState));
  }

  @Override
  public final void onUpdateEvent(UpdateEvent event) {
    statusHandler.post(new UpdateEventRunnable(this));
  }

  @Override
  public final void onProgressChanged() {
    progressHandler.post(progressRunnable);
  }

  @Override
  public final void onUpdateStatusChanged() {
    statusHandler.post(new NextUpdateRunnable(this));
  }

  @Override
  public final void onNextUpdateScheduled() {
    nextUpdateHandler.post(nextUpdateRunnable);
  }
}
