/*
 * Robolectric tests of MenuActivity: the splash giving way to the main menu, the back key
 * finishing the activity, the new-game galleries (drag, snap, tap, back step), and quick start.
 * Menus are driven through EngineDriver and Play and checked on the shared MenuState. A started
 * game is read through play.startedGame(). Restarting the engine on the menu view stands for the
 * menu's surface coming back after a game.
 */
package org.fenlarix.madvolley.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.Play;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.Menu;
import org.fenlarix.madvolley.beans.MenuItem;
import org.fenlarix.madvolley.beans.MenuState;
import org.fenlarix.madvolley.beans.Player;
import org.fenlarix.madvolley.core.EngineDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@After
	public void stopEngines() {
		EngineDriver.stopAll();
	}

	/**
	 * Returns the first item whose x position equals x exactly and whose indepenent flag is false.
	 * The exact float comparison works because the x values passed in are taken from the menu
	 * itself (0 or gallerySpacing). If no item matches, an AssertionError naming x fails the test.
	 */
	private static MenuItem itemAt(Menu menu, float x) {
		for (MenuItem item : menu.items) {
			if (item.position.x == x && !item.indepenent) {
				return item;
			}
		}
		throw new AssertionError("no item at " + x);
	}

	@Test
	public void splashGivesWayToMainMenuAndBackFinishes() {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		EngineDriver<MenuState> menu = EngineDriver.start(activity.findViewById(R.id.menu));
		assertEquals(Constants.LOGIC_MENU_SPLASH, menu.state().logic);
		menu.until(() -> menu.state().logic == Constants.LOGIC_MENU_RUNNING);
		StringBuilder offered = new StringBuilder();
		for (MenuItem item : menu.state().activeMenu.items) {
			// Items without captions, such as the settings icon, are listed by their command
			// number instead.
			offered.append(item.captions != null ? item.captions[0] : "command " + item.command).append('|');
		}
		assertEquals("Quick start|New game|Trophies|command " + Constants.MENU_COMMAND_SETTINGS + "|", offered.toString());
		activity.onBackPressed();
		menu.until(activity::isFinishing);
	}

	@Test
	public void newGameGalleriesScrollSnapStepBackAndStartTheChosenGame() {
		Play play = Play.menu();
		MenuState state = play.menu.state();
		play.tapCaption(R.string.newgame);
		play.menu.until(() -> state.activeMenu.style == Constants.MENU_STYLE_GALLERY);
		Menu levels = state.activeMenu;
		// a drag to the left scrolls on, and the gallery snaps to the next level
		play.menu.touch(MotionEvent.ACTION_DOWN, 0, 0);
		play.menu.touch(MotionEvent.ACTION_MOVE, -30, 0);
		play.menu.touch(MotionEvent.ACTION_MOVE, -60, 0);
		play.menu.touch(MotionEvent.ACTION_UP, -60, 0);
		play.menu.until(() -> levels.galleryTranslate == levels.gallerySpacing);
		// The level is read before the tap so that it can be compared with the game that is later
		// started.
		GameState level = (GameState) itemAt(levels, levels.gallerySpacing).userData;
		play.menu.tap(0, 0);
		play.menu.until(() -> state.activeMenu != levels);
		// Back must return to the same levels menu object, not a rebuilt one, which is why the
		// wait compares references.
		play.menuActivity.onBackPressed();
		play.menu.until(() -> state.activeMenu == levels);
		play.menu.tap(0, 0);
		play.menu.until(() -> state.activeMenu != levels);
		Player player = (Player) itemAt(state.activeMenu, 0).userData;
		play.menu.tap(0, 0);
		// Integer.equals returns false for items whose userData is null or of another type, so
		// only the bomb game-type item matches.
		play.tapItem(item -> Integer.valueOf(Constants.GAMETYPE_BOMB).equals(item.userData));

		GameState game = play.startedGame();
		assertEquals(level.name, game.name);
		assertEquals(Constants.GAMETYPE_BOMB, game.type);
		assertEquals(player.resource, game.player1.resource);
		assertNotEquals(game.player1.resource, game.player2.resource);
		// The menu stays in its launching state while the game runs.
		assertEquals(Constants.LOGIC_MENU_GAME_LAUNCHING, state.logic);
	}

	@Test
	public void quickStartPicksAGameAndTheMenuComesBackAfterIt() {
		Play play = Play.menu();
		play.tapCaption(R.string.quickstart);
		GameState game = play.startedGame();
		// The game type is picked at random, so only its range from best-of to bomb is checked.
		assertTrue(game.type >= Constants.GAMETYPE_BEST_OF && game.type <= Constants.GAMETYPE_BOMB);
		assertNotNull(game.layers);
		assertNotEquals(game.player1.resource, game.player2.resource);
		assertEquals(Constants.PLAYER_2, game.player2.id);
		// back from the game, the menu's surface comes again and the menu runs
		play.menu.stop();
		// After the restart the menu is running straight away and does not show the splash again.
		play.menu = EngineDriver.start(play.menuActivity.findViewById(R.id.menu));
		assertEquals(Constants.LOGIC_MENU_RUNNING, play.menu.state().logic);
	}
}
