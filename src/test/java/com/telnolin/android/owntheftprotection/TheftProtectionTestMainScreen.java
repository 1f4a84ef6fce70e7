package com.telnolin.android.owntheftprotection;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.MainScreenItem;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: a main screen with the program's main-screen layout that hosts the theft-protection
 * screens as the program's main screen does (the program's MainScreen is not in the build yet).
 */
public final class TheftProtectionTestMainScreen extends BasicMainScreen {

    /** Opens the main screen after setup and loads the given screen into it. */
    public static <T extends TorrilixFragment> T open(Class<T> screen) {
        EndConsumerGuiStorage.SETUP_COMPLETED.set(true);
        BasicMainScreen.init(new LayoutBuilderFactory() {
            @Override
            protected LayoutBuilder doCreateLayoutBuilder(BasicMainScreen mainScreen) {
                return new LayoutBuilder(mainScreen) {
                    @Override
                    protected int doGetLayoutId(Context context) {
                        return R.layout.main_screen_all_features;
                    }

                    @Override
                    protected int doGetMenuId() {
                        return R.menu.menu_main_screen;
                    }

                    @Override
                    protected boolean doResolveSpecialMenuAction(int menuItemId) {
                        return false;
                    }

                    @Override
                    protected Map<Integer, Class<? extends TorrilixFragment>> doGetFragments() {
                        return new HashMap<>();
                    }

                    @Override
                    protected void doUpdateDynamicContent() {
                    }
                };
            }
        }, null, TheftProtectionTestMainScreen.class);
        BasicMainScreen mainScreen = Robolectric.buildActivity(TheftProtectionTestMainScreen.class).setup().get();
        mainScreen.loadFragment(screen);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : mainScreen.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) {
                return screen.cast(fragment);
            }
        }
        throw new AssertionError(screen + " not shown");
    }

    @Override
    protected void registerListeners() {
    }

    @Override
    protected void unregisterListeners() {
    }

    @Override
    protected void showWarning() {
    }

    @Override
    protected void showNewsletter() {
    }

    @Override
    protected void doCreateStatusCircle() {
    }

    @Override
    protected void doUpdateStatusCircle() {
    }

    @Override
    protected void doStartStatusCircle() {
    }

    @Override
    protected void doPauseStatusCircle() {
    }

    @Override
    protected void handleDisabledButtonClicked(int buttonId) {
    }

    @Override
    protected MainScreenItem getMainScreenItemForDefaultFragment() {
        return null;
    }

    @Override
    protected void doUpdateDynamicContent() {
    }
}
