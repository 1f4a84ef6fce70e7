package com.telnolin.android.endconsumerappcomponents.webfiltering;

import static org.junit.Assert.assertEquals;

import android.view.accessibility.AccessibilityEvent;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.endconsumerappcomponents.mainscreen.MainScreen;
import com.telnolin.android.malwaredetection.TorrilixAccessibilityService;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.WebFilteringMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The web-filter choice sets the filtering mode; the lite program has the filter of the versions
 * before Android 6 only, so from Android 6 on a listed page in a browser is not stopped (the main
 * screen offers the URL checker instead: UrlCheckerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class WebFilterTest {

	@Test
	public void theChoiceSetsTheFilterOfTheVersionsBeforeAndroid6() throws Exception {
		ProgramUser.startServers();
		ProgramUser user = ProgramUser.tapLauncher().acceptWizard();
		Device.waitUntil(() -> {
			user.waitForScreen();
			return TorrilixMalwareDetection.isReadyToScan();
		});

		// the stored choice (the screens show the switch below Android 6 only)
		MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(true);
		Device.waitUntil(() -> mode() == WebFilteringMode.MANUAL_BLOCKING_PRE_ANDROID_6);
		// the system runs the accessibility service once the user turns it on; a browser shows a listed page
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
		event.setPackageName("com.android.chrome");
		event.getText().add("https://malware.testing.vendor.example/");
		Robolectric.buildService(TorrilixAccessibilityService.class).create().get().onAccessibilityEvent(event);
		user.waitForScreen();
		assertEquals(MainScreen.class, user.screen().getClass());

		MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(false);
		Device.waitUntil(() -> mode() == WebFilteringMode.DISABLED);
	}

	private static WebFilteringMode mode() {
		try {
			Field mode = TorrilixMalwareDetection.class.getDeclaredField("webFilteringMode");
			mode.setAccessible(true);
			return (WebFilteringMode) mode.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
