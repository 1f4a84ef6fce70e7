/*
 * Runs the antivirus update screen. One button starts or cancels a manual update, and the screen
 * keeps the interval, next-run, last-update, progress and status-icon views current. onStart
 * registers the fragment with the updates storage (for four keys), the updater and the scheduler.
 * onStop undoes those registrations and drops queued refreshes, so callbacks reach the views only
 * between the two. Each callback does no view work itself: it posts a Runnable to one of three
 * Handlers bound to the thread that created the fragment. Storage changes and update completion
 * both end in updateDynamicContents, which refreshes every dynamic view in one pass.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telnolin.android.commonappcomponents.Interval;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.PermissionsChecker;
import com.telnolin.android.commonappcomponents.WifiConnectionChecker;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.commonappcomponents.updates.AutomaticUpdateTask;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateProgress;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateResult;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdaterListener;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.TextForRelativeTimeGetter;
import com.telnolin.android.guicomponents.UpdateProgressBar;
import com.telnolin.android.guicomponents.preferences.TorrilixCheckBoxPreference;
import com.telnolin.android.guicomponents.preferences.TorrilixIntervalSpinnerPreference;
import com.telnolin.android.guicomponents.preferences.TorrilixPreferenceGroup;
import com.telnolin.android.guicomponents.preferences.ScreenWithPreferences;
import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AntiVirusUpdateFragment extends Fragment implements
    Scheduler.Listener,
    UpdatesStorage.Listener,
    CommonAppUpdaterListener,
    ScreenWithPreferences
{

  /**
   * Each Handler carries one kind of callback (updater, storage, scheduler). All three are built
   * with the no-argument constructor, so their Runnables run on the looper of the creating thread,
   * and onStop can clear each queue.
   */
  private final Handler updateHandler = new Handler();
  private final Handler preferencesListenerHandler = new Handler();
  private final Handler schedulerListenerHandler = new Handler();

  /**
   * Posted work can run after the fragment has left its activity. The getActivity check turns such
   * a late run into a no-op.
   */
  private final Runnable preferencesListenerRunnable = new Runnable() {
    @Override
    public void run() {
      if (getActivity() != null) {
        updateDynamicContents();
      }
    }
  };

  /**
   * This narrower refresh handles scheduler changes, which only move the next automatic update
   * time.
   */
  private final Runnable schedulerListenerRunnable = new Runnable() {
    @Override
    public void run() {
      if (getActivity() != null) {
        updateNextAutomaticUpdateText();
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.anti_virus_update_fragment, container, false);
  }

  /**
   * These are the storage keys whose changes arrive in onUpdatesStorageChanged. Each one feeds a
   * view refreshed by updateDynamicContents: the toggles, the interval and the last update time.
   */
  private static List<ObservableKey<?, UpdatesStorage.Listener>> getUpdateListenerKeys() {
    List<ObservableKey<?, UpdatesStorage.Listener>> keys = new ArrayList<>();
    keys.add(UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES);
    keys.add(UpdatesStorage.AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER);
    keys.add(UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI);
    keys.add(UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME);
    return keys;
  }

  @Override
  public final void onStart() {
    super.onStart();
    // Listeners are registered before the first refresh, so a change during onStart still queues
    // another refresh rather than being missed.
    UpdatesStorage.registerListener(this, getUpdateListenerKeys());
    CommonAppUpdater.registerListener(this);
    Scheduler.addListener(this);

    Button buttonUpdate = (Button) getView().findViewById(R.id.buttonUpdate);
    // The button is usable only when the important permissions are granted. The check runs again
    // on every onStart, so granting them elsewhere takes effect on return.
    buttonUpdate.setEnabled(PermissionsChecker.isImportantPermissionsGranted(getContext()));
    if (buttonUpdate != null) {
      buttonUpdate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The same button toggles. With no current progress it starts an update, and during an
          // update it cancels it. updateButtonUpdate keeps the label in step with this rule.
          if (CommonAppUpdater.getCurrentUpdateProgress() == null) {
            // If the connection check fails, no update is started. The user gets a toast and the
            // refusal goes to the log.
            if (WifiConnectionChecker.isConnectionAttemptAllowed(getActivity())) {
              CommonAppUpdater.startManual(getContext());
            }
            else {
              Toast.makeText(getActivity(), getString(R.string.update_not_started_wifi_disabled), Toast.LENGTH_LONG).show();
              Log.i("Did not start update because there is no Wi-Fi connection");
            }
          }
          else {
            cancelUpdate();
          }
        }
      });
    }
    // The interval view is set only here, on start. Later interval changes do not call
    // updateTextViews; they reach only the posted dynamic refresh.
    updateTextViews();
    updateDynamicContents();
  }


  private void updateTextViews() {

    long interval = UpdatesStorage.AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER.get();

    if (getView() != null) {
      // Only these four stored values are shown in the spinner preference, and the plain text view
      // is hidden. Any other value hides the spinner and is rendered as text by
      // Interval.calculateTime.
      if (interval == 43200000
          || interval == 86400000
          || interval == 172800000
          || interval == 604800000) {
        ((TorrilixIntervalSpinnerPreference) getView().findViewById(R.id.updateIntervalPreference)).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.textViewUpdateInterval)).setVisibility(View.GONE);
      } else {
        TextView intervalTextView = (TextView) getView().findViewById(R.id.textViewUpdateInterval);
        intervalTextView.setVisibility(View.VISIBLE);
        ((TorrilixIntervalSpinnerPreference) getView().findViewById(R.id.updateIntervalPreference)).setVisibility(View.GONE);
        intervalTextView.setText(
            Interval.calculateTime(
                interval
            )
        );
      }
    }
  }

  private static void cancelUpdate() {
    CommonAppUpdater.cancel();
  }

  private void updateDynamicContents() {
    // This guards every refresh below, since they look up views and strings through the activity.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }

    // The order is mostly independent: each step reads its own state from storage, the scheduler
    // or the updater, and writes its own views.
    updateNextAutomaticUpdateText();
    updateAutomaticUpdatesGui();
    updateLastUpdateText();
    updateUpdateBarAndButtons();
    updateStatusSymbols();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Dropping queued Runnables before unregistering keeps refreshes that were already posted from
    // touching views after onStop.
    preferencesListenerHandler.removeCallbacksAndMessages(null);
    updateHandler.removeCallbacksAndMessages(null);
    schedulerListenerHandler.removeCallbacksAndMessages(null);
    Scheduler.removeListener(this);
    CommonAppUpdater.unregisterListener(this);
    UpdatesStorage.unregisterListener(this);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // A new preference group is built on each resume, so preference views re-read their stored
    // values whenever the screen returns to the foreground.
    TorrilixPreferenceGroup prefGroup = new TorrilixPreferenceGroup(this);
    prefGroup.initializeAll();
  }

  @Override
  public final ViewGroup getPreferenceViewContainer() {
    // The root view is handed out as the container holding the preference views that
    // TorrilixPreferenceGroup initializes.
    return (ViewGroup) getView();
  }

  private UpdateProgressBar getUpdateProgressBar() {
    return (UpdateProgressBar) getView().findViewById(R.id.updateProgressBar);
  }

  private void onPreferenceChanged() {
    // Each storage change queues one more full refresh. Several changes in a row queue several
    // refreshes.
    preferencesListenerHandler.post(preferencesListenerRunnable);
  }

  @Override
  public final void onScheduledTimesChanged() {
    schedulerListenerHandler.post(schedulerListenerRunnable);
  }

  @Override
  public final void onUpdateStarted(final CommonAppUpdater.Step step) {
    // Starting an update only changes the progress bar and button label, so only those are
    // refreshed.
    updateHandler.post(new Runnable() {
      @Override
      public void run() {
        updateUpdateBarAndButtons();
      }
    });
  }

  private void updateUpdateBarAndButtons() {
    // A null progress means no update is running. It is passed to the progress bar as is, and the
    // button shows "update now".
    CommonAppUpdateProgress progress = CommonAppUpdater.getCurrentUpdateProgress();
    getUpdateProgressBar().setProgress(progress);
    updateButtonUpdate();
  }

  private void updateButtonUpdate() {
    Button buttonUpdate = (Button) getView().findViewById(R.id.buttonUpdate);
    if (CommonAppUpdater.getCurrentUpdateProgress() == null) {
      buttonUpdate.setText(getActivity().getString(R.string.button_update_now));
    } else {
      buttonUpdate.setText(getActivity().getString(R.string.button_initial_update_cancel));
    }
  }

  private static boolean hasFailed(CommonAppUpdateResult result) {
    return result.hasFailed();
  }

  @Override
  public final void onUpdateCompleted(final CommonAppUpdateResult result) {
    updateHandler.post(new Runnable() {
      @Override
      public void run() {
        // Only failures get a toast. In every case the whole screen is refreshed afterwards, so
        // the last-update time and the button return to idle.
        if (hasFailed(result)) {
          // error code 5: certificates invalid
          if (result.getErrorCode() == 5) {
            Toast.makeText(getActivity(), getString(R.string.certificates_invalid), Toast.LENGTH_LONG).show();
          }
          else {
            Toast.makeText(getActivity(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
          }
        }
        updateDynamicContents();
      }
    });
  }

  private void updateNextAutomaticUpdateText() {
    TextView textViewNextAutomaticUpdate = (TextView) getView().findViewById(R.id.textViewNextAutomaticUpdate);

    // The scheduler returns a boxed Long. Both null and 0 count as "no automatic update scheduled"
    // and select the "none" string.
    Long nextUpdateTime = Scheduler.getRecurringTaskTime(
        getActivity(), AutomaticUpdateTask.class
    );

    String updateLabel = null;

    if (nextUpdateTime != null && nextUpdateTime != 0) {
      String nextAutomaticUpdateText = getActivity().getString(R.string.next_automatic_update);
      // The localized prefix is combined with the scheduled time into a relative-time text.
      updateLabel = TextForRelativeTimeGetter.getTextForRelativeTime(
          nextAutomaticUpdateText,
          new Date(nextUpdateTime)
      );
    } else {
      updateLabel = getActivity().getString(R.string.next_automatic_update_none);
    }

    if (textViewNextAutomaticUpdate != null) {
      textViewNextAutomaticUpdate.setText(updateLabel);
    }
  }

  private void updateLastUpdateText() {
    TextView textViewLastUpdate = (TextView) getView().findViewById(R.id.textViewLastUpdate);
    long lastTime = UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get();
    // Zero in LAST_SUCCESSFUL_UPDATE_TIME means no successful update yet, so the "never updated"
    // text is shown instead of a relative time.
    if (lastTime == 0) {
      textViewLastUpdate.setText(getString(R.string.main_menu_update_never_updated));
    }
    else {
      textViewLastUpdate.setText(TextForRelativeTimeGetter.getTextForRelativeTime(getString(R.string.main_screen_anti_virus_line2), new Date(lastTime)));
    }
  }

  @Override
  public final void onUpdateProgress() {
    updateHandler.post(new Runnable() {
      @Override
      public void run() {
        updateUpdateBarAndButtons();
      }
    });
  }

  @Override
  public void onUpdatesStorageChanged(ObservableKey<?, UpdatesStorage.Listener> key) {
    // The posted refresh also updates the status symbols, on the main thread.
    onPreferenceChanged();
  }

  private void updateStatusSymbols() {

    TorrilixCheckBoxPreference wifiOnlyPreference = (TorrilixCheckBoxPreference) getView().findViewById(R.id.wifiOnlyPreference);
    if (wifiOnlyPreference != null) {
      // The icons follow the stored choices: Wi-Fi-only gets a warning icon and unrestricted gets
      // a check. Automatic updates on get a check and off get an error icon.
      if (UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI.get()) {
        wifiOnlyPreference.setIconWarning();
      } else {
        wifiOnlyPreference.setIconCheck();
      }
    }

    TorrilixCheckBoxPreference automaticUpdatePreference = (TorrilixCheckBoxPreference) getView().findViewById(R.id.automaticUpdatesPreference);
    if (automaticUpdatePreference != null) {
      if (UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.get()) {
        automaticUpdatePreference.setIconCheck();
      } else {
        automaticUpdatePreference.setIconError();
      }
    }

  }

  private void updateAutomaticUpdatesGui() {
    View automaticUpdatesWrapper = getView().findViewById(R.id.automaticUpdatesWrapper);
    if (automaticUpdatesWrapper != null) {
      // The wrapper with the automatic-update settings is shown only while automatic updates are
      // enabled. GONE also removes it from the layout.
      automaticUpdatesWrapper.setVisibility(
          UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.get() ? View.VISIBLE : View.GONE
      );
    }
  }
}
