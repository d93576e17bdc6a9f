package org.fenlarix.madvolley;

import java.io.IOException;
import java.nio.file.Paths;

import messageserver.MessageServer;
import org.fenlarix.madvolley.beans.MenuItem;
import org.fenlarix.madvolley.core.EngineDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as Android's host, doing Android's part and no more: brings up
 * the stand-in news server with the sample messages of stubs/messages and a wifi network, launches
 * MenuActivity, gives its view the surface callbacks, moves the clock past the splash and prints
 * what the main menu offers and the news it shows. The README's start command runs it; the test
 * run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws IOException {
		MessageServer server = Play.newsServer(Paths.get("stubs", "messages"));
		Play play = Play.menu();
		System.out.println(play.menuActivity.getString(R.string.applicationName) + " - main menu:");
		for (MenuItem item : play.menu.state().activeMenu.items) {
			// Items without captions print as empty lines, except the settings item, which is
			// named by its icon.
			System.out.println(item.captions != null ? "  " + item.captions[0]
					: item.command == Constants.MENU_COMMAND_SETTINGS ? "  [" + play.menuActivity.getString(R.string.settings) + " icon]" : "");
		}
		// The news comes from the server while the loop runs, so ticks go on until menuBroadcast
		// is set.
		play.menu.until(() -> play.menu.state().menuBroadcast != null);
		System.out.println("News: " + play.menu.state().menuBroadcast[1]);
		// This class has no @After, so the engines are stopped here, before the server.
		EngineDriver.stopAll();
		server.stop();
	}
}
