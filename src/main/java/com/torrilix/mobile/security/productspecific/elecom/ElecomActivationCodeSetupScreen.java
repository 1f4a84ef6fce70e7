/*
 * Setup screen where the user types or scans an activation code, asks for a trial, or opens a web
 * page to get a code. Each success callback (code sent, trial obtained, license restored) moves
 * setup on through SetupLauncher. The activation-code backend and the registration with the shared
 * QR scanner both last from create to destroy. Every resume first checks the license level, then
 * may start license restoration. A static flag, cleared by any QR scan result, makes the resume
 * after a scan skip restoration once.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.access.ikarusbilling.gui.TorrilixActivationCodeQrCodeScanner;
import com.torrilix.mobile.security.setup.SetupActivity;

import unnamed.ActivationCode;
import unnamed.ActivationCodeBackend;
import unnamed.CodeSentListener;
import unnamed.InstallationType;
import unnamed.LicenseLevel;
import unnamed.LicenseManager;
import unnamed.LicenseRestorationBackend;
import unnamed.LicenseRestorationListener;
import unnamed.QrCodeScanListener;
import unnamed.ScreenHost;
import unnamed.SetupLauncher;
import unnamed.TrialBackend;
import unnamed.TrialListener;
import unnamed.UpgradeScreenRegistry;

public final class ElecomActivationCodeSetupScreen extends SetupActivity implements QrCodeScanListener, CodeSentListener, LicenseRestorationListener, TrialListener
{
   private final ActivationCodeBackend activationCodeBackend;
   private final TrialBackend trialBackend;
   private final LicenseRestorationBackend licenseRestorationBackend;

   public ElecomActivationCodeSetupScreen()
   {
      // The backends are built in the constructor, before onCreate, and each gets this screen as
      // its listener. The activation-code backend also gets the registry entry for the
      // installation flow.
      activationCodeBackend = new ActivationCodeBackend(this, new ScreenHost(this), UpgradeScreenRegistry.forType(InstallationType.INSTALLATION));
      trialBackend = new TrialBackend(this, new ScreenHost(this));
      licenseRestorationBackend = new LicenseRestorationBackend(this);
   }

   @Override
   protected final void onCreateSetupActivity(Bundle savedInstanceState)
   {
      // The backend is started before the screen registers with the scanner, and
      // onDestroySetupActivity undoes both.
      activationCodeBackend.start();
      TorrilixActivationCodeQrCodeScanner.getInstance().addListener(this);
   }

   @Override
   protected final void onResumeSetupActivity()
   {
      // A full license launches the next step at once. There is no return, so the flag handling
      // below still runs in the same call.
      if (LicenseManager.getInstance().getLicenseLevel() == LicenseLevel.ALL_FEATURES)
      {
         SetupLauncher.getInstance().launchNext(this);
      }
      // Flag handling, for example: a scan sets the flag false, so the next resume skips
      // restoration and sets the flag back to true, and the resume after that starts restoration
      // again.
      if (tryToRestoreLicenseAtNextResume)
      {
         licenseRestorationBackend.start();
      }
      else
      {
         tryToRestoreLicenseAtNextResume = true;
      }
   }

   @Override
   protected final void onDestroySetupActivity()
   {
      activationCodeBackend.stop();
      TorrilixActivationCodeQrCodeScanner.getInstance().removeListener(this);
   }

   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_activation_code;
   }

   /**
    * Scan results come back through the QrCodeScanListener callbacks below, because
    * onCreateSetupActivity registered this screen with the same scanner instance.
    */
   public final void onScanQrClicked(View view)
   {
      TorrilixActivationCodeQrCodeScanner.getInstance().startScan(this);
   }

   private EditText getEditTextActivationCode()
   {
      return (EditText) findViewById(R.id.editTextActivationCode);
   }

   @Override
   public final void onTorrilixLicenseRestoredSuccessfully()
   {
      SetupLauncher.getInstance().launchNext(this);
   }

   public final void onTrialClicked(final View view)
   {
      trialBackend.requestTrial();
   }

   @Override
   public final void onTrialLicenseSuccessfullyObtained()
   {
      SetupLauncher.getInstance().launchNext(this);
   }

   public final void onGetActivationCodeClicked(final View view)
   {
      // The URL is opened with ACTION_VIEW, so whichever app handles that URI shows the page.
      final String url = UpgradeScreenRegistry.getActivationCodeUrl();
      final Intent openURL = new Intent(Intent.ACTION_VIEW);
      openURL.setData(Uri.parse(url));
      startActivity(openURL);
   }

   public final void onOkClicked(View view)
   {
      activationCodeBackend.submit();
   }

   @Override
   public final void onCodeSuccessfullySent()
   {
      SetupLauncher.getInstance().launchNext(this);
   }

   @Override
   public final void onCorrectQrCodeScanned(ActivationCode code)
   {
      // Clearing the flag first means the resume after returning from the scanner does not start
      // license restoration. The scanned code is then shown in the field and persisted.
      tryToRestoreLicenseAtNextResume = false;
      getEditTextActivationCode().setText(code.toString());
      activationCodeBackend.persistCode();
   }

   @Override
   public final void onIncorrectQrCodeScanned()
   {
      tryToRestoreLicenseAtNextResume = false;
      // The toast uses the application context rather than this activity.
      Toast.makeText(TorrilixApplication.getAppContext(), getString(R.string.activation_qr_code_false_text), Toast
            .LENGTH_LONG).show();
   }

   /**
    * Static, so all instances of this screen share it and it keeps its value across activity
    * recreation within the process.
    */
   private static boolean tryToRestoreLicenseAtNextResume = true;

   @Override
   protected final void doOnSaveInstanceState(Bundle outState)
   {
      // Calls persistCode when state is saved, as a correct scan does, so the code goes through
      // the backend before the activity may be recreated.
      activationCodeBackend.persistCode();
   }
}
