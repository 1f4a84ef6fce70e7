/*
 * Runs a QR-code scan in a dedicated activity and reports the outcome to statically registered
 * listeners. start launches the inner Activity. It requests the camera permission if needed,
 * otherwise starts the scan. The scan result returns through doOnActivityResult, which tells
 * listeners whether a code was read and then finishes. A refused permission also notifies
 * listeners and finishes. Listeners live in a static collection, so they stay registered across
 * activity instances until removed.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.qrcode.IntentResult;
import com.telnolin.android.qrcode.QRCodeScanIntent;

public class TorrilixUrlQrCodeScanner {

  /**
   * The collection is shared by every scanner activity instance, so listeners added before start
   * receive the result of that scan.
   */
  private static final SafeListenerCollection<Listener> listeners = SafeListenerCollection.newInstance();
  /**
   * The permission callback matches against this code and ignores results for any other request.
   */
  private static final int PERMISSION_REQUEST_ID = 241;

  public static final class Activity extends TorrilixActivity {

    public Activity() {
      super();
    }

    @Override
    protected int getLayout() {
      return R.layout.empty_screen;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
      // With the permission already granted the scan starts at once. Otherwise it starts only from
      // onRequestPermissionsResult.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(
            this,
            new String[]{ Manifest.permission.CAMERA },
            PERMISSION_REQUEST_ID
        );
      }
      else {
        initScan();
      }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
      if (requestCode == PERMISSION_REQUEST_ID) {
        // An empty grantResults array, as after an interrupted request, is handled like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          initScan();
        }
        else {
          notifyListenersCameraPermissionNotAvailable();
          finish();
        }
      }
    }

    private void initScan() {
      QRCodeScanIntent.initiateScan(
          this,
          R.layout.capture_qrcode,
          R.id.viewfinder_view,
          R.id.preview_view,
          true,
          getString(R.string.activation_qr_code_scan_description)
      );
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
      // 49374: request code used by the QR code scan activity
      if (requestCode == 49374 && resultCode != RESULT_CANCELED) {
        IntentResult result = QRCodeScanIntent.parseActivityResult(requestCode, resultCode, data);
        // A null parse result also leaves listeners unnotified. Null contents count as an
        // incorrect scan.
        if (result != null) {
          String contents = result.getContents();
          Log.i("QR-code scanner result: " + (contents != null ? "\"" + contents + "\"" : "null"));
          if (contents != null) {
            notifyListenersAboutCorrectScan(contents);
          }
          else {
            notifyListenersAboutIncorrectScan();
          }
        }
      }
      // The activity finishes after every result, whatever its request code, so it never stays on
      // screen once the scan returns.
      finish();
    }
  }

  public static interface Listener {
    void onCorrectQrCodeScanned(String qrCodeContents);
    void onIncorrectQrCodeScanned();
    void onCameraPermissionNotAvailable();
  }

  private static void notifyListenersAboutCorrectScan(final String qrCodeContents) {
    listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
      @Override
      protected void doRun(Listener listener) {
        listener.onCorrectQrCodeScanned(qrCodeContents);
      }
    });
  }

  private static void notifyListenersAboutIncorrectScan() {
    listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
      @Override
      protected void doRun(Listener listener) {
        listener.onIncorrectQrCodeScanned();
      }
    });
  }

  private static void notifyListenersCameraPermissionNotAvailable() {
    listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
      @Override
      protected void doRun(Listener listener) {
        listener.onCameraPermissionNotAvailable();
      }
    });
  }

  public static void init() {}

  /**
   * Opens the scanner activity from the given activity. The outcome reaches listeners, not the
   * caller.
   */
  public static void start(android.app.Activity parentActivity) {
    Intent scannerActivityStartIntent = new Intent(parentActivity, Activity.class);
    parentActivity.startActivity(scannerActivityStartIntent);
  }

  public static void addListener(Listener listener) {
    listeners.add(listener);
  }

  public static void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  /**
   * The private constructor keeps the outer class a static holder that cannot be instantiated.
   */
  private TorrilixUrlQrCodeScanner() {}
}
