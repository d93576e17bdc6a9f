/*
 * Robolectric tests of the tutorial that opens a first game, and of the graphics-quality dialog
 * that slow frames bring up. Each test builds a game through Play, drives its engine step by step
 * with until, tick and tap, and checks the shared GameState and the stored preferences. skipHints
 * taps through whatever hints remain. answer hands the dialog's result back to the game activity,
 * as the platform does after startActivityForResult. stopEngines runs after every test so that no
 * started engine carries over into the next one.
 */
package org.fenlarix.madvolley.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.Play;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.EngineDriver;
import org.fenlarix.madvolley.settings.GraphicsQualityActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@After
	public void stopEngines() {
		EngineDriver.stopAll();
	}

	/** Skips the remaining hints by taps above the hint line. */
	private static void skipHints(Play play) {
		GameState s = play.state();
		play.game.until(() -> {
			// A tap is sent only while a hint is up, when tutorialStep is 0 or more, so no tap
			// lands before the first hint appears.
			if (s.tutorial != null && s.tutorialStep >= 0) {
				play.game.tap(0, -60);
			}
			// The state object was captured once, outside the lambda; the condition is checked
			// again on every step until the tutorial field is cleared.
			return s.tutorial == null;
		});
	}

	@Test
	public void tutorialPlaysThroughToTheChosenGame() {
		Play play = Play.newGame(Constants.GAMETYPE_TIME);
		GameState s = play.state();
		assertNotNull(s.tutorial);
		// A fresh time game with the tutorial on goes straight to kickoff and skips the intro
		// logic.
		assertEquals("no intro", Constants.LOGIC_GAME_KICKOFF, s.logic);
		play.game.until(() -> s.tutorialStep == 0);
		assertEquals(play.activity.getString(R.string.tutorial1), s.tutorial.steps[0].text);
		// The first hint has to give way to the second on its own, within 200 steps.
		play.game.until(200, () -> s.tutorialStep == 1);
		// a rally scores nothing and the clock stands
		play.playUntil(1000, () -> s.logic == Constants.LOGIC_GAME_RUNNING);
		// Once the rally is over the game returns to kickoff, and the asserts below show that the
		// tutorial rally left both scores and the clock at zero.
		play.game.until(() -> s.logic == Constants.LOGIC_GAME_KICKOFF);
		assertEquals(0, s.player1.score + s.player2.score);
		assertEquals(0L, s.time);

		skipHints(play);
		play.game.until(() -> s.logic == Constants.LOGIC_GAME_INTRO);
		// The time game's clock is set only after the tutorial ends, so before this point s.time
		// stays 0.
		assertEquals("the time game takes over", 60000L, s.time);
		// The default of true means a missing key fails this check, so the preference must have
		// been written as false.
		assertFalse(Play.prefs().getBoolean(Constants.PREFERENCE_TUTORIAL, true));
		// No started activity here means no quality dialog was asked for while the frames ran at
		// normal speed.
		assertNull("frames came in time", shadowOf(play.activity).getNextStartedActivity());

		// The menu engine is started again on the menu view so that quick start can be tapped.
		// With the preference now off, the new game has no tutorial.
		play.menu = EngineDriver.start(play.menuActivity.findViewById(R.id.menu));
		play.tapCaption(R.string.quickstart);
		assertNull(play.startedGame().tutorial);
	}

	@Test
	public void slowFramesBringTheQualityDialogWhoseAnswerTheGameTakes() {
		Play play = Play.newGame(Constants.GAMETYPE_BEST_OF);
		GameState s = play.state();
		// At 80 ms per step the frames count as slow, which is what makes the game ask for the
		// quality dialog.
		play.game.stepMillis = 80;
		skipHints(play);
		// A one-element array lets the lambda store the request it found, because a local variable
		// captured by a lambda must be effectively final.
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		play.game.until(() -> (asked[0] = shadowOf(play.activity).getNextStartedActivityForResult()) != null);
		assertEquals(Constants.INTENT_REQUESTCODE_GRAPHICS_QUALITY, asked[0].requestCode);
		assertEquals(Constants.INTENT_ACTION_GRAPHICS_QUALITY, asked[0].intent.getAction());
		play.game.until(() -> s.paused);
		play.game.tick(20);
		// The game stays paused at kickoff for those 20 ticks, because it does not move on until
		// the dialog answers.
		assertEquals("the game waits for the answer", Constants.LOGIC_GAME_KICKOFF, s.logic);

		// OK returns the quality chosen, preselected with the recommended one
		GraphicsQualityActivity dialog = Robolectric.buildActivity(GraphicsQualityActivity.class, new Intent(asked[0].intent)).setup().get();
		Spinner spinner = dialog.findViewById(R.id.gqSpinner);
		// Spinner positions count down from 3 as the quality constants go up, so the recommended
		// low quality sits at position 3 - GRAPHICS_LOW.
		assertEquals(3 - Constants.GRAPHICS_LOW, spinner.getSelectedItemPosition());
		spinner.setSelection(3 - Constants.GRAPHICS_MEDIUM);
		dialog.findViewById(R.id.gqButtonOk).performClick();
		assertTrue(dialog.isFinishing());
		// Handing over the result un-pauses the game, which then moves on to its intro with the
		// chosen quality.
		answer(play, asked[0], dialog);
		play.game.until(() -> !s.paused && s.logic == Constants.LOGIC_GAME_INTRO);
		assertEquals(Constants.GRAPHICS_MEDIUM, s.graphicsQuality);
		assertEquals(Constants.PREFERENCE_GRAPHICS_MEDIUM, Play.prefs().getString(Constants.PREFERENCE_GRAPHICS, null));

		// Cancel returns nothing, and the game goes on as well
		play.pause();
		dialog = Robolectric.buildActivity(GraphicsQualityActivity.class, new Intent(asked[0].intent)).setup().get();
		((Spinner) dialog.findViewById(R.id.gqSpinner)).setSelection(3 - Constants.GRAPHICS_HIGH);
		dialog.findViewById(R.id.gqButtonCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		answer(play, asked[0], dialog);
		play.game.until(() -> !s.paused);
		// The high quality selected before Cancel is dropped, and both the game and the preference
		// keep medium.
		assertEquals(Constants.GRAPHICS_MEDIUM, s.graphicsQuality);
		assertEquals(Constants.PREFERENCE_GRAPHICS_MEDIUM, Play.prefs().getString(Constants.PREFERENCE_GRAPHICS, null));
	}

	/**
	 * Sends the dialog's result code and result data to the game activity under the intent of the
	 * recorded request, so the game receives them as an activity result.
	 */
	private static void answer(Play play, ShadowActivity.IntentForResult asked, Activity dialog) {
		shadowOf(play.activity).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}
}
