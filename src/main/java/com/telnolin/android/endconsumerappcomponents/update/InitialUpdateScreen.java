/*
 * Runs the setup step that performs a first manual update. The screen starts the update when it is
 * created, flips one button between start and cancel, shows progress, and enables continue only
 * after a successful update. It registers itself with the updater as a listener, and each callback
 * is posted to its own Handler so view changes run on the thread that created the screen.
 * Completion callbacks pick the final button and text state from the result.
 */
package com.telnolin.android.endconsumerappcomponents.update;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnolin.android.commonappcomponents.WifiConnectionChecker;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateProgress;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateResult;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdaterListener;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.UpdateProgressBar;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.internal.utils.Log;

public abstract class InitialUpdateScreen extends SetupActivity implements CommonAppUpdaterListener
{
    /**
     * Bound to the looper of the thread that constructs the activity. Updater callbacks and the
     * deferred start check all run through it, and onDestroySetupActivity clears it.
     */
    private final Handler handler = new Handler();

    private Button getContinueButton()
    {
        return (Button) findViewById(R.id.continueButton);
    }

    private TextView getErrorTextView()
    {
        return (TextView) findViewById(R.id.errorTextView);
    }

    /**
     * Codes 1, 5 and 2 each have their own message, and every other code falls back to the server
     * error text.
     */
    private String getMessageForCode(CommonAppUpdateResult updateResult)
    {
        switch (updateResult.getErrorCode())
        {
            case 1:
                return getString(R.string.update_error_download_failed);
            case 5:
                return getString(R.string.certificates_invalid);
            case 2:
                return getString(R.string.update_error_reinstall);
            default:
                return getString(R.string.update_error_server);
        }
    }

    private Button getStartButton()
    {
        return (Button) findViewById(R.id.startButton);
    }

    private TextView getSuccessTextView()
    {
        return (TextView) findViewById(R.id.successTextView);
    }

    private UpdateProgressBar getUpdateProgressBar()
    {
        return (UpdateProgressBar) findViewById(R.id.updateProgressBar);
    }

    /**
     * Only asks the updater to stop. The button stays in cancel mode until a completion callback
     * switches it back.
     */
    private static void onCancelClicked()
    {
        CommonAppUpdater.cancel();
    }

    private void onContinueClicked()
    {
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    private void onFailedUpdate(CommonAppUpdateResult updateResult)
    {
        // Re-arms the start button so the user can retry, while continue stays disabled.
        cancelToStart();

        getContinueButton().setEnabled(false);
        getErrorTextView().setVisibility(View.VISIBLE);
        getErrorTextView().setText(getMessageForCode(updateResult));
    }

    private void onStartClicked()
    {
        start();
    }

    private void onSuccessfulUpdate()
    {
        cancelToStart();

        getContinueButton().setEnabled(true);
        // Must come after cancelToStart, which re-enables this button. After a success the update
        // cannot be rerun from here.
        getStartButton().setEnabled(false);
        getSuccessTextView().setVisibility(View.VISIBLE);
    }

    private void onUserCancelledUpdate()
    {
        // A user cancel is not an error, so earlier error text is hidden and the screen returns to
        // its start state.
        cancelToStart();

        getContinueButton().setEnabled(false);
        getErrorTextView().setVisibility(View.GONE);
    }

    /**
     * Switches to cancel mode at once but defers the Wi-Fi check and the updater call to the
     * handler, so from onCreateSetupActivity they run after creation returns. The progress bar
     * refresh below runs before that check.
     */
    private void start()
    {
        getErrorTextView().setVisibility(View.GONE);
        startToCancel();

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (WifiConnectionChecker.isConnectionAttemptAllowed(InitialUpdateScreen.this))
                {
                    CommonAppUpdater.startManual(InitialUpdateScreen.this);
                }
                else
                {
                    Log.i("Did not start update because there is no Wi-Fi connection");
                    // No update was started, so the button is reset here. Without this it would
                    // stay in cancel mode.
                    cancelToStart();
                }
            }
        });

        updateProgressBar();
    }

    private void startToCancel()
    {
        getStartButton().setEnabled(true);
        getStartButton().setText(R.string.button_initial_update_cancel);
        getStartButton().setOnClickListener(cancelClickListener);
    }

    private void cancelToStart()
    {
        getStartButton().setEnabled(true);
        getStartButton().setText(R.string.button_initial_update_start);
        getStartButton().setOnClickListener(startClickListener);
    }

    private void updateProgressBar()
    {
        CommonAppUpdateProgress progress = CommonAppUpdater.getCurrentUpdateProgress();
        getUpdateProgressBar().setProgress(progress);
    }

    @Override
    protected final void onCreateSetupActivity(Bundle savedState)
    {
        // Registers before start() posts the updater call, so the listener is in place when the
        // update begins.
        CommonAppUpdater.registerListener(this);
        getContinueButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onContinueClicked();
            }
        });

        updateProgressBar();
        getSuccessTextView().setVisibility(View.GONE);
        getErrorTextView().setVisibility(View.GONE);

        start();
    }

    @Override
    protected final void onDestroySetupActivity()
    {
        CommonAppUpdater.unregisterListener(this);

        // Drops posted runnables, including a pending start check, so none touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onUpdateCompleted(final CommonAppUpdateResult updateResult)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateProgressBar();

                // hasFailed is checked before wasCancelled, so a result reporting both shows as a
                // failure. Only a result with neither counts as success.
                if (updateResult.hasFailed())
                {
                    onFailedUpdate(updateResult);
                }
                else if (updateResult.wasCancelled())
                {
                    onUserCancelledUpdate();
                }
                else
                {
                    onSuccessfulUpdate();
                }
            }
        });
    }

    @Override
    public final void onUpdateProgress()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateProgressBar();
            }
        });
    }

    @Override
    public final void onUpdateStarted(CommonAppUpdater.Step step)
    {
        // The step is not inspected. Every reported start puts the button in cancel mode and
        // blocks continue until completion.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateProgressBar();
                startToCancel();
                getContinueButton().setEnabled(false);
            }
        });
    }

    /**
     * Instance fields, so they exist before onCreateSetupActivity installs them. Both mode
     * switches reuse these same objects.
     */
    private final View.OnClickListener startClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onStartClicked();
        }
    };

    private final View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onCancelClicked();
        }
    };
}
