package com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCodeServerWrongCertificateException;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixLicenseAquirer;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.ikaruslicensing.PurchaseType;
import com.telnolin.android.internal.utils.Log;

import java.util.Set;

/** This class contains all logic to be done by the frontend. You are not required to use it, but convenient. */
public final class LicenseRestorationScreenBackend {
	
	/**
	 * Shared by every instance: a restoration started within 10,000 ms (1000 * 10) of the previous
	 * one is skipped and reported to the frontend as a failure.
	 */
	private static final long MIN_MILLISECONDS_BETWEEN_ATTEMPTS = 1000L * 10L;
	/**
	 * Starts at 0 so the first attempt after process start always passes the interval check. It is
	 * read and written only through the synchronized accessors.
	 */
	private static long lastAttemptInMilliseconds = 0L;
	
	private final TorrilixLicenseRestorationScreenFrontend frontend;
	private final Set<String> emails;
	/**
	 * Bound to the main looper so the result runnable, which shows dialogs and toasts, runs on the
	 * UI thread.
	 */
	private final Handler checkExistingHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null means there is no result: skipped, failed or not yet tried. Only TRUE counts as
	 * restored.
	 */
	private Boolean isLicenseRestored;
	private Boolean isCertificatePinningInvalid;
	private ProgressDialog progressDialog;

	/**
	 * @param frontend The frontend associated with this backend.
	 * @param emails Email addresses that should be used for the license restoration.
	 */
	public LicenseRestorationScreenBackend(TorrilixLicenseRestorationScreenFrontend frontend, Set<String> emails) {
		this.frontend = frontend;
		this.emails = emails;
	}

	/** Adds any emails for restoration. Call this method while the frontend is created, but before calling {@link #init(TorrilixLicenseStore)} .*/
	@SuppressWarnings("UnusedDeclaration")
	public void addEmailToRestorationList(String email) {
		emails.add(email);
	}

	/** Returns whether no e-mail address has been added to let the App search for an existing license. Call this before calling {@link #init(TorrilixLicenseStore)} . */
	@SuppressWarnings("UnusedDeclaration")
	public boolean noEmailAccounts() {
		return emails.isEmpty();
	}

	/*
	 ****************************************************
	 * Init and destroy
	 ****************************************************
	 */

	/**
	 * Call this when the frontend is fully created and resumed.
	 * @param licenseStore The license store keeping the current license for the App.
	 */
	public void init(TorrilixLicenseStore licenseStore) {
		// Restoration is only tried when the app has no full or trial license in use.
		if(EndConsumerAccessChecker.getInstance().getPurchaseType() == PurchaseType.NOT_ALLOWED_TO_USE_APP
				|| EndConsumerAccessChecker.getInstance().getPurchaseType() == PurchaseType.FREE
				|| EndConsumerAccessChecker.getInstance().getPurchaseType() == PurchaseType.FREE_AFTER_TRIAL_OR_FULL) {
			
			tryToRestoreLicense(licenseStore);
		}
	}
	
	/**
	 * Call this before the frontend pauses.
	 */
	public void cleanup() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Drops a pending result so no dialog or callback reaches a paused frontend. The worker
		// thread itself keeps running.
		checkExistingHandler.removeCallbacks(checkExistingRunnable);
	}
	
	/*
	 ****************************************************
	 * Modifiers
	 ****************************************************
	 */
	
	private static void setLastAttempt(long lastAttemptInMilliseconds) {
		synchronized(LicenseRestorationScreenBackend.class) {
			LicenseRestorationScreenBackend.lastAttemptInMilliseconds = lastAttemptInMilliseconds;
		}
	}
	
	private static long getLastAttempt() {
		synchronized(LicenseRestorationScreenBackend.class) {
			return LicenseRestorationScreenBackend.lastAttemptInMilliseconds;
		}
	}
	
	/*
	 ****************************************************
	 * Try to restore license
	 ****************************************************
	 */
	
	private final Runnable checkExistingRunnable = new Runnable() {
		public void run() {
			try {
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Only Boolean.TRUE succeeds; null and FALSE both take the failure path.
				if(isLicenseRestored != null && isLicenseRestored) {
					Toast.makeText(frontend.getActivity(), frontend.getActivity().getString(R.string.torrilix_license_restored), Toast.LENGTH_LONG).show();
					frontend.onTorrilixLicenseRestoredSuccessfully();
				}
				else {
					if (isCertificatePinningInvalid != null && isCertificatePinningInvalid) {
						TorrilixAlertDialog.showDialogWithPositiveButton(
								frontend.getActivity(),
								null,
								frontend.getActivity().getString(R.string.certificates_invalid),
								true);
					}
					frontend.onTorrilixLicenseRestoreFailed();
				}
			}
			catch (IllegalArgumentException e) {
				Log.e("checkExistingRunnable failed", e);
			}
		}
	};
	
	private void tryToRestoreLicense(final TorrilixLicenseStore licenseStore) {
		// With no addresses, no progress dialog is shown and neither frontend callback is called.
		if(emails.isEmpty()) {
			Log.w("No e-mail addresses on device, cannot try to restore license");
			return;
		}
	
		progressDialog = ProgressDialog.show(frontend.getActivity(), "",
				frontend.getActivity().getString(R.string.checking_for_existing_license));
		
		new Thread() {
			@Override
			public void run() {
				long current = System.currentTimeMillis();
				if(current - getLastAttempt() > MIN_MILLISECONDS_BETWEEN_ATTEMPTS) {
					// The timestamp is set before the server call, so a failed or slow attempt
					// still blocks the next one for the full interval.
					setLastAttempt(current);
					
					try {
						isLicenseRestored = TorrilixLicenseAquirer.tryToRestore(licenseStore, emails);
					} catch (ActivationCodeServerWrongCertificateException e) {
						isCertificatePinningInvalid = true;
						isLicenseRestored = null;
						Log.e("tryToRestoreLicense failed", e);
					} catch(Exception e) {
						isLicenseRestored = null;
						Log.e("tryToRestoreLicense failed", e);
					}
				} else {
					// A skipped attempt clears any earlier result so the runnable reports failure.
					isLicenseRestored = null;
					Log.w("Last attempt less than " + MIN_MILLISECONDS_BETWEEN_ATTEMPTS + " milliseconds ago");
				}
				
				// The result is handled on the main thread, where the progress dialog is dismissed
				checkExistingHandler.post(checkExistingRunnable);
			}
		}.start();
	}
}
