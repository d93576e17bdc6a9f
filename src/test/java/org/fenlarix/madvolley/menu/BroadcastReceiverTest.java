/*
 * Tests the main menu's bottom-line messages, which are fetched over HTTP from a local
 * MessageServer. Before each test a server is started that serves .properties files from a
 * temporary folder, and each test writes the files it needs with messages. The tests check which
 * message texts are shown in turn, how many requests reached the server and which paths they asked
 * for, and that nothing is fetched over a mobile connection.
 */
package org.fenlarix.madvolley.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import messageserver.MessageServer;
import org.fenlarix.madvolley.Play;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.MenuState;
import org.fenlarix.madvolley.core.EngineDriver;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so message files
	 * written by one test are never seen by the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The server's request log is how the tests count fetches and check the paths that were asked
	 * for.
	 */
	private MessageServer server;

	@Before
	public void startServer() throws IOException {
		server = Play.newsServer(folder.getRoot().toPath());
	}

	@After
	public void stop() {
		EngineDriver.stopAll();
		// The server is stopped after the engines, so that a fetch still running in a menu engine
		// does not outlive its server.
		server.stop();
	}

	private void messages(String name, String... lines) throws IOException {
		// Writes one key=value line per message, in ISO-8859-1, the same charset the server
		// declares when it sends the file back.
		Files.write(folder.getRoot().toPath().resolve(name + ".properties"), Arrays.asList(lines), StandardCharsets.ISO_8859_1);
	}

	/** The messages the bottom line shows over two turns of 150 updates. */
	private static Set<String> shown(Play play) {
		MenuState state = play.menu.state();
		Set<String> shown = new HashSet<>();
		play.menu.until(() -> state.menuBroadcast != null);
		// Element 1 of the broadcast entry is the text being shown. It is collected into a set, so
		// seeing the same text again adds nothing.
		shown.add(state.menuBroadcast[1]);
		// A limit of 160 updates leaves a margin over one 150-update turn for the next, different
		// message to show up.
		play.menu.until(160, () -> !shown.contains(state.menuBroadcast[1]));
		shown.add(state.menuBroadcast[1]);
		return shown;
	}

	@Test
	public void localizedMessagesTakeTurnsInTheMainMenuAndAreFetchedOnce() throws IOException {
		messages("broadcast_en", "a=First news", "b=Second news");
		messages("broadcast", "a=Base news");
		Play play = Play.menu();
		assertEquals(new HashSet<>(Arrays.asList("First news", "Second news")), shown(play));
		// Because a localized file exists, one request is enough and the base file is never asked
		// for.
		assertEquals(1, server.requests().size());
		assertTrue(server.requests().get(0), server.requests().get(0).startsWith("/madvolley/broadcast_en.php?v=1.0&m="));
		// the menu comes back holding its messages, and asks no more
		play.menu.stop();
		// The menu is restarted as if it had come back. The unchanged count after 20 ticks shows
		// that it keeps the messages it already has.
		play.menu = EngineDriver.start(play.menuActivity.findViewById(R.id.menu));
		play.menu.tick(20);
		assertEquals(1, server.requests().size());
	}

	@Test
	public void baseMessagesStandInForMissingLocalizedOnes() throws IOException {
		messages("broadcast", "a=Base news", "b=More base news");
		Play play = Play.menu();
		assertEquals(new HashSet<>(Arrays.asList("Base news", "More base news")), shown(play));
		// There is no broadcast_en file, so the first request gets a 404 and the second request
		// asks for the base file.
		assertEquals(2, server.requests().size());
		assertTrue(server.requests().get(1).startsWith("/madvolley/broadcast.php?v=1.0&m="));
	}

	@Test
	public void withoutWifiNothingIsFetched() throws IOException {
		messages("broadcast", "a=Base news");
		Context context = RuntimeEnvironment.getApplication();
		// The active network is made a connected mobile network, so the menu has no Wi-Fi.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
						NetworkInfo.State.CONNECTED));
		Play play = Play.menu();
		// 320 updates is more than two 150-update turns, so a fetched message would have been
		// shown by now.
		play.menu.tick(320);
		assertNull(play.menu.state().menuBroadcast);
		assertEquals(0, server.requests().size());
	}
}
