/*
 * Tests trophies end to end. A won game awards trophies and shows each one before the win screen;
 * the trophies gallery can toggle to the won trophies only; and TrophyService applies its rules
 * for streaks and materials. Materials and streaks live in shared preferences, under keys such as
 * trophy.winning.1.1 and those built by StatsKeys. The tests seed these values and read them back
 * directly. result builds a finished GameState without any play, and awarded passes it to
 * updateTrophies and returns the captions of the trophies it awards, joined with "|".
 */
package org.fenlarix.madvolley.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.util.TreeSet;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.Play;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.MenuItem;
import org.fenlarix.madvolley.beans.MenuState;
import org.fenlarix.madvolley.beans.Trophy;
import org.fenlarix.madvolley.core.EngineDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrophyTest {

	/**
	 * The number of gallery items while no trophy is won. Once one is won, a toggle item is added,
	 * making TROPHIES + 1.
	 */
	private static final int TROPHIES = 20;

	@After
	public void stopEngines() {
		EngineDriver.stopAll();
	}

	@Test
	public void wonGameAwardsTrophiesAndShowsEachBeforeTheWinScreen() {
		Play play = Play.game(Constants.GAMETYPE_BEST_OF);
		GameState s = play.state();
		play.winGame();
		assertEquals(2, s.trophies.length);
		// showTrophy counts how many trophies are still to be shown, and it goes down by one with
		// each tap.
		assertEquals(2, s.showTrophy);
		assertEquals(play.activity.getString(R.string.trophy_winning_1_1), s.trophies[0].captions[0]);
		assertEquals(play.activity.getString(R.string.trophy_whitewash_1), s.trophies[1].captions[0]);
		assertNotNull(s.trophies[0].drawableBelt);
		assertEquals(Constants.TROPHY_MATERIAL_BRONZE, Play.prefs().getInt("trophy.winning.1.1", 0));
		assertEquals(Constants.TROPHY_MATERIAL_BRONZE, Play.prefs().getInt("trophy.whitewash.1", 0));
		// each tap shows the next trophy, then the win screen with its buttons
		play.game.tap(80, 65);
		assertEquals(1, s.showTrophy);
		play.game.tap(80, 65);
		assertEquals(0, s.showTrophy);
		assertEquals(Constants.LOGIC_GAME_FINISHED, s.logic);
		// With no trophy left to show, the third tap at the same spot lands on a win-screen
		// button, and the game starts over at its intro.
		play.game.tap(80, 65);
		play.game.until(() -> s.logic == Constants.LOGIC_GAME_INTRO);
	}

	@Test
	public void menuGalleriesShowEveryTrophyAndToggleToTheWonOnes() {
		Play play = Play.menu();
		play.tapCaption(R.string.trophies);
		MenuState state = play.menu.state();
		play.menu.until(() -> state.activeMenu.style == Constants.MENU_STYLE_GALLERY);
		assertEquals("no toggle before a trophy is won", TROPHIES, state.activeMenu.items.length);
		assertEquals("First win: Best of 5: Bronze: 0/1, Silver: 0/1, Gold: 0/1|", shown(state, "First win: Best of 5"));
		// The activity is finished and its engine stopped, so the next Play.menu() builds the menu
		// again from the preferences seeded below.
		play.menuActivity.finish();
		play.menu.stop();

		// These values are seeded before the menu is built: gold for one first-win trophy, bronze
		// for a whitewash trophy, and a medium whitewash streak of 2.
		Play.prefs().edit().putInt("trophy.winning.1.1", Constants.TROPHY_MATERIAL_GOLD)
				.putInt("trophy.whitewash.3", Constants.TROPHY_MATERIAL_BRONZE)
				.putInt(StatsKeys.getWhitewashStreakKey(Constants.DIFFICULTY_MEDIUM), 2).commit();
		play = Play.menu();
		play.tapCaption(R.string.trophies);
		MenuState again = play.menu.state();
		play.menu.until(() -> again.activeMenu.style == Constants.MENU_STYLE_GALLERY);
		assertEquals(TROPHIES + 1, again.activeMenu.items.length);
		play.tapItem(item -> item.command == Constants.MENU_COMMAND_SWITCH_TROPHY_VIEW);
		// The won-only view holds three items, and the two captioned trophies in it are the ones
		// checked below.
		play.menu.until(() -> again.activeMenu.items.length == 3);
		assertEquals(play.menuActivity.getString(R.string.trophiesWon), again.activeMenu.caption);
		// With bronze won and a streak of 2, the whitewash trophy shows its progress towards
		// silver as 2/3. The gold first-win trophy reads as finished.
		assertEquals("3 whitewashes in a row: no set (Best of 5) or point lost: Silver: 2/3, Gold: 0/3|First win: Best of 5: Finished|", shown(again, ""));
		play.tapItem(item -> item.command == Constants.MENU_COMMAND_SWITCH_TROPHY_VIEW);
		play.menu.until(() -> again.activeMenu.items.length == TROPHIES + 1);
		play.menuActivity.onBackPressed();
		// Back leaves the gallery for the main menu, which has four items.
		play.menu.until(() -> again.activeMenu.items.length == 4);
	}

	/** The captions of the gallery's trophies whose name starts so, in name order. */
	private static String shown(MenuState state, String name) {
		// A TreeSet sorts the captions and drops duplicates, so the result does not depend on
		// gallery order.
		TreeSet<String> shown = new TreeSet<>();
		for (MenuItem item : state.activeMenu.items) {
			if (item.captions != null && item.captions[0].startsWith(name)) {
				shown.add(item.captions[0] + ": " + item.captions[1]);
			}
		}
		// The trailing "|" means that no match at all returns just "|".
		return String.join("|", shown) + "|";
	}

	// ----- streaks and materials

	private static GameState result(int type, int difficulty, int score1, int score2) {
		GameState state = new GameState();
		state.type = type;
		state.difficulty = difficulty;
		// Best-of games are decided by sets won, held in matches; all other game types use score.
		if (type == Constants.GAMETYPE_BEST_OF) {
			state.player1.matches = score1;
			state.player2.matches = score2;
		} else {
			state.player1.score = score1;
			state.player2.score = score2;
		}
		return state;
	}

	private static String awarded(TrophyService service, GameState state) {
		StringBuilder names = new StringBuilder();
		// Only the trophies that updateTrophies returns for this result are listed, so a result
		// that awards nothing gives "".
		for (Trophy trophy : service.updateTrophies(RuntimeEnvironment.getApplication(), state)) {
			names.append(trophy.captions[0]).append('|');
		}
		return names.toString();
	}

	@Test
	public void streaksRiseWithWinsAndEndWithLossesAndDraws() {
		Context context = RuntimeEnvironment.getApplication();
		TrophyService service = new TrophyService();
		// The service loads the stored trophies before any update, so materials seeded earlier are
		// taken into account.
		service.load(context);
		String winningKey = StatsKeys.getWinningStreakKey(Constants.DIFFICULTY_EASY, Constants.GAMETYPE_TIME);
		String whitewashKey = StatsKeys.getWhitewashStreakKey(Constants.DIFFICULTY_EASY);
		assertEquals("First win: Against the clock|", awarded(service, result(Constants.GAMETYPE_TIME, 1, 3, 1)));
		// A second win awards nothing new and raises the winning streak to 2. The opponent scored,
		// so the whitewash streak is 0.
		assertEquals("", awarded(service, result(Constants.GAMETYPE_TIME, 1, 4, 2)));
		assertEquals(2, Play.prefs().getInt(winningKey, -1));
		assertEquals(0, Play.prefs().getInt(whitewashKey, -1));
		assertEquals("3 wins in a row: Against the clock|", awarded(service, result(Constants.GAMETYPE_TIME, 1, 2, 1)));
		// a draw breaks the winning streak, but the opponent without a point makes a whitewash
		assertEquals("Whitewash: a game with no set (Best of 5) or point lost|", awarded(service, result(Constants.GAMETYPE_TIME, 1, 0, 0)));
		assertEquals(0, Play.prefs().getInt(winningKey, -1));
		// A loss with the opponent scoring brings the whitewash streak back to 0.
		awarded(service, result(Constants.GAMETYPE_TIME, 1, 1, 3));
		assertEquals(0, Play.prefs().getInt(whitewashKey, -1));
		// best of 5 counts sets
		assertEquals("First win: Best of 5|", awarded(service, result(Constants.GAMETYPE_BEST_OF, 1, 3, 0)));
		// In best of 5, the 3:0 result counts as a whitewash because no set was lost, so the
		// streak starts again at 1.
		assertEquals(1, Play.prefs().getInt(whitewashKey, -1));
	}

	@Test
	public void materialRisesWithDifficultyOnlyAndOnlyForItsGameType() {
		Context context = RuntimeEnvironment.getApplication();
		// Silver is stored before load, so the service starts from that material.
		Play.prefs().edit().putInt("trophy.winning.1.3", Constants.TROPHY_MATERIAL_SILVER).commit();
		TrophyService service = new TrophyService();
		service.load(context);
		// an easy win keeps silver; a bomb win leaves the trophies of other game types alone
		assertEquals("Whitewash: a game with no set (Best of 5) or point lost|", awarded(service, result(Constants.GAMETYPE_BOMB, 1, 10, 0)));
		assertEquals(Constants.TROPHY_MATERIAL_SILVER, Play.prefs().getInt("trophy.winning.1.3", 0));
		assertEquals(0, Play.prefs().getInt("trophy.winning.1.1", 0));
		// a hard win turns it gold
		assertEquals("First win: Bomb|", awarded(service, result(Constants.GAMETYPE_BOMB, 3, 10, 4)));
		assertEquals(Constants.TROPHY_MATERIAL_GOLD, Play.prefs().getInt("trophy.winning.1.3", 0));
	}
}
