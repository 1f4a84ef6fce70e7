package com.telnolin.android.lite;

import android.os.Build;

import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.setup.SetupActivityList;
import com.telnolin.android.guicomponents.setup.SetupActivityOrderDynamicSkipCondition;
import com.telnolin.android.guicomponents.setup.SetupActivityOrderImplementation;

class SetupActivityOrderImplementationLite extends SetupActivityOrderImplementation {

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
