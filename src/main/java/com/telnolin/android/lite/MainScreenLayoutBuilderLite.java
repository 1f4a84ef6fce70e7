/*
 * Configures the Lite main screen for BasicMainScreen.LayoutBuilder. It maps each main-menu and
 * action-bar item id to the fragment class shown for it, names fixed layout and menu resources,
 * and refreshes button texts. On Android M and above, when the application has no URL filter for
 * those versions, the web filter entry is relabelled. Status extra text is added to buttons only
 * when a big-screen device is showing two columns.
 */
package com.telnolin.android.lite;

import android.content.Context;
import android.os.Build;

import com.telnolin.android.endconsumerappcomponents.TorrilixEndConsumerApplication;
import com.telnolin.android.endconsumerappcomponents.appblocking.AppBlockingScreen;
import com.telnolin.android.endconsumerappcomponents.common.AntiVirusScreen;
import com.telnolin.android.endconsumerappcomponents.common.MonitoringScreen;
import com.telnolin.android.endconsumerappcomponents.common.SettingsScreen;
import com.telnolin.android.endconsumerappcomponents.common.SystemSafetyStatusScreen;
import com.telnolin.android.endconsumerappcomponents.mainscreen.AntiVirusButtonText;
import com.telnolin.android.endconsumerappcomponents.mainscreen.PrivacyControlButtonText;
import com.telnolin.android.endconsumerappcomponents.mainscreen.SecurityAdvisorButtonText;
import com.telnolin.android.endconsumerappcomponents.mainscreen.TheftProtectionButtonText;
import com.telnolin.android.endconsumerappcomponents.mainscreen.WebFilterButtonText;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.PrivacyControlScreen;
import com.telnolin.android.endconsumerappcomponents.scanner.infections.InfectionListNonXlarge;
import com.telnolin.android.endconsumerappcomponents.securityadvisor.SecurityAdvisorScreen;
import com.telnolin.android.endconsumerappcomponents.webfiltering.WebFilterScreen;
import com.telnolin.android.guicomponents.BigScreenChecker;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.owntheftprotection.TheftProtectionScreen;

import java.util.HashMap;
import java.util.Map;

final class MainScreenLayoutBuilderLite extends BasicMainScreen.LayoutBuilder {

    MainScreenLayoutBuilderLite(BasicMainScreen mainScreen) {
        super(mainScreen);
    }

    @Override
    protected Map<Integer, Class<? extends TorrilixFragment>> doGetFragments() {
        // A new map is built on each call. Every id is put only once, so no entry overwrites
        // another.
        Map<Integer, Class<? extends TorrilixFragment>> sharedIds = new HashMap<Integer, Class<? extends TorrilixFragment>>();

        sharedIds.put(R.id.mainMenuAntiVirus, AntiVirusScreen.class);
        sharedIds.put(R.id.mainMenuInfectionList, InfectionListNonXlarge.class);
        sharedIds.put(R.id.mainMenuTheftProtection, TheftProtectionScreen.class);
        sharedIds.put(R.id.mainMenuPrivacyControl, PrivacyControlScreen.class);
        // The main-menu monitoring item opens AppBlockingScreen, while the monitoring-settings
        // action-bar item opens MonitoringScreen.
        sharedIds.put(R.id.mainMenuMonitoring, AppBlockingScreen.class);
        sharedIds.put(R.id.mainMenuSecurityAdvisor, SecurityAdvisorScreen.class);
        sharedIds.put(R.id.mainMenuWebFilter, WebFilterScreen.class);
        sharedIds.put(R.id.mainMenuSafetyStatus, SystemSafetyStatusScreen.class);

        // Action bar items
        sharedIds.put(R.id.actionbarMenuInfo, LiteInfoScreen.class);

        sharedIds.put(R.id.actionbarMenuLogs, LiteLogsScreen.class);

        sharedIds.put(R.id.actionbarMenuMonitoringSettings, MonitoringScreen.class);
        
        sharedIds.put(R.id.actionbarMenuSettings, SettingsScreen.class);

        return sharedIds;
    }

    @Override
    protected void doUpdateDynamicContent() {
        BasicMainScreen mainScreen = getMainScreen();
        // Example: on SDK 23 with hasUrlFilterForAndroid6AndAbove false, the web filter entry is
        // relabelled with url_checker. On SDK 22, or when the filter is available, the layout's
        // own label stays.
        if (!TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateLabel(mainScreen, R.id.mainMenuWebFilter, mainScreen.getString(R.string.url_checker));

        }

        // Extra texts are set only when the device has a big screen and is showing two columns; a
        // big screen in single-column mode returns here.
        if (!BigScreenChecker.deviceHasBigScreen(mainScreen) || !mainScreen.currentlyShowingTwoColumns())
            return;

        // This condition is the exact opposite of the relabel condition above, so a relabelled web
        // filter entry never gets web filter extra text. The four buttons below always get theirs
        // once this point is reached.
        if (TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            updateButtonExtraText(mainScreen, R.id.mainMenuWebFilter, WebFilterButtonText.get(mainScreen));
        }
        updateButtonExtraText(mainScreen, R.id.mainMenuAntiVirus, AntiVirusButtonText.get(mainScreen));
        updateButtonExtraText(mainScreen, R.id.mainMenuTheftProtection, TheftProtectionButtonText.get(mainScreen));
        updateButtonExtraText(mainScreen, R.id.mainMenuPrivacyControl, PrivacyControlButtonText.get(mainScreen));
        updateButtonExtraText(mainScreen, R.id.mainMenuSecurityAdvisor, SecurityAdvisorButtonText.get(mainScreen));
    }

    @Override
    protected int doGetMenuId() {
        return R.menu.menu_main_screen;
    }

    @Override
    protected int doGetLayoutId(Context context) {
        // The context is ignored; every device gets main_screen_all_features.
        return getLayoutIdNoCloud();
    }

    private static int getLayoutIdNoCloud() {
        return R.layout.main_screen_all_features;
    }

    @Override
    protected boolean doResolveSpecialMenuAction(int menuItemResId) {
        // Returning false reports that no menu item is handled here.
        return false;
    }
}
