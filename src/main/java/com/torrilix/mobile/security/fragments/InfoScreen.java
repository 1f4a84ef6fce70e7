/*
 * Builds the info screen: product, database and engine versions, a license summary, a collapsible
 * EULA text and a send-log action. init registers with LicenseManager (cleanup removes that
 * registration), fills the views and attaches button listeners built with this fragment.
 * onSendButtonClicked and onEulaClicked are public entry points for those actions. The license
 * text is chosen by getLicenseInfoText, which falls back to getLicenseText, which delegates to
 * getLicenseInfoTextWithSerialAndExpirationDate for paid and trial levels. The layout comes from
 * UpgradeScreenRegistry, so not every view is guaranteed to exist.
 */
package com.torrilix.mobile.security.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrilix.mobile.security.TorrilixActivity;
import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;
import com.torrilix.mobile.security.update.Updater;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.AccessChangedRunnable;
import unnamed.DeviceTypeChecker;
import unnamed.EulaButtonListener;
import unnamed.GoogleLicenseChecker;
import unnamed.HelpButtonListener;
import unnamed.LicenseLevel;
import unnamed.LicenseManager;
import unnamed.Logger;
import unnamed.ScanStateListener;
import unnamed.SendLogListener;
import unnamed.UpgradeScreenRegistry;

public class InfoScreen extends TorrilixFragment implements ScanStateListener {

	@Override
	public void cleanup() {
		LicenseManager.getInstance().unregisterListener(this);
	}
	
	/**
	 * Fills the four version fields from DeviceTypeChecker and Updater and attaches the help
	 * listener. Updater.initialize() is called before each Updater read.
	 */
	public final void updateTextViews(){
		// Assign TextViews their respective values
		// Product Version
		final TextView tvProductVersion = (TextView) findViewById(R.id.about_version_product);
		assert tvProductVersion != null;
		tvProductVersion.setText(DeviceTypeChecker.getProductVersion());

		// AVDB Version
		final TextView tvAvdbVersion = (TextView) findViewById(R.id.about_version_avdb);
		assert tvAvdbVersion != null;
		Updater.initialize();
		tvAvdbVersion.setText(String.valueOf(Updater.getDatabaseVersionInfo().getVersion()));
		
		
		// Scan Engine Version
		final TextView tvScanEngineVersion = (TextView) findViewById(R.id.about_version_scan_engine);
		assert tvScanEngineVersion != null;
		Updater.initialize();
		tvScanEngineVersion.setText(Updater.getScanEngineVersion());
		
		// Antispam Engine Version
		final TextView tvAntispamEngineVersion = (TextView) findViewById(R.id.about_version_antispam_engine);
		assert tvAntispamEngineVersion != null;
		Updater.initialize();
		tvAntispamEngineVersion.setText(Updater.getAntispamEngineVersion());

		final Button buttonHelp = (Button) findViewById(R.id.helpButton);
		// Unlike the other views, the help button is treated as optional. The registry-chosen
		// layout may lack it, and in that case no listener is set.
		if (buttonHelp != null)
		{
			buttonHelp.setOnClickListener(new HelpButtonListener(this));
		}
	}

	/**
	 * Function called upon initialization of screen
	 */
	@Override
	protected void init() {
		// cleanup removes this same registration, so each init must be matched by a cleanup.
		LicenseManager.getInstance().registerListener(this);
		// The EULA text is filled once here and then hidden further down; onEulaClicked only
		// toggles its visibility afterwards.
		getEulaTextView().setText(Logger.getEulaText());
		
		updateTextViews();

		final Button buttonSendLogFile = (Button) findViewById(R.id.sendLogFileButton);
		assert buttonSendLogFile != null;
		buttonSendLogFile.setOnClickListener(new SendLogListener(this));

		final Button eulaButton = (Button) findViewById(R.id.eulaButton);
		assert eulaButton != null;
		eulaButton.setOnClickListener(new EulaButtonListener(this));

		getEulaTextView().setVisibility(View.GONE);
				
		showLicenseInformation();

		// When support info is hidden, the whole support section is set to GONE so it takes no
		// layout space.
		if (UpgradeScreenRegistry.isSupportInfoHidden())
		{
			final View views = findViewById(R.id.torrilixSupportInfoSection);
			assert views != null;
			views.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the string chosen by getLicenseInfoText into the about_license view.
	 */
	private void showLicenseInformation() {
		final TextView tvAboutLicense = (TextView) findViewById(R.id.about_license);
		assert tvAboutLicense != null;
		String licenseInfoText = getLicenseInfoText();
		assert licenseInfoText != null;
		tvAboutLicense.setText(licenseInfoText);

	}
	
	/**
	 * Builds the line for paid and trial licenses. The expiration date is formatted with a pattern
	 * taken from string resources. It is then passed into the level's format string together with
	 * the serial, date first and serial second. Any other level hits the assertion and returns
	 * null, so only ALL_FEATURES or TRIAL should be passed, as getLicenseText does.
	 */
	private String getLicenseInfoTextWithSerialAndExpirationDate(final LicenseLevel licenseLevel) {
		String serial = LicenseManager.getInstance().getSerialNumber();
		final Calendar expirationDate = LicenseManager.getInstance()
				.getExpirationDate();

		assert serial != null;
		assert expirationDate != null;

		// Dateformat
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				TorrilixApplication.getAppContext().getString(
						R.string.about_license_torrilix_lite_date_format));
		final String formattedExpirationDate = simpleDateFormat.format(expirationDate.getTime());
		if (licenseLevel == LicenseLevel.ALL_FEATURES) // Full Version
		{
			return String.format(TorrilixApplication.getAppContext().getString(R.string.about_license_torrilix_lite), formattedExpirationDate, serial);
		}
		
		else if ( licenseLevel == LicenseLevel.TRIAL) //TrialVersion
		{
			return String.format(TorrilixApplication.getAppContext().getString(R.string.about_license_torrilix_lite_trial), formattedExpirationDate, serial);
		}
		
		assert false;
		return null;
		 
		
	}

	/**
	 * When GoogleLicenseChecker reports a store license, the fixed using_google_license string is
	 * shown; otherwise the text depends on the license level. initialize() runs first so the check
	 * uses an initialized checker.
	 */
	private String getLicenseInfoText() {
		// Use normal License-method/text if license is not google
		GoogleLicenseChecker.initialize();
		return GoogleLicenseChecker.isGoogleLicense() ? TorrilixApplication
				.getAppContext().getString(R.string.using_google_license)
				: getLicenseText();
	}

	/**
	 * Maps the level to a string. ALL_FEATURES and TRIAL get serial and expiry; BASIC_FEATURES and
	 * the prominent-upgrade variant each get their own resource text. NO_ACCESS gets an empty
	 * string, and any other level asserts and returns null. For example, TRIAL delegates to
	 * getLicenseInfoTextWithSerialAndExpirationDate(TRIAL).
	 */
	private String getLicenseText() {

		String licenseNotGoogle;
		final LicenseLevel level = LicenseManager.getInstance()
				.getLicenseLevel();
		if (level == LicenseLevel.ALL_FEATURES
				|| level == LicenseLevel.TRIAL) {
			return getLicenseInfoTextWithSerialAndExpirationDate(level);
		}
		if (level == LicenseLevel.BASIC_FEATURES) {

			licenseNotGoogle = TorrilixApplication.getAppContext().getString(
					R.string.about_license_torrilix_lite_basic);
			return licenseNotGoogle;
		}

		if(level == LicenseLevel.BASIC_FEATURES_WITH_PROMINENT_UPGRADE_OPTIONS) {
			licenseNotGoogle = TorrilixApplication.getAppContext().getString(R.string.about_license_torrilix_lite_basic_prominent_upgrade);
		}
		
		else if (level == LicenseLevel.NO_ACCESS) {
			licenseNotGoogle = "";
			return licenseNotGoogle;
		} else {
			assert false;
			return null;
		}

		
		// Reached only for BASIC_FEATURES_WITH_PROMINENT_UPGRADE_OPTIONS, because every other
		// branch returns earlier.
		return licenseNotGoogle;
	}

	/**
	 * Appends a version and device summary to a text log on external storage, zips it through
	 * Logger and opens a send chooser with the zip attached. The outer finally deletes the text
	 * file whether or not sending succeeded. The outer catch turns any failure, including the
	 * wrapped IOException and a missing zip, into a logged error and an error dialog.
	 */
	public final void onSendButtonClicked() {
		try {
			try {
				Logger.log("Creating Log, PID during creation: " + android.os.Process.myPid());

				// Simple filewriter to write log-info into the logfile
				BufferedWriter writer;

				// Prepare logFile
				Logger.prepareLogFile();
				// The same path is rebuilt in the finally block below, so a change to the file
				// name must be made in both places. The zip path uses the same name ending in
				// .zip.
				final File logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "Example mobile.security log" + ".txt");
				try {
					// Create String which should be written into the file
					StringBuilder stringToWrite = new StringBuilder();
					stringToWrite.append(
							"Example mobile.security version: ")
							.append(DeviceTypeChecker.getProductVersion())
							.append("\n");
					stringToWrite.append("Database version: ");
					Updater.initialize();
					stringToWrite.append(
							Updater.getDatabaseVersionInfo().getVersion()).append(
							"\n");
					stringToWrite.append("Scan engine version: ");
					Updater.initialize();
					stringToWrite
							.append(Updater.getScanEngineVersion())
							.append("\n")
							.append(DeviceTypeChecker.getDeviceInfo());

					// Opened in append mode, so the summary is added after any content already in
					// the file.
					writer = new BufferedWriter(new FileWriter(logFile, true));
					try {
						writer.append(stringToWrite.toString());

						// Write the string into the logfile
						writer.newLine();
					} finally {
						writer.close();
					}
				} catch (final IOException e) {
					// Rethrown unchecked so the outer catch handles it like any other failure; the
					// deleting finally still runs first.
					throw new RuntimeException(e.toString());
				}

				// Zip log file
				Logger.zipLogFile(logFile);

				// Check if zipped file has been created
				final File zippedFile = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "Example mobile.security log"
						+ ".zip");

				// zipLogFile's result is checked only through the file's existence. Without the
				// zip there is nothing to attach, so this aborts into the error dialog.
				if (!zippedFile.exists()) {
					throw new RuntimeException("Zip File could not be created");
				}

				final String emailAdress = "support@vendor.example";
				final String emailSubject = "Loginfo";
				final String emailText = "Logfile attached";

				final Intent sendInt = new Intent(Intent.ACTION_SEND);
				sendInt.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAdress });
				sendInt.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
				sendInt.putExtra(Intent.EXTRA_TEXT, emailText);
				sendInt.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zippedFile));
				sendInt.setType("text/plain");

				final Intent i = Intent.createChooser(sendInt, "Send mail:");
				// Android requires NEW_TASK here because the chooser is started from the
				// application context rather than from an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				TorrilixApplication.getAppContext().startActivity(i);
			} finally {
				// Remove the unzipped log file
				new File(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ File.separator
								+ "Example mobile.security log"
								+ ".txt").delete();
			}
		} catch (final Exception e) {
			Logger.logError("onSendButtonClicked failed", e);
			((TorrilixActivity) getActivity()).showErrorDialog(getString(R.string.logging_error));			
		}

	}

	@Override
	protected int getLayout() {
		// The layout varies through UpgradeScreenRegistry, which is why views are null-checked or
		// asserted before use.
		return UpgradeScreenRegistry.getInfoScreenLayout();
	}
	
	@Override
	public void onAccessChanged() {
		// The AccessChangedRunnable is posted with runOnUiThread so it runs on the UI thread,
		// whatever thread calls this method.
		getActivity().runOnUiThread(new AccessChangedRunnable(this));

	}
	
	private TextView getEulaTextView()
	{
		final TextView textView = (TextView)findViewById(R.id.textViewEula); 
		assert textView != null;
		return textView;
	}

	public final void onEulaClicked()
	{
		final TextView textView = getEulaTextView();
		// isShown is also false when an ancestor is hidden, and in that case a click sets the text
		// VISIBLE rather than hiding it.
		if (!textView.isShown())				
		{
			textView.setVisibility(View.VISIBLE);
		}
		else
		{
			textView.setVisibility(View.GONE);
		}
	}

}
