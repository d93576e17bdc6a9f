package org.fenlarix.madvolley;

import org.fenlarix.madvolley.beans.MenuItem;
import org.fenlarix.madvolley.core.EngineDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as Android's host, doing Android's part and no more: launches
 * MenuActivity, gives its view the surface callbacks, moves the clock past the splash and prints
 * what the main menu offers. The README's start command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Play play = Play.menu();
		System.out.println(play.menuActivity.getString(R.string.applicationName) + " - main menu:");
		for (MenuItem item : play.menu.state().activeMenu.items) {
			System.out.println(item.captions != null ? "  " + item.captions[0]
					: item.command == Constants.MENU_COMMAND_SETTINGS ? "  [" + play.menuActivity.getString(R.string.settings) + " icon]" : "");
		}
		EngineDriver.stopAll();
	}
}
