/*
 * Tests the three game types two ways. First, whole games are played through the app by Play until
 * the finish screen, with the result checked. Second, each rule class is called directly on a
 * GameEngine that holds a fresh GameState but has no surface and no loop thread. Those rule tests
 * set state fields by hand, call one hook such as onBallHitsGround, update or onNextRound, then
 * read scores, logic and the events queued. In landing, a negative x puts the ball on player 1's
 * side and a positive x on player 2's.
 */
package org.fenlarix.madvolley.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.Play;
import org.fenlarix.madvolley.beans.Event;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.EngineDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTypeTest {

	@After
	public void stopEngines() {
		// Only the played-through tests start engines. Stopping them keeps loop threads from
		// reaching the next test.
		EngineDriver.stopAll();
	}

	// ----- each game type played through the app to its finish screen

	@Test
	public void bestOf5EndsWhenASideWinsThreeSets() {
		Play play = Play.game(Constants.GAMETYPE_BEST_OF);
		GameState s = play.state();
		play.playUntil(8000, () -> s.logic == Constants.LOGIC_GAME_FINISHED);
		// Whoever has three sets is the winner. The loser must have fewer, and s.won must agree.
		int winner = s.player1.matches == 3 ? Constants.PLAYER_1 : Constants.PLAYER_2;
		assertEquals(3, winner == Constants.PLAYER_1 ? s.player1.matches : s.player2.matches);
		assertTrue((winner == Constants.PLAYER_1 ? s.player2.matches : s.player1.matches) < 3);
		assertEquals(winner, s.won);
	}

	@Test
	public void timeGameEndsWhenTheClockHasRunDown() {
		Play play = Play.game(Constants.GAMETYPE_TIME);
		GameState s = play.state();
		// After the intro the clock still reads 60 s: it only runs once play is running.
		play.game.tap(0, 0);
		assertEquals(60000L, s.time);
		play.playUntil(8000, () -> s.logic == Constants.LOGIC_GAME_FINISHED);
		assertTrue(s.time <= 0);
		// The finish is only reached with a lead, because a tie at zero plays on (see
		// timeRunsOutOnlyOnADifferentScore).
		assertTrue(s.player1.score != s.player2.score);
		assertEquals(s.player1.score > s.player2.score ? Constants.PLAYER_1 : Constants.PLAYER_2, s.won);
	}

	@Test
	public void bombGameEndsAtTenPointsAndExplosionsVibrate() {
		Play play = Play.game(Constants.GAMETYPE_BOMB);
		GameState s = play.state();
		play.playUntil(1000, () -> s.logic == Constants.LOGIC_GAME_RUNNING);
		assertEquals(Constants.BALL_TYPE_BOMB, s.ball.type);
		// a side touching the bomb too often also loses a point, without an explosion
		Vibrator vibrator = (Vibrator) play.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A 250 ms vibration marks an explosion. There may be up to 6000 ticks of rallies before
		// one happens.
		play.playUntil(6000, () -> shadowOf(vibrator).getMilliseconds() == 250L);
		assertTrue(s.player1.score + s.player2.score >= 1);
		play.playUntil(15000, () -> s.logic == Constants.LOGIC_GAME_FINISHED);
		// Exactly one side reaches 10, and that side is the winner.
		assertEquals(10, Math.max(s.player1.score, s.player2.score));
		assertEquals(s.player1.score == 10 ? Constants.PLAYER_1 : Constants.PLAYER_2, s.won);
	}

	@Test
	public void pauseHoldsTheNextRoundBack() {
		Play play = Play.game(Constants.GAMETYPE_BEST_OF);
		GameState s = play.state();
		play.playUntil(1000, () -> s.logic == Constants.LOGIC_GAME_RUNNING);
		play.game.until(3000, () -> s.logic == Constants.LOGIC_GAME_POST);
		play.pause();
		// 100 ticks while paused in the post-point phase must not start the next round.
		play.game.tick(100);
		assertEquals(Constants.LOGIC_GAME_POST, s.logic);
		play.game.view.optionSelected(Constants.OPTION_RESUME);
		// After resuming, the next kickoff comes within 100 ticks.
		play.game.until(100, () -> s.logic == Constants.LOGIC_GAME_KICKOFF);
	}

	// ----- the rules, on an engine that is not started

	private static GameEngine engine() {
		// No surface is ever given, so no loop runs. Each hook runs once, on the test thread, when
		// the test calls it.
		GameEngine engine = new GameEngine();
		engine.setState(new GameState());
		return engine;
	}

	private static boolean queued(GameEngine engine, int event) {
		// The events list may contain null slots, which are skipped.
		for (Event e : engine.getState().events) {
			if (e != null && e.id == event) {
				return true;
			}
		}
		return false;
	}

	private static GameState landing(GameEngine engine, GameTypeLogic logic, int lastContact, float x) {
		GameState s = engine.getState();
		// The logic is set back to running on every call, so each landing scores even after an
		// earlier one moved it to post.
		s.logic = Constants.LOGIC_GAME_RUNNING;
		s.lastContact = lastContact;
		s.ball.position.set(x, 55);
		logic.onBallHitsGround(engine);
		return s;
	}

	@Test
	public void bestOf5PointsSetsAndMatch() {
		GameEngine engine = engine();
		GameTypeLogicBestOf5 logic = new GameTypeLogicBestOf5();
		logic.onReset(engine);
		// over the net scores for the toucher, on the toucher's own side for the other player
		assertEquals(1, landing(engine, logic, Constants.PLAYER_1, 40).player1.score);
		assertEquals(1, landing(engine, logic, Constants.PLAYER_1, -40).player2.score);
		assertEquals(2, landing(engine, logic, Constants.PLAYER_2, -40).player2.score);
		GameState s = landing(engine, logic, Constants.PLAYER_2, 40);
		assertEquals(2, s.player1.score);
		// A point moves to the post phase and queues the next round.
		assertEquals(Constants.LOGIC_GAME_POST, s.logic);
		assertTrue(queued(engine, Constants.EVENT_INGAME_NEXT_ROUND));
		// the third point wins the set and the points start again
		landing(engine, logic, Constants.PLAYER_1, 40);
		assertEquals(1, s.player1.matches);
		assertEquals(0, s.player1.score + s.player2.score);
		// With two sets and two points, one more point takes the third set and the match.
		s.player1.matches = 2;
		s.player1.score = 2;
		landing(engine, logic, Constants.PLAYER_1, 40);
		assertEquals(3, s.player1.matches);
		assertEquals(Constants.PLAYER_1, s.won);
		assertTrue(queued(engine, Constants.EVENT_INGAME_FINISHED));
		// the ball touching the ground again in the same rally scores nothing
		assertEquals(Constants.LOGIC_GAME_POST, s.logic);
		logic.onBallHitsGround(engine);
		assertEquals(3, s.player1.matches);
		assertEquals(0, s.player1.score + s.player2.score);
	}

	@Test
	public void bestOf5MatchballAndTooManyContacts() {
		GameEngine engine = engine();
		GameTypeLogicBestOf5 logic = new GameTypeLogicBestOf5();
		GameState s = engine.getState();
		logic.onReset(engine);
		s.player2.matches = 2;
		s.player2.score = 2;
		// Player 2 at 2 sets and 2 points is at match point. The next round queues the matchball
		// event, and the test expects turn 1.
		logic.onNextRound(engine);
		assertTrue(queued(engine, Constants.EVENT_INGAME_MATCHBALL));
		assertEquals(1, s.turn);
		// Cleared so the point scored below can be read as 1.
		s.player2.matches = 0;
		s.player2.score = 0;
		// a side touching more than maxContacts times in a row loses the rally
		s.logic = Constants.LOGIC_GAME_KICKOFF;
		s.lastContact = Constants.PLAYER_1;
		// The loop makes maxContacts + 1 hits by player 1. The first takes the kickoff into
		// running. contactDelay is set back to 0 after every hit.
		for (int i = 0; i <= s.maxContacts; i++) {
			logic.onPlayerHitsBall(engine);
			s.contactDelay = 0;
		}
		assertEquals(Constants.LOGIC_GAME_RUNNING, s.logic);
		assertTrue(queued(engine, Constants.EVENT_INGAME_PLAYER_HITS_BALL_MAXIMUM));
		// At x -40 the ball is on player 1's side. Losing the rally for too many contacts gives
		// player 2 the point.
		s.ball.position.set(-40, 0);
		logic.onPlayerHitsBallMaximum(engine);
		assertEquals(1, s.player2.score);
	}

	@Test
	public void timeRunsOutOnlyOnADifferentScore() {
		GameEngine engine = engine();
		GameTypeLogicTime logic = new GameTypeLogicTime();
		GameState s = engine.getState();
		logic.onReset(engine);
		assertEquals(60000L, s.time);
		s.logic = Constants.LOGIC_GAME_RUNNING;
		logic.update(engine);
		// One update while running takes 40 ms off the clock: 60000 → 59960.
		assertEquals(59960L, s.time);
		s.time = 3000;
		logic.update(engine);
		// At 3 s left, the hurry-up event is queued.
		assertTrue(queued(engine, Constants.EVENT_INGAME_HURRY_UP));
		// a tie at the end plays on to the next point
		s.time = 40;
		logic.update(engine);
		assertEquals(Constants.LOGIC_GAME_RUNNING, s.logic);
		assertEquals(0, s.timeDirection);
		// The next point then ends the game: player 2's touch landing at -40 gives player 2 the
		// point and the win.
		landing(engine, logic, Constants.PLAYER_2, -40);
		assertEquals(Constants.PLAYER_2, s.won);
		assertEquals(Constants.LOGIC_GAME_POST, s.logic);
		// a lead when the clock runs out ends the game at once
		logic.onReset(engine);
		s.logic = Constants.LOGIC_GAME_RUNNING;
		s.player1.score = 1;
		// At 1–0 when the clock runs out, player 1 wins at once.
		s.time = 40;
		logic.update(engine);
		assertEquals(Constants.PLAYER_1, s.won);
	}

	@Test
	public void bombScoresAgainstTheSideItExplodesOn() {
		GameEngine engine = engine();
		GameTypeLogicBomb logic = new GameTypeLogicBomb();
		GameState s = engine.getState();
		logic.onReset(engine);
		// Reset gives the bomb a full fuse of 1.
		assertEquals(1f, s.ball.fuse, 0f);
		s.logic = Constants.LOGIC_GAME_RUNNING;
		s.ball.position.set(-30, 0);
		s.ball.fuse = 0.2f;
		logic.update(engine);
		// 0.2 is below a quarter of the fuse, so the hurry-up flag is set.
		assertTrue("hurry up below a quarter of the fuse", s.hurried);
		s.ball.fuse = 0f;
		// At fuse 0 the bomb explodes where it is, at x -30 on player 1's side. Player 2 scores,
		// player 1 is charred, and the mark is left at -30.
		logic.update(engine);
		assertEquals(1, s.player2.score);
		assertEquals(Constants.ENTITY_STATE_CHARRED, s.player1.state);
		assertEquals(-30f, s.explosionMark, 0f);
		assertTrue(queued(engine, Constants.EVENT_INGAME_EXPLOSION));
		// the next round brings a new bomb
		logic.onNextRound(engine);
		assertEquals(1f, s.ball.fuse, 0f);
		assertEquals(Constants.ENTITY_STATE_DEFAULT, s.player1.state);
		// landing counts like an explosion, whoever touched it last; the tenth point wins
		s.player1.score = 9;
		// Player 2 touched last, yet the landing on player 2's side at x 30 gives player 1 the
		// point. That is player 1's 10th, which wins, and player 2 is charred.
		GameState after = landing(engine, logic, Constants.PLAYER_2, 30);
		assertEquals(10, after.player1.score);
		assertEquals(Constants.ENTITY_STATE_CHARRED, after.player2.state);
		assertEquals(Constants.PLAYER_1, after.won);
		assertFalse(queued(engine, Constants.EVENT_INGAME_FINISHED) && after.player2.score > 1);
	}
}
