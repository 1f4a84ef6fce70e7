package com.telnolin.android.endconsumerappcomponents.webfiltering;

import static org.junit.Assert.assertEquals;

import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.WebFilteringMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * W1 through the program as it starts (ready for when EndConsumerAppFeatureController builds and
 * ProgramUser of issue 13 is in: rename to .java).
 */
@RunWith(RobolectricTestRunner.class)
public class WebFilterSwitchTest {

    private ProgramUser user;

    @Before
    public void setUp() throws Exception {
        final File database = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "android.vdb");
        try (FileOutputStream out = new FileOutputStream(database)) {
            out.write("TORRILIX-DB 3 2026-12-01\nU Test.Url malware.example/bad\n".getBytes(StandardCharsets.UTF_8));
        }
        user = ProgramUser.tapLauncher().acceptWizard();
    }

    @Test
    public void switchingTheFilterOnAndOffSetsTheMode() throws Exception {
        MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(true);
        user.waitForScreen();
        // the lite app has the filter of the versions before Android 6 only
        assertEquals(WebFilteringMode.MANUAL_BLOCKING_PRE_ANDROID_6, mode());

        MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(false);
        user.waitForScreen();
        assertEquals(WebFilteringMode.DISABLED, mode());
    }

    private static WebFilteringMode mode() throws Exception {
        final Field mode = TorrilixMalwareDetection.class.getDeclaredField("webFilteringMode");
        mode.setAccessible(true);
        return (WebFilteringMode) mode.get(null);
    }
}
