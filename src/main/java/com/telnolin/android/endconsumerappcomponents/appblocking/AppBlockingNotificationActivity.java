/*
 * This is the screen shown for a blocked app; the package name arrives in an intent extra under
 * the blocker's key. On every resume it first redirects: to LoadingActivity if setup or
 * initialisation is incomplete, otherwise to MainScreen when the intent has no extras. When the
 * extra is present, it shows the app's label and wires the unlock button. A correct password
 * launches the blocked app and finishes this screen; a wrong one shows a toast. Back always leads
 * to MainScreen.
 */
package com.telnolin.android.endconsumerappcomponents.appblocking;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolin.android.appblocking.TorrilixAppBlocker;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.InitialisationStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.endconsumerappcomponents.mainscreen.MainScreen;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.internal.utils.Log;

public class AppBlockingNotificationActivity extends TorrilixActivity {
  @Override
  protected int getLayout() {
    return R.layout.app_blocked_screen;
  }

  @Override
  protected void doOnCreate(Bundle savedInstanceState) {

    super.doOnCreate(savedInstanceState);
    setActionBarIcon(TorrilixApplication.getAppIconId());
    setActionBarTitle(TorrilixApplication.getAppName());
  }

  @Override
  protected void doOnResume() {
    super.doOnResume();
    // finish() inside the redirect does not return from this method, so the extra handling below
    // still runs in the same call.
    redirectToMainScreen();
    if(getIntent().hasExtra(TorrilixAppBlocker.getBlockScreenActivityIntentExtraKey())){
      final String appPackageName = getIntent().getExtras().getString(TorrilixAppBlocker.getBlockScreenActivityIntentExtraKey());
      ((TextView) findViewById(R.id.appPackageName)).setText(new StringBuilder(getString(R.string.app_blocked_info) + getAppName(appPackageName)));
      final EditText passwordEditText = (EditText) findViewById(R.id.password_for_unlock);
      ((Button) findViewById(R.id.unlock_app)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The password is trimmed, so leading or trailing spaces typed by the user never count.
          if (TorrilixAppBlocker.unlockAppByPassword(passwordEditText.getText().toString().trim(), appPackageName)) {
            Log.i(appPackageName+"is unlocked");
            // getLaunchIntentForPackage returns null for packages with no launcher activity; the
            // screen then just finishes without opening anything.
            Intent packageIntent = getPackageManager().getLaunchIntentForPackage(appPackageName);
            if (packageIntent != null) {
              packageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(packageIntent);
            }
            if(getIntent().getExtras() != null){
              getIntent().getExtras().clear();
            }
            finish();

          } else {
            Toast.makeText(getApplicationContext(), getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
          }
          // The keyboard is hidden after both a correct and a wrong attempt, but only if some view
          // holds focus.
          if (getCurrentFocus() != null) {
            InputMethodManager keyBoard = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyBoard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          }
        }
      });
    }

  }

  @Override
  protected void onStop() {
    super.onStop();
    if(getIntent().getExtras() != null){
      getIntent().getExtras().clear();
    }
  }

  @Override
  public void onBackPressed() {
    // super finishes the activity; MainScreen is then started so back never returns to the blocked
    // app.
    super.onBackPressed();
    startActivity(new Intent(this, MainScreen.class));
    finish();
  }

  private void redirectToMainScreen() {
    // Either flag being false sends the user to LoadingActivity, whether or not extras are
    // present.
    if (!(EndConsumerGuiStorage.SETUP_COMPLETED.get() && InitialisationStorage.INIT_COMPLETED.get())) {
      startActivity(new Intent(this, LoadingActivity.class));
      finish();
    } else if (getIntent().getExtras() == null) {
      startActivity(new Intent(this, MainScreen.class));
      finish();
    }
  }

  /**
   * Falls back to the raw package name when it is not installed; for example, an unknown
   * "com.example.x" is returned unchanged.
   */
  private String getAppName(String packageName) {
    PackageManager packageManager;
    ApplicationInfo applicationInfo;
    try {
      packageManager = getPackageManager();
      applicationInfo = packageManager.getApplicationInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.i("wrong package name" + e);
      return packageName;
    }
    return packageManager.getApplicationLabel(applicationInfo).toString();
  }
}
