/*
 * A fragment for a logs screen whose sending section is shown only while the user's
 * advanced-logging setting is on, with a button that sends the log file through a description
 * prompt. The subclass supplies the sender. init subscribes to that one setting, wires the button,
 * applies the current visibility, runs the subclass hook and records an analytics event; cleanup
 * removes the subscription. Setting changes are handed to a Handler, which then clears the log or
 * shows a notice dialog.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.log.InternalLog;
import com.telnolin.android.commonappcomponents.log.InternalLogStorage;
import com.telnolin.android.commonappcomponents.log.LogFileSender;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.guicomponents.LogFileSenderWithDescriptionPrompt;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class LogsScreen extends TorrilixFragment implements InternalLogStorage.Listener {
    /**
     * Built with the looper of the thread that constructs the fragment; setting callbacks are
     * posted through it so view and dialog changes run on that thread, whichever thread fires
     * them.
     */
    private final Handler handler = new Handler();


    @Override
    public void onInternalLogStorageChanged(final ObservableKey<?, InternalLogStorage.Listener> dataKey) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Turning advanced logging off also wipes the collected internal log, so switching
                // it back on starts from an empty log.
                if (!InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.get()) {
                    InternalLog.clear();

                    findViewById(R.id.sendingLogs).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.sendingLogs).setVisibility(View.VISIBLE);

                    // Show notification alert
                    if (getActivity() != null) {
                        TorrilixAlertDialog.showDialogWithPositiveButton(getContext(), null, getString(R.string.notification_logging), false);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.logs_screen;
    }

    /**
     * The sender is fetched from the subclass on each click, not cached.
     */
    private final void onSendButtonClicked() {
        try {
            LogFileSenderWithDescriptionPrompt.sendLogFileWithDescriptionPrompt(getActivity(), getLogFileSender());
        } catch (Exception e) {
            // Any failure, including one from the subclass's sender, is logged and shown as an
            // error dialog. The cast assumes the host activity is an TorrilixActivity.
            Log.e("onSendButtonClicked failed", e);
            ((TorrilixActivity) getActivity()).showErrorDialog(getString(R.string.logging_error));
        }
    }

    /**
     * Called once per send-button press; any exception it throws is caught in onSendButtonClicked.
     */
    protected abstract LogFileSender getLogFileSender();

    /**
     * Empty hook that subclasses override; init calls it after the button and visibility are set
     * up and before the analytics event.
     */
    protected void doInit() {

    }

    @Override
    protected void init() {
        // Only the advanced-logging key is subscribed, so changes to other keys in that storage do
        // not reach onInternalLogStorageChanged.
        List<ObservableKey<?, InternalLogStorage.Listener>> filterKeys = new ArrayList<>();
        filterKeys.add(InternalLogStorage.USER_WANTS_ADVANCED_LOGGING);

        InternalLogStorage.registerListener(this, filterKeys);

        setFragmentTitle(getString(R.string.menu_logs));

        Button sendLogFileButton = (Button) findViewById(R.id.sendLogFileButton);
        sendLogFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendButtonClicked();
            }
        });

        // Applies the current value at start-up, using the same rule as the callback, because the
        // listener reacts only to changes made after registration.
        if (!InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.get()) {
            findViewById(R.id.sendingLogs).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sendingLogs).setVisibility(View.VISIBLE);
        }

        doInit();

        if (getContext() != null) {
            FirebaseAnalytics.getInstance(getContext()).logEvent("Logs_screen_init", null);
        }
    }

    @Override
    protected void cleanup() {
        // Matches the registerListener call in init.
        InternalLogStorage.unregisterListener(this);

    }

}
