/*
 * Runs the app's main menu activity: each menu item's extra text shows the current scan, update,
 * license, filter and theft-protection state, and a click opens the matching screen through the
 * fragment manager. doOnCreate registers the activity with the scanner, updater, license manager,
 * settings and activation notifier, and doOnDestroy removes each one. Listener callbacks that act
 * post a task to a handler instead of working inline. The layout comes from license level, device
 * size and telephony availability, and reload swaps it inside the first ScrollView. Saved state
 * holds the shown fragment's class name, which doOnCreate restores by reflection.
 */
package com.torrilix.mobile.security.mainscreen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.torrilix.mobile.security.TorrilixActivity;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.fragments.AntiVirusScreen;
import com.torrilix.mobile.security.fragments.InfectionListNonXlarge;
import com.torrilix.mobile.security.fragments.InfoScreen;
import com.torrilix.mobile.security.fragments.ObservationScreen;
import com.torrilix.mobile.security.fragments.SmsFilterScreen;
import com.torrilix.mobile.security.fragments.TheftProtectionScreen;
import com.torrilix.mobile.security.fragments.WebFilterScreen;
import com.torrilix.mobile.security.lockscreen.LockScreen;
import com.torrilix.mobile.security.scanner.VirusScanner;
import com.torrilix.mobile.security.update.UpdateResult;
import com.torrilix.mobile.security.update.Updater;
import com.torrilix.mobile.security.view.StatusBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.AntiTheftSettings;
import unnamed.AccessChangedTask;
import unnamed.ActivationNotifier;
import unnamed.AntiVirusScreenStartupTask;
import unnamed.AppSettings;
import unnamed.BackStack;
import unnamed.DeviceProfile;
import unnamed.DeviceTypeChecker;
import unnamed.HelpLauncher;
import unnamed.HomeScreenDialogState;
import unnamed.HomeScreenDialogStateHandler;
import unnamed.IgnoreListModifiedTask;
import unnamed.IkarusFragmentManager;
import unnamed.InfectedRescanTask;
import unnamed.InfectionRegistry;
import unnamed.InitialUpdateRequirement;
import unnamed.IntentRouter;
import unnamed.LicenseExpiryTask;
import unnamed.LicenseLevel;
import unnamed.LicenseManager;
import unnamed.LocateDialogStateHandler;
import unnamed.LockScreenState;
import unnamed.Logger;
import unnamed.PreferenceChangedTask;
import unnamed.ScanCompletedTask;
import unnamed.ScanHistory;
import unnamed.ScanProgressTask;
import unnamed.ScanStateListener;
import unnamed.ScreenFragmentBase;
import unnamed.ServiceStateListener;
import unnamed.SetupLauncher;
import unnamed.ShowAntiVirusScreenTask;
import unnamed.SmsBlacklist;
import unnamed.SystemStatus;
import unnamed.SystemStatusConverter;
import unnamed.SystemStatusProvider;
import unnamed.TelephonyAvailability;
import unnamed.UninstallAction;
import unnamed.UpdateCompletedTask;
import unnamed.UpdateProgressTask;
import unnamed.UpgradeScreenRegistry;
import unnamed.UssdDialogState;
import unnamed.UssdDialogStateHandler;
import unnamed.VirusFoundTask;
import unnamed.VirusRemovedTask;
import unnamed.LicenseListener;

public final class MainScreen extends TorrilixActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        ScanStateListener, ServiceStateListener, LicenseListener, InitialUpdateRequirement
{
    /**
     * Equals the number of checks in getRemoteSettingsEnabledCount. A count equal to it selects
     * the fully activated theft-protection text, and any count from 1 up to one below it selects
     * the partial text.
     */
    private static final int MAX_NUM_REMOTE_CONTROL_FEATURES = 4;
    
    /**
     * The value stored under this key is a fully qualified class name. doOnSaveInstanceState
     * writes it and doOnCreate passes it to Class.forName.
     */
    private static final String INSTANCE_STATE_KEY_CURRENT_FRAGMENT = "currentFragment";

    /**
     * Maps a menu item view id to the fragment class it opens. The map is static, so every
     * MainScreen instance shares it, and it is filled only once. Uninstall and Wizard ids have no
     * entry because onItemClicked handles them separately.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, Class<? extends TorrilixFragment>> rightColumnFragments = new HashMap<Integer, Class<? extends TorrilixFragment>>();
    
    /**
     * Receives the tasks posted by most listener callbacks and by
     * setAntiVirusScreenActiveAtStartup. Being created without a looper, it runs them on the
     * looper of the thread that built the activity.
     */
    private final Handler handler = new Handler();
    
    /**
     * clearBackStack empties this object's entries list directly rather than going through the
     * fragment manager.
     */
    private final BackStack backStack = new BackStack(this);
    
    /**
     * All fragment loading, back handling and root or menu display go through this manager. The
     * three dialog state handlers below are built on the same instance.
     */
    private final IkarusFragmentManager torrilixFragmentManager = new IkarusFragmentManager(this);
    
    /**
     * The three dialog handlers are resumed in doOnResume only once setup is completed, but
     * doOnPause pauses them every time.
     */
    private final LocateDialogStateHandler locateDialogStateHandler = new LocateDialogStateHandler(
            torrilixFragmentManager);
    
    private final HomeScreenDialogState homeScreenDialogStateHandler = new HomeScreenDialogStateHandler(
            torrilixFragmentManager);
    
    private final UssdDialogState ussdDialogStateHandler = new UssdDialogStateHandler(torrilixFragmentManager);
    
    /**
     * Progress posts go through their own Handler instances. The removeCallbacksAndMessages calls
     * in doOnDestroy clear these two as well as handler. A Handler created without a looper binds
     * to the looper of the thread that constructs the activity.
     */
    private final Handler scanProgressHandler = new Handler();
    
    private final Handler updateProgressHandler = new Handler();
    
    public MainScreen()
    {
        // The emptiness check keeps later activity instances from refilling the shared map. The
        // Upgrade entry therefore keeps the class that UpgradeScreenRegistry returned when the
        // first instance was constructed.
        if (rightColumnFragments.isEmpty())
        {
            rightColumnFragments.put(R.id.mainMenuAntiVirus, AntiVirusScreen.class);
            rightColumnFragments.put(R.id.mainMenuObservation, ObservationScreen.class);
            rightColumnFragments.put(R.id.mainMenuWebFilter, WebFilterScreen.class);
            rightColumnFragments.put(R.id.mainMenuTheftProtection, TheftProtectionScreen.class);
            rightColumnFragments.put(R.id.mainMenuSmsFilter, SmsFilterScreen.class);
            rightColumnFragments.put(R.id.mainMenuUpgrade, UpgradeScreenRegistry.getUpgradeScreen());
            rightColumnFragments.put(R.id.mainMenuInfo, InfoScreen.class);
        }
    }
    
    public BackStack getBackStack()
    {
        return this.backStack;
    }
    
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so the activity's default back behaviour never runs
        // from here; the fragment manager decides everything.
        this.torrilixFragmentManager.handleBackPress();
    }
    
    public ViewGroup getMainMenuWrapper()
    {
        // Returns the mainMenuWrapper group inside the view of the fragment obtained for
        // R.id.mainscreen_fragment. setMenuItemActive casts each child of this group to
        // MainScreenItem.
        return (ViewGroup) this.getSupportFragmentManager().a(R.id.mainscreen_fragment).getView()
                .findViewById(R.id.mainMenuWrapper);
    }
    
    @Override
    protected void doOnCreate(final Bundle savedInstanceState)
    {
        // Each of these five registrations has a matching removal in doOnDestroy; a listener left
        // registered would keep receiving callbacks for a destroyed activity.
        VirusScanner.getInstance().addListener(this);
        Updater.getInstance().addListener(this);
        LicenseManager.getInstance().addListener(this);
        AppSettings.getInstance().addPreferenceChangeListener(this);
        ActivationNotifier.getInstance().addListener(this);
        // Menu texts and the status bar are filled before any fragment is shown, using the layout
        // that was just set.
        this.updateDynamicContent();
        // A saved class name reloads that fragment with a back-stack entry. If the class cannot be
        // found, the error is logged and neither that fragment nor the root is shown.
        if (savedInstanceState != null && savedInstanceState.containsKey(INSTANCE_STATE_KEY_CURRENT_FRAGMENT))
        {
            final String fragmentName = savedInstanceState.getString(INSTANCE_STATE_KEY_CURRENT_FRAGMENT);
            assert fragmentName != null;
            try
            {
                final Class< ? extends TorrilixFragment> fragment = Class.forName(fragmentName).asSubclass(
                        TorrilixFragment.class);
                this.torrilixFragmentManager.loadFragment(fragment, true);
            }
            catch (final ClassNotFoundException exception)
            {
                Logger.error("Cannot load fragment " + fragmentName, exception);
            }
        }
        else
        {
            this.torrilixFragmentManager.showRoot();
        }
        // Routing runs after the restored or root screen is in place, so a screen opened by the
        // launch intent is loaded after that initial one.
        IntentRouter.route(this.torrilixFragmentManager, this.getIntent());
    }
    
    /**
     * The info, uninstall and wizard items get fixed resource strings. They are reapplied on every
     * updateDynamicContent call, for example after reload inflates a new layout.
     */
    private void updateInfoButtonExtraText()
    {
        this.updateButtonExtraText(R.id.mainMenuInfo, this.getString(R.string.main_menu_info_extra_text));
    }
    
    private void updateUninstallButtonExtraText()
    {
        this.updateButtonExtraText(R.id.mainMenuUninstall, this.getString(R.string.main_menu_uninstall_extra_text));
    }
    
    private void updateWizardButtonExtraText()
    {
        this.updateButtonExtraText(R.id.mainMenuWizard, this.getString(R.string.main_menu_tutorial_wizard));
    }
    
    /**
     * Chooses the upgrade line from the license level. Full and trial licenses insert the expiry
     * date formatted by getLocalizedDate. A layout without the upgrade item skips all of this.
     */
    private void updateUpgradeButtonExtraText()
    {
        final MainScreenItem upgradeButton = (MainScreenItem) this.findViewById(R.id.mainMenuUpgrade);
        if (upgradeButton != null)
        {
            final LicenseLevel level = LicenseManager.getInstance().getLicenseLevel();
            switch (level)
            {
                case ALL_FEATURES:
                    final Calendar expiryCalendar = LicenseManager.getInstance().getExpiryCalendar();
                    // With a full license but no expiry calendar, the call is skipped and the item
                    // keeps its previous extra text.
                    if (expiryCalendar != null)
                    {
                        this.updateButtonExtraText(R.id.mainMenuUpgrade,
                                String.format(this.getString(R.string.main_screen_buy_infoline_full),
                                        this.getLocalizedDate(expiryCalendar)));
                    }
                    break;
                case BASIC_FEATURES:
                    this.updateButtonExtraText(R.id.mainMenuUpgrade,
                            this.getString(R.string.main_screen_buy_infoline_basic));
                    break;
                case BASIC_FEATURES_WITH_PROMINENT_UPGRADE_OPTIONS:
                    this.updateButtonExtraText(R.id.mainMenuUpgrade,
                            this.getString(R.string.main_screen_buy_infoline_expired));
                    break;
                case TRIAL:
                    final Calendar expiryCalendar2 = LicenseManager.getInstance().getExpiryCalendar();
                    // A trial license is expected to always have an expiry calendar; the date goes
                    // straight into the trial format string.
                    assert expiryCalendar2 != null;
                    this.updateButtonExtraText(R.id.mainMenuUpgrade,
                            String.format(this.getString(R.string.main_screen_buy_infoline_trial),
                                    this.getLocalizedDate(expiryCalendar2)));
                    break;
                case NO_ACCESS:
                    this.updateButtonExtraText(R.id.mainMenuUpgrade,
                            this.getString(R.string.main_menu_buy_info_line));
                    break;
                default:
                    break;
            }
        }
    }

    private String getLocalizedDate(final Calendar expiryCalendar)
    {
        // The pattern comes from a string resource, so the date layout follows the app's
        // localization; SimpleDateFormat's single-argument constructor uses the default locale.
        return new SimpleDateFormat(this.getString(R.string.about_license_torrilix_lite_date_format))
                .format(expiryCalendar.getTime());
    }
    
    @Override
    protected void onNewIntent(final Intent intent)
    {
        // setIntent is not called, so getIntent keeps returning the intent that first started the
        // activity; only routing sees the new one.
        IntentRouter.route(this.torrilixFragmentManager, intent);
    }

    @Override
    protected void doOnResume()
    {
        // Until setup is completed, only the setup launcher runs: the dialog handlers are not
        // resumed and no startup tasks are posted.
        if (!AppSettings.getInstance().isSetupCompleted())
        {
            Logger.debug("Setup not completed, starting setup process");
            SetupLauncher.getInstance().launch(this);
        }
        else
        {
            this.locateDialogStateHandler.resume();
            this.homeScreenDialogStateHandler.resume();
            this.ussdDialogStateHandler.resume();
            this.setAntiVirusScreenActiveAtStartup();
        }        
    }

    private void setAntiVirusScreenActiveAtStartup()
    {
        // On xlarge devices with a fragment shown, ShowAntiVirusScreenTask is posted before
        // AntiVirusScreenStartupTask. Both run after doOnResume returns, in posting order.
        if (DeviceTypeChecker.isXlarge() && this.torrilixFragmentManager.isFragmentShown())
        {
            this.handler.post(new ShowAntiVirusScreenTask(this));
        }
        this.handler.post(new AntiVirusScreenStartupTask(this));
    }
    
    @Override
    protected void doOnDestroy()
    {
        VirusScanner.getInstance().removeListener(this);
        Updater.getInstance().removeListener(this);
        LicenseManager.getInstance().removeListener(this);
        AppSettings.getInstance().removePreferenceChangeListener(this);
        ActivationNotifier.getInstance().removeListener(this);
        // Passing null drops every pending task on each handler, so no posted task runs against this
        // activity after destroy.
        this.handler.removeCallbacksAndMessages(null);
        this.scanProgressHandler.removeCallbacksAndMessages(null);
        this.updateProgressHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
    protected void doOnPause()
    {
        // Pausing does not check setup state, so the handlers can be paused without having been
        // resumed.
        this.locateDialogStateHandler.pause();
        this.homeScreenDialogStateHandler.pause();
        this.ussdDialogStateHandler.pause();
    }
    
    private void updateButtonExtraText(final int buttonId, final String text)
    {
        // A layout without the given item makes this a no-op, which lets the update methods run
        // against every license layout.
        final MainScreenItem view = (MainScreenItem) this.findViewById(buttonId);
        if (view != null)
        {
            view.setExtraText(text);
        }
    }
    
    /**
     * While a scan runs, the progress text is shown. Otherwise a last scan time of 0 means never
     * scanned, and any other value becomes a relative span with its first character lowercased.
     * For example "Yesterday" becomes "yesterday" before it is put into the last-scan format.
     */
    private String createAntiVirusExtraTextFirstLine()
    {
        String antiVirusFirstLineExtraText;
        if (!VirusScanner.getInstance().isScanning())
        {
            final long lastScanTime = ScanHistory.getLastScanTime();

            if (lastScanTime == 0L)
            {
                antiVirusFirstLineExtraText = this.getString(R.string.scan_menu_entry_never_scanned);
            }
            else
            {
                try
                {
                    // getRelativeTimeSpanString returns a CharSequence, and it is cast to String
                    // here. Any exception from this block, such as substring on an empty span,
                    // gives an empty first line after logging.
                    final String unformattedTimeSpanString = (String) DateUtils.getRelativeTimeSpanString(
                            lastScanTime);
                    final String elapsedTimeSincePreviousScan = unformattedTimeSpanString.substring(0, 1).toLowerCase()
                            + unformattedTimeSpanString.substring(1);
                    antiVirusFirstLineExtraText = String.format(
                            this.getString(R.string.scan_menu_entry_last_scan_info), elapsedTimeSincePreviousScan);
                }
                catch (final Exception e)
                {
                    Logger.error("Cannot create localized AntiVirus text line", e);
                    antiVirusFirstLineExtraText = "";
                }
            }
        }
        else
        {
            antiVirusFirstLineExtraText = this.getString(R.string.anti_virus_main_screen_button_scan_progress);
        }
        return antiVirusFirstLineExtraText;
    }
    
    private String createAntiVirusExtraTextSecondLine()
    {
        String antiVirusExtraTextSecondLine;
        if (!Updater.getInstance().isUpdating())
        {
            // A null Long is the never-updated marker; any other value is taken as epoch
            // milliseconds.
            final Long lastUpdate = AppSettings.getInstance().getLastUpdateTime();
            
            if (lastUpdate == null)
            {
                antiVirusExtraTextSecondLine = this.getString(R.string.main_menu_update_never_updated);
            }
            else
            {
                final Date lastUpdateDate = new Date(lastUpdate);
                // Date and time are formatted separately with two resource patterns and filled
                // into the two placeholders of main_screen_anti_virus_line2.
                final String formattedDate = new SimpleDateFormat(
                        this.getString(R.string.about_license_torrilix_lite_date_format)).format(lastUpdateDate);
                final String formattedTime = new SimpleDateFormat(this.getString(R.string.time_format))
                        .format(lastUpdateDate);
                
                antiVirusExtraTextSecondLine = String.format(this.getString(R.string.main_screen_anti_virus_line2),
                        formattedDate, formattedTime);
            }
        }
        else
        {
            antiVirusExtraTextSecondLine = this.getString(R.string.anti_virus_main_screen_button_update_progress);
        }
        return antiVirusExtraTextSecondLine;
    }
    
    private String getSmsFilterButtonExtraTextSecondLine()
    {
        // The blacklist is loaded before counting, so the number reflects the latest stored list
        // on every refresh.
        SmsBlacklist.load();
        final int numBlocked = SmsBlacklist.getBlockedCount();
        // Zero and one have their own strings; any other count is formatted in. For example 5
        // gives the more-blocked string with 5 inserted.
        return numBlocked == 0 ? this.getString(R.string.main_menu_blacklist_info_line_2_zero_blocked) : numBlocked == 1 ? this
                .getString(R.string.main_menu_blacklist_info_line_2_one_blocked) : String.format(
                this.getString(R.string.main_menu_blacklist_info_line_2_more_blocked), numBlocked);
    }
    
    private void updateSmsFilterButtonExtraText()
    {
        // Without telephony, the item shows a single unavailable line and the blacklist is not
        // loaded.
        if (TelephonyAvailability.isAvailable())
        {
            final int line1Id = AppSettings.getInstance().isSmsFilterEnabled() ? R.string.main_menu_sms_filter_enabled
                    : R.string.main_menu_sms_filter_disabled;
            this.updateButtonExtraText(R.id.mainMenuSmsFilter, this.getString(line1Id) + "\n"
                    + this.getSmsFilterButtonExtraTextSecondLine());    
        }
        else
        {
            this.updateButtonExtraText(R.id.mainMenuSmsFilter, this.getString(R.string.disabled_telephony_not_available));
        }
    }
    
    public void updateAntiVirusButtonExtraText()
    {
        // Both lines are rebuilt on each call. The busy flag is set whenever either a scan or an
        // update is running.
        this.updateButtonExtraText(R.id.mainMenuAntiVirus,
                this.createAntiVirusExtraTextFirstLine() + "\n" + this.createAntiVirusExtraTextSecondLine());
        final boolean updaterOrScannerIsRunning = VirusScanner.getInstance().isScanning()
                || Updater.getInstance().isUpdating();
        ((MainScreenItem) findViewById(R.id.mainMenuAntiVirus)).setBusy(updaterOrScannerIsRunning);
    }

    private void updateObservationButtonExtraText(final SystemStatus status)
    {
        // Line one counts as enabled only when observation is both enabled and active.
        final boolean ageObservationEnabled = AppSettings.getInstance().isObservationEnabled()
                && AppSettings.getInstance().isObservationActive();
        // The security level counts as enabled only while the system status is TORRILIX_IS_DEFAULT.
        final boolean securityLevelEnabled = AppSettings.getInstance().isSecurityLevelEnabled()
                && status == SystemStatus.TORRILIX_IS_DEFAULT;
        this.updateButtonExtraText(R.id.mainMenuObservation, this.getString(ageObservationEnabled ? R.string.main_screen_observation_line1_enabled : R.string.main_screen_observation_line1_disabled) + "\n"
                + this.getString(securityLevelEnabled ? R.string.main_screen_observation_line2_enabled
                        : R.string.main_screen_observation_line2_disabled));
    }

    private void updateWebFilterButtonExtraText()
    {
        // Both web filter lines follow this single setting.
        boolean enabled = AppSettings.getInstance().isWebFilterEnabled();
        this.updateButtonExtraText(R.id.mainMenuWebFilter, this.getString(enabled ? R.string.main_screen_web_filter_line1_enabled : R.string.main_screen_web_filter_line1_disabled) + "\n"
                + this.getString(enabled ? R.string.main_screen_web_filter_line2_enabled
                        : R.string.main_screen_web_filter_line2_disabled));
    }
    
    /**
     * Lock and alarm count only while LockScreen reports the home default as TORRILIX_IS_DEFAULT.
     * Wipe counts only while AntiTheftSettings is enabled. Locate counts on its setting alone. For
     * example, lock and locate enabled with the home default set gives 2.
     */
    private int getRemoteSettingsEnabledCount()
    {
        int count = 0;
        if (AppSettings.getInstance().isRemoteLockEnabled())
        {
            if (LockScreen.getHomeDefaultStatus().equals(LockScreenState.TORRILIX_IS_DEFAULT))
            {
                count++;
            }
        }
        if (AppSettings.getInstance().isRemoteAlarmEnabled())
        {
            if (LockScreen.getHomeDefaultStatus().equals(LockScreenState.TORRILIX_IS_DEFAULT))
            {
                count++;
            }
        }
        if (AppSettings.getInstance().isRemoteWipeEnabled())
        {
            if (AntiTheftSettings.getInstance().isEnabled())
            {
                count++;
            }
        }
        if (AppSettings.getInstance().isRemoteLocateEnabled())
        {
            count++;
        }
        // These asserts bound the count to 0 through MAX_NUM_REMOTE_CONTROL_FEATURES and are
        // checked only when assertions are enabled.
        assert count >= 0;
        assert count <= MAX_NUM_REMOTE_CONTROL_FEATURES;
        return count;
    }
    
    private String getTheftProtectionFirstLine()
    {
        final int count = this.getRemoteSettingsEnabledCount();
        final int resourceId;
        // Worked example: a count of 2 is neither 0 nor 4, so it selects the partially active
        // text; only all four features together select the activated text.
        if (count == 0)
        {
            resourceId = R.string.main_menu_remotecontrol_deactivated;
        }
        else if (count < MAX_NUM_REMOTE_CONTROL_FEATURES)
        {
            resourceId = R.string.main_menu_remotecontrol_partially_active;
        }
        else
        {
            resourceId = R.string.main_menu_remotecontrol_activated;
        }
        return this.getString(resourceId);
    }
    
    private String getTheftProtectionSecondLine()
    {
        // The second theft-protection line depends on the SIM protection setting alone.
        return this.getString(AppSettings.getInstance().isSimProtectionEnabled() ? R.string.main_screen_theft_protection_sim_enabled
                : R.string.main_screen_theft_protection_sim_disabled);
    }
    
    private void updateTheftProtectionButtonExtraText()
    {
        this.updateButtonExtraText(R.id.mainMenuTheftProtection, this.getTheftProtectionFirstLine() + "\n"
                + this.getTheftProtectionSecondLine());
    }
    
    public void updateSystemStatus(final SystemStatus status)
    {
        // The status bar is looked up and used without a null check, so the current layout needs
        // R.id.statusBar.
        final SystemStatusConverter converter = SystemStatusConverter.fromStatus(status);
        this.getStatusBar().setStatus(converter);
    }
    
    private void updateSystemStatus()
    {
        // Reads the status from the provider itself, for callers that hold no snapshot.
        final SystemStatus status = SystemStatusProvider.getCurrent();
        this.updateSystemStatus(status);
    }
    
    private StatusBar getStatusBar()
    {
        return (StatusBar) this.findViewById(R.id.statusBar);
    }

    public void updateDynamicContent()
    {
        // The status is read once and passed to both the observation line and the status bar, so
        // the two always show the same snapshot.
        final SystemStatus status = SystemStatusProvider.getCurrent();
        this.updateAntiVirusButtonExtraText();
        this.updateObservationButtonExtraText(status);
        this.updateWebFilterButtonExtraText();
        this.updateTheftProtectionButtonExtraText();
        this.updateSmsFilterButtonExtraText();
        this.updateUpgradeButtonExtraText();
        this.updateInfoButtonExtraText();
        this.updateWizardButtonExtraText();
        this.updateUninstallButtonExtraText();
        this.updateSystemStatus(status);
    }
    
    public void setMenuItemActive(final Class<? extends TorrilixFragment> fragmentToSetActive)
    {
        // Nothing happens unless a fragment is shown. Each map entry whose class equals the
        // argument activates its item; a class not in the map changes nothing.
        if (this.torrilixFragmentManager.isFragmentShown())
        {
            assert fragmentToSetActive != null;
            for (final Map.Entry<Integer, Class<? extends TorrilixFragment>> entry : rightColumnFragments.entrySet())
            {
                final int viewId = entry.getKey();
                final Class<? extends TorrilixFragment> fragmentClass = entry.getValue();
                if (fragmentClass.equals(fragmentToSetActive))
                {
                    this.setMenuItemActive(viewId);
                }
            }
        }
    }
    
    private void setMenuItemActive(final int viewId)
    {
        // If no view has this id, no item is activated and none is deactivated.
        final View view = this.getMainMenuWrapper().findViewById(viewId);
        if (view != null)
        {
            assert view instanceof MainScreenItem;
            final MainScreenItem menuItem = (MainScreenItem) view;
            menuItem.activate();
            // Every other child of the wrapper is deactivated, so each child must be a
            // MainScreenItem. The wrapper is looked up again on every iteration.
            for (int index = 0; index < this.getMainMenuWrapper().getChildCount(); index++)
            {
                final View child = this.getMainMenuWrapper().getChildAt(index);
                final MainScreenItem menuItemChild = (MainScreenItem) child;
                if (menuItemChild != view)
                {
                    menuItemChild.deactivate();
                }
            }
        }
    }
    
    public void onItemClicked(final View clicked)
    {
        // The soft keyboard is hidden before switching screens. HIDE_NOT_ALWAYS leaves a keyboard
        // open if the user opened it explicitly.
        if (this.getCurrentFocus() != null)
        {
            final InputMethodManager manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The click arrives on a child view, and its parent is the menu item. Clicking an item
        // that is already active does nothing, so the current screen is not reloaded.
        final MainScreenItem parent = (MainScreenItem) clicked.getParent();
        if (!parent.isActive())
        {
            final int id = parent.getId();
            // The lookup happens before the id checks; for Uninstall and Wizard it returns null,
            // and that value is not used.
            final Class< ? extends TorrilixFragment> fragment = (Class< ? extends TorrilixFragment>) rightColumnFragments
                    .get(id);
            if (id == R.id.mainMenuUninstall)
            {
                new UninstallAction(this).start();
            }
            else if (id == R.id.mainMenuWizard)
            {
                HelpLauncher.launch(this);
            }
            else
            {
                this.torrilixFragmentManager.loadFragment(fragment, true);
            }
        }
    }
    
    final void loadFragmentWithBackStack(final Class< ? extends TorrilixFragment> clazz, final Object argument)
    {
        // Same as a menu click but forwards an argument to the loaded fragment.
        this.torrilixFragmentManager.loadFragment(clazz, true, argument);
    }
    
    public final void loadFragmentWithoutBackStack(final Class< ? extends TorrilixFragment> clazz)
    {
        // The loaded fragment gets no back-stack entry, so back does not return to the screen it
        // replaces.
        this.torrilixFragmentManager.loadFragment(clazz, false);
    }
    
    final void loadMainScreen()
    {
        // Shows the root screen through the same call doOnCreate uses when there is no saved
        // state.
        this.torrilixFragmentManager.showRoot();
    }
    
    @Override
    public void onVirusFound()
    {
        // Posting defers the screen update to the handler's looper instead of running it inside
        // the scanner's callback.
        this.handler.post(new VirusFoundTask(this));
    }

    @Override
    public void onIgnoreListModified()
    {
        this.handler.post(new IgnoreListModifiedTask(this));
    }

    @Override
    public void onUpdateCompleted(final UpdateResult result)
    {
        // The UpdateResult is not passed on; the posted task receives only this activity.
        this.handler.post(new UpdateCompletedTask(this));
    }

    @Override
    public void onUpdateStarted()
    {
        // Not interested here
    }
    
    @Override
    protected int getLayout()
    {
        // Worked example: TRIAL without telephony gives
        // main_screen_all_features_buy_without_telephony. A full license uses the same buy layouts
        // on xlarge devices, and both basic levels share the grayed-out layout. An unknown level
        // yields -1 and fails the assert when assertions are on.
        final int layout;
        switch (LicenseManager.getInstance().getLicenseLevel())
        {
            case ALL_FEATURES:
                if (DeviceProfile.getInstance().isXlarge())
                {
                    layout = TelephonyAvailability.isAvailable() ? R.layout.main_screen_all_features_buy : R.layout.main_screen_all_features_buy_without_telephony;
                }
                else
                {
                    layout = TelephonyAvailability.isAvailable() ? R.layout.main_screen_all_features : R.layout.main_screen_all_features_without_telephony;
                }
                break;
            case BASIC_FEATURES:
            case BASIC_FEATURES_WITH_PROMINENT_UPGRADE_OPTIONS:
                layout = R.layout.main_screen_all_features_grayed_out;
                break;
            case NO_ACCESS:
                layout = R.layout.main_screen_no_features;
                break;
            case TRIAL:
                layout = TelephonyAvailability.isAvailable() ? R.layout.main_screen_all_features_buy : R.layout.main_screen_all_features_buy_without_telephony;
                break;
            default:
                layout = -1;
                assert false;
        }
        return layout;
    }
    
    public void reload()
    {
        // The inflated layout is placed inside the first ScrollView found below the content root,
        // not directly into the root.
        final ViewGroup root = (ViewGroup) this.findViewById(android.R.id.content);
        // Replace the content by removing the old layout and adding the newly
        // inflated one.
        final ViewGroup parent = this.findRootScrollView(root);
        parent.removeAllViews();
        final View inflated = this.getLayoutInflater().inflate(this.getLayout(), null);
        parent.addView(inflated);
        // Texts and title are refreshed after inflation because the new views start without
        // dynamic content.
        this.updateDynamicContent();
        this.setTitleForCurrentAccessLevel();
    }
    
    @Override
    public void onAccessChanged()
    {
        this.handler.post(new AccessChangedTask(this));
    }
    
    /**
     * Follows only each group's first child until it reaches a ScrollView. The view tree must have
     * a ScrollView on that chain, and every view before it must be a ViewGroup with at least one
     * child.
     */
    private ViewGroup findRootScrollView(final ViewGroup root)
    {
        ViewGroup parent = root;
        while (true)
        {
            assert parent.getChildCount() > 0;
            if (parent instanceof ScrollView)
            {
                return parent;
            }
            parent = (ViewGroup) parent.getChildAt(0);
        }
    }
    
    @Override
    public void onVirusRemoved()
    {
        this.handler.post(new VirusRemovedTask(this));
    }

    @Override
    public void onUpdateProgress()
    {
        // Update progress goes through its own handler rather than the shared one.
        this.updateProgressHandler.post(new UpdateProgressTask(this));
    }
    
    @Override
    public void onScanStarted()
    {
        // We are not interested in this case
    }
    
    @Override
    public void onScanCompleted()
    {
        this.handler.post(new ScanCompletedTask(this));
    }
    
    @Override
    public void onInfectedRescanCompleted()
    {
        this.handler.post(new InfectedRescanTask(this));
    }
    
    @Override
    public void onScanProgress()
    {
        // Scan progress likewise uses its own handler, separate from the shared one and the
        // update-progress handler.
        this.scanProgressHandler.post(new ScanProgressTask(this));
    }
    
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {
        // Every preference change posts a refresh task, whatever the key.
        this.handler.post(new PreferenceChangedTask(this));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Results reach the shown fragment only when it is an TorrilixFragment. Otherwise they are
        // dropped.
        final ScreenFragmentBase shownFragment = this.torrilixFragmentManager.getCurrentFragment();
        if (shownFragment instanceof TorrilixFragment)
        {
            final TorrilixFragment torrilixFragment = (TorrilixFragment) shownFragment;
            torrilixFragment.onActivityResultFromMainScreen(requestCode, resultCode, data);
        }
    }
    
    final void clearBackStack()
    {
        // Only the back stack's entry list is cleared; the fragment currently shown stays as it
        // is.
        this.backStack.entries.clear();
    }
    
    public void helpUserResolveSystemStatus()
    {
        // Without access, the upgrade screen is the only target.
        if (LicenseManager.getInstance().getLicenseLevel() == LicenseLevel.NO_ACCESS)
        {
            this.torrilixFragmentManager.loadFragment(UpgradeScreenRegistry.getUpgradeScreen(), true);
        }
        else
        {
            // The security level counts as set only while the current system status is
            // TORRILIX_IS_DEFAULT, as in updateObservationButtonExtraText.
            final boolean securityLevelChecked = AppSettings.getInstance().isSecurityLevelEnabled()
                    && SystemStatusProvider.getCurrent() == SystemStatus.TORRILIX_IS_DEFAULT;
            // The registry is loaded before counting so the decision uses stored infections. Any
            // infection takes priority: xlarge devices open the antivirus screen, others the
            // infection list.
            InfectionRegistry.load();
            if (InfectionRegistry.getCount() > 0)
            {
                if (DeviceTypeChecker.isXlarge())
                {
                    this.torrilixFragmentManager.loadFragment(AntiVirusScreen.class, true);
                }
                else
                {
                    this.torrilixFragmentManager.loadFragment(InfectionListNonXlarge.class, true);
                }
            }
            else if (securityLevelChecked && AppSettings.getInstance().isObservationEnabled()
                    && AppSettings.getInstance().isObservationActive())
            {
                // With observation and security level in place, the antivirus screen opens only if
                // signatures are out of date; otherwise nothing is loaded.
                if (!AppSettings.getInstance().isAntiVirusUpToDate())
                {
                    this.torrilixFragmentManager.loadFragment(AntiVirusScreen.class, true);
                }
            }
            else
            {
                // Reached when protection settings are incomplete, sending the user to the
                // observation screen.
                this.torrilixFragmentManager.loadFragment(ObservationScreen.class, true);
            }
        }
    }

    public void showMainMenu()
    {
        this.torrilixFragmentManager.showMenu();
    }
    
    @Override
    public void onLicenseIsAboutToExpire()
    {
        // The expiry notice is deferred to the shared handler like the other listener callbacks.
        this.handler.post(new LicenseExpiryTask(this));
    }
    
    @Override
    protected void doOnSaveInstanceState(final Bundle outState)
    {
        // With no current fragment nothing is saved, so a recreated activity shows the root screen
        // instead.
        final ScreenFragmentBase currentFragment = this.torrilixFragmentManager.getCurrentFragment();
        if (currentFragment != null)
        {
            assert currentFragment instanceof TorrilixFragment;
            outState.putString(INSTANCE_STATE_KEY_CURRENT_FRAGMENT, currentFragment.getClass().getName());
        }
    }
    
    @Override
    public boolean activeOnlyAfterInitialUpdate()
    {
        // Answers InitialUpdateRequirement with a constant true, whatever the license or scan
        // state.
        return true;
    }
}
