/*
 * Robolectric tests that drive GameActivity the way a player would, through Play and EngineDriver.
 * They cover the controls at kickoff, serving and scoring, pausing by menu key, options,
 * screen-off and surface loss, recreation, the finish screen's buttons, and music and sound
 * effects. Each test keeps one GameState reference and polls it with until, because the engine's
 * loop thread changes that object in place. Touch coordinates are world units: negative x is
 * player 1's half and positive x is the right half. A smaller y is higher, so y below ground means
 * airborne.
 */
package org.fenlarix.madvolley.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.Play;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.EngineDriver;
import org.fenlarix.madvolley.menu.MenuSound;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@After
	public void stopEngines() {
		// Every engine that a test started is still listed in EngineDriver. Destroying their
		// surfaces here keeps loop threads from running into the next test.
		EngineDriver.stopAll();
	}

	@Test
	public void introKickoffAndEveryControl() {
		// Play.game first turns the tutorial preference off, then picks the first level, character
		// and this game type through the menu.
		Play play = Play.game(Constants.GAMETYPE_BEST_OF);
		GameState s = play.state();
		EngineDriver<GameState> game = play.game;
		assertEquals(Constants.LOGIC_GAME_INTRO, s.logic);
		// The tap at the origin ends the intro. tap also ticks twice so the update consumes it.
		game.tap(0, 0);
		game.until(() -> s.logic == Constants.LOGIC_GAME_KICKOFF);

		// the left half moves the player, away from the ball that hangs for its serve
		game.touch(MotionEvent.ACTION_DOWN, -150, 50);
		// Holding a touch down on the left half walks player 1 away from the ball. This way none
		// of the jumps below can serve.
		game.until(() -> s.player1.position.x < -130);
		// an upward drag there jumps, and so do the right half, ENTER, DPAD_CENTER and the trackball
		assertJumps(play, () -> {
			game.touch(MotionEvent.ACTION_MOVE, -150, 50);
			game.touch(MotionEvent.ACTION_MOVE, -150, 30);
		});
		assertJumps(play, play::jump);
		assertJumps(play, () -> game.view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertJumps(play, () -> game.view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertJumps(play, () -> game.view.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		// After five jumps far from the ball, the kickoff is still waiting for its serve.
		assertEquals("no serve while away from the ball", Constants.LOGIC_GAME_KICKOFF, s.logic);
	}

	private static void assertJumps(Play play, Runnable input) {
		GameState s = play.state();
		// Each input is tried from a standing start: on the ground with no vertical speed.
		// Otherwise a jump still under way would pass the check below.
		play.game.until(() -> s.player1.position.y >= s.ground && s.player1.velocity.y == 0);
		input.run();
		// The player must rise more than 20 units above ground within 50 ticks.
		play.game.until(50, () -> s.player1.position.y < s.ground - 20);
	}

	@Test
	public void servedRallyEndsInAPointAndTheAiServesNext() {
		Play play = Play.game(Constants.GAMETYPE_BEST_OF);
		GameState s = play.state();
		// playUntil taps through the intro and jumps at player 1's kickoff, which gives player 1
		// the serve.
		play.playUntil(1000, () -> s.logic == Constants.LOGIC_GAME_RUNNING);
		assertEquals("player 1 served", Constants.PLAYER_1, s.lastContact);
		play.game.until(3000, () -> s.player1.score + s.player2.score == 1);
		play.game.until(() -> s.logic == Constants.LOGIC_GAME_KICKOFF);
		// Whichever side took the first point, the second kickoff is player 2's, with the ball at
		// its start point.
		assertEquals(1, s.turn);
		assertEquals(s.ballForPlayer2Start.x, s.ball.position.x, 0.01f);
		// the AI walks under the ball and serves
		play.game.until(() -> s.logic == Constants.LOGIC_GAME_RUNNING);
		assertEquals(Constants.PLAYER_2, s.lastContact);
	}

	@Test
	public void pauseByMenuKeyOptionsScreenOffAndSurfaceLossThenReset() {
		Play play = Play.game(Constants.GAMETYPE_TIME);
		GameState s = play.state();
		GameActivity activity = play.activity;
		play.playUntil(1000, () -> s.logic == Constants.LOGIC_GAME_RUNNING);

		// The menu key reaches the view as the menu option, which toggles pause. The second press
		// below resumes.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		play.game.until(() -> s.paused);
		long time = s.time;
		// 30 ticks of 40 ms move the clock 1.2 s, while the game time stays put.
		play.game.tick(30);
		assertEquals("the clock stands while paused", time, s.time);
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		play.game.until(() -> !s.paused);

		RoboMenu options = new RoboMenu(activity);
		activity.onCreateOptionsMenu(options);
		assertEquals(activity.getString(R.string.pause), options.findItem(Constants.OPTION_PAUSE).getTitle());
		assertEquals(activity.getString(R.string.resume), options.findItem(Constants.OPTION_RESUME).getTitle());
		assertEquals(activity.getString(R.string.reset), options.findItem(Constants.OPTION_RESET).getTitle());
		// The debug entry's presence must match the build's debuggable flag, in either direction.
		boolean debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		assertEquals("debug only in a debuggable build", debuggable, options.findItem(Constants.OPTION_DEBUG) != null);
		shadowOf(activity).clickMenuItem(Constants.OPTION_PAUSE);
		play.game.until(() -> s.paused);
		shadowOf(activity).clickMenuItem(Constants.OPTION_RESUME);
		play.game.until(() -> !s.paused);

		// The screen-off broadcast pauses the game through a receiver the view registers.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		play.game.until(() -> s.paused);
		shadowOf(activity).clickMenuItem(Constants.OPTION_RESUME);
		play.game.until(() -> !s.paused);

		// Destroying the surface pauses the game. Starting a new driver on the same view then
		// resumes the game logic where it stood.
		play.game.stop();
		assertTrue("the game pauses when its surface goes", s.paused);
		int logic = s.logic;
		play.game = EngineDriver.start(activity.findViewById(R.id.game));
		assertEquals("a started engine keeps a running game", logic, s.logic);
		shadowOf(activity).clickMenuItem(Constants.OPTION_RESET);
		// Reset goes back to the intro, with the time game's clock at 60 s again.
		play.game.until(() -> s.logic == Constants.LOGIC_GAME_INTRO && s.time == 60000L);
	}

	@Test
	public void recreatedActivityGoesOnWhereItWas() {
		Play play = Play.game(Constants.GAMETYPE_BEST_OF);
		GameState s = play.state();
		play.playUntil(3000, () -> s.player1.score + s.player2.score == 1);
		int score1 = s.player1.score;
		// The surface is destroyed before recreation, so the saved state is paused.
		play.game.stop();
		int screenOffReceivers = screenOffReceivers();
		play.controller.recreate();
		GameActivity recreated = play.controller.get();
		assertNotEquals(play.activity, recreated);
		// After recreation the count of screen-off receivers is the same as before. The old view's
		// receiver does not pile up on top of the new one.
		assertEquals("the old view's screen-off receiver is gone", screenOffReceivers, screenOffReceivers());
		EngineDriver<GameState> game = EngineDriver.start(recreated.findViewById(R.id.game));
		GameState restored = game.state();
		assertEquals(score1, restored.player1.score);
		assertEquals(1, restored.player1.score + restored.player2.score);
		assertTrue(restored.paused);
		// The restored game is paused past its intro. The menu key resumes it straight into the
		// next kickoff.
		assertFalse(restored.logic == Constants.LOGIC_GAME_INTRO);
		recreated.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		game.until(() -> !restored.paused && restored.logic == Constants.LOGIC_GAME_KICKOFF);
	}

	private static int screenOffReceivers() {
		// Counts the receivers the application holds for ACTION_SCREEN_OFF.
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size();
	}

	@Test
	public void finishScreenSharesPlaysAgainAndLeaves() {
		Play play = Play.game(Constants.GAMETYPE_BEST_OF);
		GameState s = play.state();
		play.winGame();
		assertEquals(Constants.PLAYER_1, s.won);
		// Each tap dismisses part of the trophy display until showTrophy reaches 0.
		while (s.showTrophy > 0) {
			play.game.tap(0, 0);
		}
		// The upper-right button shares. The text names the game type and level and gives the 3–0
		// set score that winGame produces.
		play.game.tap(80, -65);
		Intent chooser = EngineDriver.startedIntent(play.activity, play.game);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(play.activity.getString(R.string.shareMessage, "Best of 5", "Easy", 3, 0),
				send.getStringExtra(Intent.EXTRA_TEXT));

		// The lower-right button plays again: back to the intro with sets at 0 and no winner.
		play.game.tap(80, 65);
		play.game.until(() -> s.logic == Constants.LOGIC_GAME_INTRO && s.player1.matches == 0 && s.won == -1);
		play.winGame();
		// The second win of the same trophy shows no trophy screen.
		assertEquals("no trophy is won twice", 0, s.showTrophy);
		// The lower-left button leaves and finishes the activity.
		play.game.tap(-80, 65);
		play.game.until(play.activity::isFinishing);
	}

	@Test
	public void musicAndSoundEffectsFollowTheGame() {
		// Every media source reports 1000 ms of length and no preparation delay, so the shadow
		// players can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The menu is opened directly rather than through Play.game, so the tutorial preference is
		// set here by hand.
		Play.prefs().edit().putBoolean(Constants.PREFERENCE_TUTORIAL, false).commit();
		Play play = Play.menu();
		MediaPlayer menuSong = EngineDriver.field(play.menu.component(MenuSound.class), "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(menuSong).getState());
		play.tapCaption(R.string.quickstart).startGame();
		// Starting the game stops the menu's driver. The menu's surface goes, and its player must
		// be released with it.
		assertEquals("the menu's player is released as its surface goes", ShadowMediaPlayer.State.END, shadowOf(menuSong).getState());

		GameSound sound = play.game.component(GameSound.class);
		MediaPlayer intro = EngineDriver.field(sound, "mediaPlayer");
		SoundPool pool = EngineDriver.field(sound, "soundPool");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(intro).getState());
		GameState s = play.state();
		play.playUntil(3000, () -> s.player1.score + s.player2.score == 1);
		assertEquals("the intro's music stops at kickoff", ShadowMediaPlayer.State.STOPPED, shadowOf(intro).getState());
		play.pause();
		// By the first point, each of these four effects must have been played through the pool.
		for (int effect : new int[] { R.raw.whistle, R.raw.jump2, R.raw.cheerapp2, R.raw.dingdong2 }) {
			assertTrue(play.activity.getResources().getResourceEntryName(effect),
					shadowOf(pool).wasResourcePlayed(effect));
		}
		// Once the game's surface is destroyed, its player is released as well.
		play.game.stop();
		assertEquals("leaving the game releases its player", ShadowMediaPlayer.State.END, shadowOf(intro).getState());
	}
}
