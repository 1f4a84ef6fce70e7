package com.telnolin.android.endconsumerappcomponents.webfiltering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.telnolin.android.commonappcomponents.MiscellaneousCompanySpecificUserInterfaceStrings;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionInitialization;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.UrlWarningScreenShower;
import com.telnolin.android.malwaredetection.InfectedWebPageBlockedEvent;
import com.telnolin.android.malwaredetection.InfectedWebPageFoundEvent;
import com.telnolin.android.malwaredetection.MalwareDetectionTestApplication;
import com.telnolin.android.malwaredetection.TorrilixAccessibilityService;
import com.telnolin.android.malwaredetection.TorrilixAccessibilityServiceListener;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.TorrilixWebFilteringListener;
import com.telnolin.android.malwaredetection.WebFilteringMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The web filter: pages that a browser shows, read by the accessibility service and matched against
 * the U lines of the signature database where the database update installs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MalwareDetectionTestApplication.class)
public class WebFilterTest {

    /** the web-filter events seen, over all tests (the listeners stay registered) */
    private static final List<String> EVENTS = new ArrayList<>();
    private static final TorrilixWebFilteringListener RECORDER = new TorrilixWebFilteringListener() {
        @Override
        public void onInfectedPageFound(InfectedWebPageFoundEvent event) {
            EVENTS.add("found " + event.getUrl());
        }

        @Override
        public void onInfectedPageBlocked(InfectedWebPageBlockedEvent event) {
            EVENTS.add("blocked");
        }

        @Override
        public void onInfectedPageBlockedByUser(InfectedWebPageFoundEvent event) {
            EVENTS.add("blocked by user " + event.getUrl());
        }

        @Override
        public void onInfectedPageIgnoredByUser(InfectedWebPageFoundEvent event) {
            EVENTS.add("ignored " + event.getUrl());
        }
    };

    private Application context;
    private ServiceController<TorrilixAccessibilityService> service;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        final File database = new File(context.getApplicationInfo().dataDir, "android.vdb");
        try (FileOutputStream out = new FileOutputStream(database)) {
            out.write(("TORRILIX-DB 3 2026-12-01\n"
                    + "S Test.Malware MALWARE 4142\n"
                    + "U Test.Url malware.example/bad\n").getBytes(StandardCharsets.UTF_8));
        }
        MalwareDetectionInitialization.init(context, null, null);
        MiscellaneousCompanySpecificUserInterfaceStrings.set(new MiscellaneousCompanySpecificUserInterfaceStrings());
        TorrilixMalwareDetection.registerWebFilteringListener(RECORDER);
        TorrilixMalwareDetection.setWebFilteringMode(WebFilteringMode.MANUAL_BLOCKING);
        service = Robolectric.buildService(TorrilixAccessibilityService.class).create();
        EVENTS.clear();
    }

    @After
    public void tearDown() {
        TorrilixMalwareDetection.setWebFilteringMode(WebFilteringMode.DISABLED);
        service.destroy();
    }

    @Test
    public void aListedPageInABrowserOpensTheWarningScreen() {
        UrlWarningScreenShower.init(context);

        browserShows("https://www.example.com/");
        assertNull(shadowOf(context).getNextStartedActivity());

        browserShows("https://Malware.Example/bad/page.html");
        final Intent warning = shadowOf(context).getNextStartedActivity();
        assertEquals(UrlWarningScreenTorrilixDatabase.class.getName(), warning.getComponent().getClassName());
        final UrlWarningScreen screen = Robolectric.buildActivity(UrlWarningScreenTorrilixDatabase.class, warning).setup().get();
        assertEquals("https://Malware.Example/bad/page.html", ((TextView) screen.findViewById(R.id.urlWarningUrl)).getText().toString());
        assertEquals(context.getString(R.string.url_warning_text), ((TextView) screen.findViewById(R.id.urlWarningText)).getText().toString());
    }

    @Test
    public void leavingTheWarnedPageGoesHomeAndStayingIsReported() {
        browserShows("http://malware.example/bad");
        final InfectedWebPageFoundEvent[] found = new InfectedWebPageFoundEvent[1];
        TorrilixMalwareDetection.registerWebFilteringListener(new TorrilixWebFilteringListener() {
            @Override
            public void onInfectedPageFound(InfectedWebPageFoundEvent event) {
                found[0] = event;
            }

            @Override
            public void onInfectedPageBlocked(InfectedWebPageBlockedEvent event) {
            }

            @Override
            public void onInfectedPageBlockedByUser(InfectedWebPageFoundEvent event) {
            }

            @Override
            public void onInfectedPageIgnoredByUser(InfectedWebPageFoundEvent event) {
            }
        });
        browserShows("http://malware.example/bad2");
        assertEquals("", found[0].getExtraData());
        shadowOf(context).clearNextStartedActivities();

        UrlWarningScreen.start(context, UrlWarningScreenTorrilixDatabase.class, found[0]);
        UrlWarningScreen screen = Robolectric.buildActivity(UrlWarningScreenTorrilixDatabase.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.urlWarningLeaveButton).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(context).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        UrlWarningScreen.start(context, UrlWarningScreenTorrilixDatabase.class, found[0]);
        screen = Robolectric.buildActivity(UrlWarningScreenTorrilixDatabase.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.urlWarningIgnoreButton).performClick();
        assertNull(shadowOf(context).getNextStartedActivity());

        assertEquals(List.of("found http://malware.example/bad", "found http://malware.example/bad2",
                "blocked by user http://malware.example/bad2", "blocked",
                "ignored http://malware.example/bad2"), EVENTS);
    }

    @Test
    public void theFilteringModeDecidesAndAShownPageIsReportedOnce() {
        TorrilixMalwareDetection.setWebFilteringMode(WebFilteringMode.DISABLED);
        browserShows("http://malware.example/bad/1");
        // the filter of the versions before Android 6 does not run here
        TorrilixMalwareDetection.setWebFilteringMode(WebFilteringMode.MANUAL_BLOCKING_PRE_ANDROID_6);
        browserShows("http://malware.example/bad/2");
        assertTrue(EVENTS.isEmpty());

        TorrilixMalwareDetection.setWebFilteringMode(WebFilteringMode.MANUAL_BLOCKING);
        browserShows("http://malware.example/bad/3");
        browserShows("http://malware.example/bad/3");
        // words of the page are no address
        browserShows("see malware.example/bad/4 here");
        assertEquals(List.of("found http://malware.example/bad/3"), EVENTS);
    }

    @Test
    public void theAccessibilityServiceIsEnabledInTheSettingsAndTellsWhenItConnects() throws Exception {
        final List<String> states = new ArrayList<>();
        final TorrilixAccessibilityServiceListener listener = new TorrilixAccessibilityServiceListener() {
            @Override
            public void onAccessibilityServiceConnected() {
                states.add("connected");
            }

            @Override
            public void onAccessibilityServiceUnbound() {
                states.add("unbound");
            }
        };
        TorrilixMalwareDetection.registerAccessibilityServiceListener(listener);
        try {
            assertFalse(TorrilixMalwareDetection.isTorrilixAccessibilityServiceEnabled());
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    "com.example.reader/.Reader:" + context.getPackageName() + "/" + TorrilixAccessibilityService.class.getName());
            assertTrue(TorrilixMalwareDetection.isTorrilixAccessibilityServiceEnabled());

            // as the system does once the user turned the service on
            final Method onServiceConnected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
            onServiceConnected.setAccessible(true);
            onServiceConnected.invoke(service.get());
            service.unbind();
            assertEquals(List.of("connected", "unbound"), states);
        } finally {
            TorrilixMalwareDetection.unregisterAccessibilityServiceListener(listener);
        }
    }

    /** the address bar of a browser changes to the text */
    private void browserShows(String text) {
        final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        event.setPackageName("com.android.chrome");
        event.getText().add(text);
        service.get().onAccessibilityEvent(event);
    }
}
