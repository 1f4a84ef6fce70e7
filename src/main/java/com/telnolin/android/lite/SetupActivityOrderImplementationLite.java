package com.telnolin.android.lite;

import android.os.Build;

import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.setup.SetupActivityList;
import com.telnolin.android.guicomponents.setup.SetupActivityOrderDynamicSkipCondition;
import com.telnolin.android.guicomponents.setup.SetupActivityOrderImplementation;

class SetupActivityOrderImplementationLite extends SetupActivityOrderImplementation {

    /**
     * The way of licensing chosen on the license screen or by an activation link. The Lite order
     * below is the same for every choice.
     */
    private enum UserLicenseChoice {
        NONE, TORRILIX, GOOGLE, TRIAL, LICENSE_RESTORED
    }

    private static UserLicenseChoice userLicenseChoice = UserLicenseChoice.NONE;

    /**
     * Set when the next visit of the license screen shall record Torrilix as the choice and move on
     * without showing the options.
     */
    private static boolean skipNextLicenseChoiceScreen = false;

    static void setUserHasChosenTorrilix() {
        userLicenseChoice = UserLicenseChoice.TORRILIX;
    }

    static void setUserHasChosenGoogle() {
        userLicenseChoice = UserLicenseChoice.GOOGLE;
    }

    static void setUserHasChosenTrial() {
        userLicenseChoice = UserLicenseChoice.TRIAL;
    }

    static void setLicenseWasRestored() {
        userLicenseChoice = UserLicenseChoice.LICENSE_RESTORED;
    }

    static void resetUserLicenseChoice() {
        userLicenseChoice = UserLicenseChoice.NONE;
    }

    static boolean getSkipNextLicenseChoiceScreen() {
        return skipNextLicenseChoiceScreen;
    }

    static void setSkipLicenseChoiceScreen(boolean skip) {
        skipNextLicenseChoiceScreen = skip;
    }

    /**
     * Reads the stored flag on every check, so the welcome screen is skipped once the first setup
     * has been completed.
     */
    private final SetupActivityOrderDynamicSkipCondition SKIP_IF_ORIGINAL_SETUP_COMPLETED = new SetupActivityOrderDynamicSkipCondition() {
        @Override
        protected boolean doIsMet() {
            return EndConsumerGuiStorage.SETUP_COMPLETED.get();
        }
    };

    @Override
    protected SetupActivityList doGetOrder() {
		SetupActivityList result = new SetupActivityList();
        result.add(LiteWizardWelcomeScreen.class, SKIP_IF_ORIGINAL_SETUP_COMPLETED);
        // The permission step is added only on M and later, which matches the runtime permission
        // model.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result.add(LiteWizardPermissionScreen.class);
        }
        return result;        
    }
}
