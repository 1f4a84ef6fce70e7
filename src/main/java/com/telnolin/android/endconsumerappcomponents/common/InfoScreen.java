/*
 * Base fragment for the info screen. It shows the app, signature database, scan engine, anti-spam
 * engine, SDK and library versions plus a license text, and refreshes the version views when
 * access changes. init registers the access listener, fills the views, sets the title, runs the
 * doInit hook and logs an analytics event; cleanup removes the listener. Subclasses supply the
 * layout and the license text, and can build that text with
 * getLicenseInfoTextWithSerialAndExpirationDate.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.os.Handler;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnolin.android.commonappcomponents.AppVersionName;
import com.telnolin.android.commonappcomponents.LibsVersionNumber;
import com.telnolin.android.commonappcomponents.access.AccessEventListener;
import com.telnolin.android.commonappcomponents.updates.AntiSpamEngineMetaData;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.databaseupdates.TorrilixDatabaseMetaData;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseMetaData;
import com.telnolin.android.ikaruslicensing.PurchaseType;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SdksVersionNumber;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class InfoScreen
    extends TorrilixFragment
    implements AccessEventListener {

  /**
   * This is bound to the thread that creates the fragment. onAccessChanged posts to it so the
   * views are updated there.
   */
  private Handler handler = new Handler();

  @Override
  protected final void init() {
    // Registering here and removing in cleanup keeps access events flowing only between the two
    // calls.
    EndConsumerAccessChecker.getInstance().addEventListener(this);
    updateTextViews();
    showLicenseInformation();
    showLibsVersionInformation();
    setFragmentTitle(getString(R.string.main_menu_info));
    // The subclass hook runs after the shared views are filled and the title is set.
    doInit();

    // A detached fragment has no context. The analytics event is then skipped rather than logged.
    if (getContext() != null) {
      FirebaseAnalytics.getInstance(getContext()).logEvent("Info_screen_init", null);
    }

  }

  private static int getVersionNumberAsInteger(String versionNumberRawString) {
    try {
      String[] split = versionNumberRawString.split("\\.");
      return Integer.parseInt(
          split[0] +
              String.format("%03d", Integer.parseInt(split[1])) +
              String.format("%03d", Integer.parseInt(split[2]))
      );
    } catch (Exception e) {
      Log.e("Illegal version number format: " + versionNumberRawString, e);
      return 0;
    }
  }

  @Override
  protected final void cleanup() {
    EndConsumerAccessChecker.getInstance().removeEventListener(this);
  }

  @Override
  public void onAccessChanged() {
    // Only the version views are refreshed on an access change. The license text set in init stays
    // as it was.
    handler.post(new Runnable() {
      @Override
      public void run() {
        updateTextViews();
      }
    });
  }

  public String getAppVersion() {
    return AppVersionName.get(getActivity());
  }

  private void updateTextViews() {

    TextView versionProduct = (TextView) findViewById(R.id.about_version_product);
    versionProduct.setText(getAppVersion());
    TextView versionAvdb = (TextView) findViewById(R.id.about_version_avdb);

    TorrilixDatabaseMetaData dbMetaData = CommonAppUpdater.getDatabaseMetaData();
    // With no database metadata the view shows "n/a". String.valueOf accepts either branch's
    // value.
    versionAvdb.setText(
        String.valueOf(
            dbMetaData != null
                ? dbMetaData.getVersion()
                : "n/a"
        )
    );
    TextView versionEngine = (TextView) findViewById(R.id.about_version_scan_engine);
    versionEngine.setText(CommonAppUpdater.getScanEngineVersionWithDots());
    TextView versionAntispamEngine = (TextView) findViewById(R.id.about_version_antispam_engine);
    AntiSpamEngineMetaData antiSpamEngineMetaData = CommonAppUpdater.getAntiSpamEngineMetaData();
    // A missing anti-spam engine leaves its view empty instead of showing a placeholder.
    versionAntispamEngine.setText(antiSpamEngineMetaData != null ? antiSpamEngineMetaData.getFormattedBuild() : "");
    TextView versionSdk = (TextView) findViewById(R.id.about_version_sdk_textview);
    versionSdk.setText(SdksVersionNumber.get());

  }

  private void showLicenseInformation() {
    TextView licenseInfo = (TextView) findViewById(R.id.licenseInfo);
    String licenseInfoText = getLicenseInfoText();
    licenseInfo.setText(licenseInfoText);
  }

  private void showLibsVersionInformation() {
    TextView libsVersionInfo = (TextView) findViewById(R.id.libsVersionInfo);
    libsVersionInfo.setText(LibsVersionNumber.get());
  }

  /**
   * Formats the license line for full and trial purchases. The expiration date comes from the
   * access checker and the serial from the given metadata, and both go into the chosen template in
   * that order. Any other purchase type yields null.
   */
  protected String getLicenseInfoTextWithSerialAndExpirationDate(TorrilixLicenseMetaData apcInfo, PurchaseType purchaseType) {
    String licenseInfo;
    String serialNumber = apcInfo.getSerialNumber();
    Date expirationDate = EndConsumerAccessChecker.getInstance().getExpirationDate();
    // The date uses the long style of the device's default locale.
    DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
    String strDate = df.format(expirationDate);

    if (purchaseType == PurchaseType.FULL) {
      licenseInfo = String.format(
          getActivity().getString(R.string.about_license_torrilix),
          strDate,
          serialNumber
      );
    } else if (purchaseType == PurchaseType.TRIAL) {
      licenseInfo = String.format(
          getActivity().getString(R.string.about_license_torrilix_lite_trial),
          strDate,
          serialNumber
      );
    } else {
      licenseInfo = null;
    }
    return licenseInfo;
  }

  /**
   * Subclasses may override this to run extra setup at the end of init. The default does nothing.
   */
  protected void doInit() {}

  @Override
  protected abstract int getLayout();

  protected abstract String getLicenseInfoText();
}
