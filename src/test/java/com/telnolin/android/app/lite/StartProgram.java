package com.telnolin.android.app.lite;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: mvn -B -q test -Dtest=StartProgram [-Dstart.acceptWizard=true]
 * creates the manifest's application, taps the launcher entry, runs the main looper until the
 * first screen shows and prints its texts and controls. With start.acceptWizard=true the user
 * accepts the setup wizard in the same run and the main screen is printed. In the normal test run
 * it only checks that a first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		ProgramUser.startServers();
		ProgramUser user = ProgramUser.tapLauncher();
		if (Boolean.getBoolean("start.acceptWizard")) {
			user.acceptWizard();
		}
		String screen = user.describe();
		if ("StartProgram".equals(System.getProperty("test"))) {
			System.out.println(screen);
		}
		assertNotNull(screen);
	}
}
