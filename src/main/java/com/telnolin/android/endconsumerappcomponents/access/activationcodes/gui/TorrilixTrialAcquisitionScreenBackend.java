/*
 * Runs trial license acquisition for a TorrilixTrialAcquisitionScreenFrontend. startAcquisition
 * shows a progress dialog and calls TorrilixLicenseAquirer.acquireTrial on a worker thread, which
 * records any ActivationCodeException in trialAcquisitionException and posts acquireTrialRunnable.
 * That runnable runs on the handler's thread, dismisses the dialog, and then either calls
 * onTrialLicenseSuccessfullyObtained or shows the mapped error through
 * ActivationCodeExceptionHandler. cleanup dismisses a dialog left open.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui;

import android.app.ProgressDialog;
import android.os.Handler;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCodeException;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixLicenseAquirer;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.internal.utils.Log;

import java.util.Set;

/**
 * A backend for a trial acquisition screen.
 */
public final class TorrilixTrialAcquisitionScreenBackend {
    private final TorrilixTrialAcquisitionScreenFrontend frontend;
    private final Set<String> emails;

    public TorrilixTrialAcquisitionScreenBackend(TorrilixTrialAcquisitionScreenFrontend frontend,
            Set<String> emails) {
        this.frontend = frontend;
        this.emails = emails;
    }

    /**
     * Bound to the looper of the thread that creates the backend, which is where
     * acquireTrialRunnable runs.
     */
    private final Handler acquireTrialHandler = new Handler();
    private final Runnable acquireTrialRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The dialog may already be gone if cleanup ran while the worker was busy.
                if (acquireTrialProgressDialog != null) {
                    acquireTrialProgressDialog.dismiss();
                    acquireTrialProgressDialog = null;
                }
                if (trialAcquisitionException == null) {
                    frontend.onTrialLicenseSuccessfullyObtained();
                } else {
                    // Not logged again here, since the worker thread already logged the failure
                    // together with the exception.
                    ActivationCodeExceptionHandler.handleException(frontend.getActivity(), trialAcquisitionException);
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.e("Trial Acquisition Exception: " + illegalArgumentException);
            }
        }
    };
    private ProgressDialog acquireTrialProgressDialog;
    /**
     * Null after a successful attempt; the worker thread sets it right before posting the runnable
     * that reads it.
     */
    private Exception trialAcquisitionException;

    public void cleanup() {
        if (acquireTrialProgressDialog != null) {
            acquireTrialProgressDialog.dismiss();
            acquireTrialProgressDialog = null;
        }
    }

    public void startAcquisition(final TorrilixLicenseStore licenseStore) {
        acquireTrialProgressDialog = ProgressDialog.show(frontend.getActivity(),
                "",
                frontend.getActivity().getString(R.string.acquiring_trial));
        new Thread() {
            @Override
            public void run() {
                try {
                    TorrilixLicenseAquirer.acquireTrial(licenseStore, emails);

                    trialAcquisitionException = null;
                } catch (ActivationCodeException e) {
                    Log.e("Could not acquire trial license", e);
                    trialAcquisitionException = e;
                }
                acquireTrialHandler.post(acquireTrialRunnable);
            }
        }.start();
    }

    public Set<String> getEmails() {
        return emails;
    }

    public void addEmailToActivationList(String email) {
        // Adds to the set passed to the constructor, which getEmails also returns, so later
        // acquisitions include the added address.
        emails.add(email);
    }
}
