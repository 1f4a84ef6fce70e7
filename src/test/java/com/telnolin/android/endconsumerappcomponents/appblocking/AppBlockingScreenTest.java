package com.telnolin.android.endconsumerappcomponents.appblocking;

import static com.telnolin.android.appblocking.AppBlockingTestPhone.GAME;
import static com.telnolin.android.appblocking.AppBlockingTestPhone.initializeAppBlocker;
import static com.telnolin.android.appblocking.AppBlockingTestPhone.launch;
import static com.telnolin.android.appblocking.AppBlockingTestPhone.nextStartedBlockScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telnolin.android.appblocking.AppBlockingAndUssdTestApplication;
import com.telnolin.android.appblocking.AppBlockingTestPhone;
import com.telnolin.android.appblocking.TorrilixAppBlocker;
import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.owntheftprotection.TheftProtectionTestMainScreen;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

/**
 * B1: setting up app blocking on its screen, shown in a main screen as the program shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBlockingAndUssdTestApplication.class)
public class AppBlockingScreenTest {

    private static final String PASSWORD = "Blocking1";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppBlockingTestPhone.setUp();
        initializeAppBlocker();
    }

    @After
    public void tearDown() {
        TorrilixAppBlocker.stop();
    }

    @Test
    public void settingUpBlockingWithAPasswordStartsIt() {
        View view = TheftProtectionTestMainScreen.open(AppBlockingScreen.class).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.initialSetupContainer).getVisibility());
        Button enable = view.findViewById(R.id.setAppBlockingPassword);
        assertEquals(app.getString(R.string.enable_app_block), enable.getText().toString());

        enterPassword(view);
        enable.performClick();

        assertTrue(TorrilixAppBlockerPassword.isPasswordCorrect(PASSWORD, app));
        assertTrue(TorrilixDeviceLockerPassword.equalsSavedPassword(app, PASSWORD));
        assertEquals(View.GONE, view.findViewById(R.id.initialSetupContainer).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.apps_for_blocking).getVisibility());
        TorrilixAppBlocker.setAppsToBeBlocked(Collections.singletonList(GAME));
        launch(GAME);
        nextStartedBlockScreen();
    }

    @Test
    public void settingUpBlockingWithPermissionsMissingAsksForThemFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        View view = TheftProtectionTestMainScreen.open(AppBlockingScreen.class).getView();
        Button enable = view.findViewById(R.id.setAppBlockingPassword);
        assertEquals(app.getString(R.string.grant_permissions), enable.getText().toString());

        enterPassword(view);
        enable.performClick();

        assertFalse(TorrilixAppBlockerPassword.isPasswordSet(app));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.display_over_apps_perm),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static void enterPassword(View view) {
        ((EditText) view.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        ((EditText) view.findViewById(R.id.editTextPassword2)).setText(PASSWORD);
    }
}
