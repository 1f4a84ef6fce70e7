/*
 * Fragment for the app-blocking menu entry that, on every resume, picks one of three states: a
 * prompt for missing permissions, a password dialog in front of the app lists, or a first-time
 * setup form. The setup form validates a new password, stores it as both the app-blocker and the
 * device-locker password, and then starts app blocking. The app lists sit in a two-tab pager, with
 * one fragment for non-system apps and one for system apps. The launch detector's permission
 * callbacks rerun the same state choice that onResume makes.
 */
package com.telnolin.android.endconsumerappcomponents.appblocking;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.appblocking.TorrilixAppLaunchDetector;
import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;
import com.telnolin.android.owntheftprotection.password.PasswordAndPinSender;
import com.telnolin.android.owntheftprotection.password.PasswordRequirementsCheckerLater;
import com.telnolin.android.owntheftprotection.password.PasswordScreen;
import com.telnolin.android.owntheftprotection.password.PasswordScreenCommonFunctionality;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;

public class AppBlockingScreen extends TorrilixSubMenuFragment
                               implements TorrilixAppLaunchDetector.Listener,
                                          PasswordScreen {

    @Override
    protected int getLayout() {
        return R.layout.app_blocking_screen;
    }

    @Override
    protected void init() {

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout_app_block);

        setFragmentData(R.string.main_menu_app_block);


        // Tabs and pager are set up only when the layout has no tabs yet, so running init again on
        // the same view does not add duplicate tabs or adapters.
        if ( tabLayout.getTabCount() == 0 ) {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.non_system_apps)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.system_apps)));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);

            final ViewPager viewPager = (ViewPager) findViewById(R.id.pager_app_block);
            PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            // Pager swipes update the selected tab here, and the tab listener below moves the
            // pager, which keeps the two in sync.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadContainers();
    }

    /**
     * Branches are checked in order, so missing permissions win whenever any password exists: both
     * containers are hidden and the next permission is requested. With all permissions granted, an
     * app-blocker password takes precedence over a device-locker password. Both cases show the
     * apps behind AppBlockingPasswordDialog and differ only in its third argument. With no
     * password at all the setup form appears, even if permissions are missing.
     */
    private void reloadContainers() {

        if (!AppBlockingPermissions.allPermissionsAreGranted(getContext()) &&
                (TorrilixAppBlockerPassword.isPasswordSet(getContext()) || TorrilixDeviceLockerPassword.isPasswordSaved(getContext()))) {
            showContainers(false, false);
            AppBlockingPermissions.grantPermissions(getContext());
        } else if (TorrilixAppBlockerPassword.isPasswordSet(getContext())) {
            showContainers(false, true);
            new AppBlockingPasswordDialog(getContext(),
                    getMainScreen(),
                    false).show();
        } else if (TorrilixDeviceLockerPassword.isPasswordSaved(getContext())) {
            showContainers(false, true);
            new AppBlockingPasswordDialog(getContext(),
                    getMainScreen(),
                    true).show();
        } else {
            showContainers(true, false);

            getEnableButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permissions are checked again at click time, since the user may have granted
                    // them in Settings after this listener was attached.
                    if (AppBlockingPermissions.allPermissionsAreGranted(getContext())) {
                        enableAppBlocking();
                    } else {
                        AppBlockingPermissions.grantPermissions(getContext());
                    }

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getInitialSetupContainer().getWindowToken(), 0);
                }
            });

            // This test is the negation of allPermissionsAreGranted, so the label reads
            // grant_permissions until both permissions are present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())
                    || !AppBlockingPermissions.isUsageStatePermissionGranted(getContext()))
                getEnableButton().setText(R.string.grant_permissions);
            else {
                getEnableButton().setText(R.string.enable_app_block);
            }
        }
    }

    private void enableAppBlocking() {
        // Saves only if the input passes the shared password checks. Otherwise nothing is stored
        // and the setup form stays visible.
        if (PasswordScreenCommonFunctionality.isInputOk(getActivity(), new PasswordRequirementsCheckerLater(this))) {
            // The app-blocker password comes from the trimmed field, and the device-locker
            // password from the shared helper reading this PasswordScreen.
            TorrilixAppBlockerPassword.savePasswordForUnlock(getEnteredPassword(), getContext());
            TorrilixDeviceLockerPassword.savePassword(getActivity(), PasswordScreenCommonFunctionality.getEnteredPassword(AppBlockingScreen.this));
            showContainers(false, true);

            // The user is offered to email the password only when typeOfTheftProtection returns 1.
            // The dialog does not block, so the initialisation below runs either way.
            if (TorrilixApplication.typeOfTheftProtection() == 1)
                TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getContext(),
                        getString(R.string.send_password_and_pin),
                        getString(R.string.send_password_and_pin_description_full),
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The password is read from the field again at click time, not
                                // captured when the dialog was built.
                                new PasswordAndPinSender(getContext()).sendEmailWithPassword(getEnteredPassword());
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.send_password_and_pin));

            AppBlockingInitialisation.appBlockingInit(getContext());
        }
    }

    private void showContainers(boolean showInitialSetup, boolean showApps) {
        showInitialSetupContainer(showInitialSetup);
        showAppsContainer(showApps);
    }

    private void showInitialSetupContainer(boolean visible) {
        getInitialSetupContainer().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showAppsContainer(boolean visible) {
        getAppsContainer().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private EditText getEditPassword() {
        return (EditText) findViewById(R.id.editTextPassword);
    }

    private EditText getEditPasswordConfirmation() {
        return (EditText) findViewById(R.id.editTextPassword2);
    }

    private String getEnteredPassword() {
        // Surrounding whitespace is dropped, so an entry of "  abcd " is saved as "abcd".
        return getEditPassword().getText().toString().trim();
    }

    private String getEnteredPasswordConfirmation() {
        return getEditPasswordConfirmation().getText().toString().trim();
    }

    private Button getEnableButton() {
        return (Button) findViewById(R.id.setAppBlockingPassword);
    }

    private View getInitialSetupContainer() {
        return findViewById(R.id.initialSetupContainer);
    }

    private View getAppsContainer() {
        return findViewById(R.id.apps_for_blocking);
    }

    @Override
    public void onAppLaunched(final String appName) {

    }

    /**
     * Losing either permission while the screen is shown sends it back through the same state
     * choice as onResume.
     */
    @Override
    public void onUsageStatsPermissionNotGranted() {
        reloadContainers();
    }

    @Override
    public void onAppIsNotDisplayedOverOtherApps() {
        reloadContainers();
    }

    private void clearPasswordsFromEditTexts() {
        getEditPasswordConfirmation().getText().clear();
        getEditPassword().getText().clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearPasswordsFromEditTexts();
    }

    /**
     * Creates a new fragment for each tab. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
     * visible tab's fragment reaches onResume, which is when the system tab builds its list.
     * Positions other than 0 and 1 yield null, so the count passed in must be 2, matching the two
     * tabs added in init.
     */
    private static class PagerAdapter extends FragmentStatePagerAdapter {
        int tabsCount;
        public PagerAdapter(FragmentManager fm, int tabsCount) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.tabsCount = tabsCount;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new NonSystemAppBlockingFragment();
                case 1:
                    return new SystemAppBlockingFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return tabsCount;
        }
    }
}
