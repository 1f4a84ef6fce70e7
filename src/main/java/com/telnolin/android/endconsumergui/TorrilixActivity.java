/*
 * Base activity for the app's screens. It makes the lifecycle callbacks final and forwards them to
 * overridable hooks (onScreenCreated, onPauseScreen, onResumeScreen, onSaveState, onCleanup,
 * handleActivityResult), logging each step. onCreate sets up a custom action bar, a portrait lock
 * when the portrait_only resource is true, and the content view. A static counter tracks how many
 * instances are between onCreate and onDestroy, and static fields hold the current menu index and
 * screen name shared by all instances.
 */
package com.telnolin.android.endconsumergui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnolin.android.endconsumergui.mainscreen.BasicMainScreen;
import com.telnolin.android.internal.utils.Log;

import unnamed.ActivityProvider;
import unnamed.DialogOkListener;
import unnamed.ResourceIds;
import unnamed.ViewUtils;

public abstract class TorrilixActivity extends AppCompatActivity implements ActivityProvider {
  /**
   * These fields are static and unsynchronized; they hold whatever the setters last stored, across
   * every activity instance.
   */
  public static int currentMenuIndex;
  public static String currentScreenName;
  /**
   * Incremented in onCreate and decremented in onDestroy under the class lock, so
   * hasActiveActivity is true while any instance is between the two.
   */
  private static int activeCount = 0;
  private ActionBar actionBar;

  public static String getCurrentScreenName() {
    return currentScreenName;
  }

  public static synchronized boolean hasActiveActivity() {
    return activeCount > 0;
  }

  private static synchronized void incrementActiveCount() {
    activeCount++;
  }

  private static synchronized void decrementActiveCount() {
    activeCount--;
  }

  public static void setCurrentMenuIndex(int menuIndex) {
    currentMenuIndex = menuIndex;
  }

  public static void setCurrentScreenName(String screenName) {
    currentScreenName = screenName;
  }

  protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Do nothing by default; override for custom behavior.
  }

  protected void onScreenCreated(Bundle savedInstanceState) {

  }

  protected abstract int getContentLayoutId();

  protected void onCleanup() {
    // no actions
  }

  protected void onSaveState(Bundle savedInstanceState) {
    // no actions
  }

  @Override
  public final Activity getActivity() {
    return this;
  }

  public final void setActionBarIcon(int iconId) {
    ImageView actionBarIcon = (ImageView) findViewById(ResourceIds.actionbar_icon);
    actionBarIcon.setImageResource(iconId);
    actionBarIcon.setVisibility(View.VISIBLE);
  }

  public final void setActionBarIconVisible(boolean visible) {
    ImageView actionBarIcon = (ImageView) findViewById(ResourceIds.actionbar_icon);
    actionBarIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public final void setActionBarTitle(String title) {
    TextView actionBarTitle = (TextView) findViewById(ResourceIds.actionbar_title);
    actionBarTitle.setText(title);
  }

  public final void showMessageDialog(String message) {
    assert message != null : "message cannot be null";
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setMessage(message);
    // The dialog can't be dismissed with back or by touching outside; only the OK button closes
    // it.
    dialogBuilder.setCancelable(false);
    dialogBuilder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogOkListener(this));
    AlertDialog dialog = dialogBuilder.create();
    dialog.show();
  }

  @Override
  protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
    handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    incrementActiveCount();
    // When the portrait_only boolean resource is true, the orientation is locked to portrait.
    boolean isPhone = getResources().getBoolean(ResourceIds.portrait_only);
    if (isPhone){
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Shows only the custom torrilix_action_bar view, hiding the home icon and the default title.
    actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setCustomView(ResourceIds.torrilix_action_bar);
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    // Activities whose simple class name contains lowercase "fragment", or any BasicMainScreen,
    // get the shared main_screen_fragment layout; all others supply their own through
    // getContentLayoutId. The match is case-sensitive, so a class named MainFragment does not
    // match.
    if (getClass().getSimpleName().contains("fragment") || this instanceof BasicMainScreen) {
      setContentView(ResourceIds.main_screen_fragment);
    } else {
      setContentView(getContentLayoutId());
    }

    Log.i("Entering doOnCreate (" + getClass().getSimpleName() + ")");
    // Subclass setup runs after the content view is set, so it can find its views. Layout fixes
    // are applied afterwards to the whole view tree, including any views the subclass added.
    onScreenCreated(savedInstanceState);
    ViewUtils.applyLayoutFixes((View) findViewById(android.R.id.content).getRootView());
  }

  @Override
  protected final void onDestroy() {
    // onCleanup runs before super.onDestroy, while the activity is still intact.
    decrementActiveCount();
    Log.i("Entering doOnDestroy (" + getClass().getSimpleName() + ")");
    onCleanup();
    super.onDestroy();
  }

  @Override
  public void onLowMemory() {
    Log.w("Device is on low memory.");
    super.onLowMemory();
  }

  @Override
  protected final void onPause() {
    Log.i("Entering doOnPause (" + getClass().getSimpleName() + ")");
    // This hook runs before super.onPause, and onResumeScreen runs after super.onResume, so
    // subclass work happens while the activity is fully resumed.
    onPauseScreen();
    super.onPause();
  }

  protected void onPauseScreen() {

  }

  @Override
  protected final void onResume() {
    super.onResume();
    Log.i("Entering doOnResume (" + getClass().getSimpleName() + ")");
    onResumeScreen();
  }

  protected void onResumeScreen() {

  }

  @Override
  protected final void onSaveInstanceState(Bundle savedInstanceState) {
    Log.i("Entering doOnSaveInstanceState (" + getClass().getSimpleName() + ")");
    // Subclass state goes into the bundle before super saves the view state.
    onSaveState(savedInstanceState);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  public final String getScreenName() {
    return getClass().getSimpleName();
  }
}
