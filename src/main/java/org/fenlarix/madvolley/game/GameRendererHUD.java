/*
 * Draws the heads-up layer of a match under the state's projection matrix. This covers the points,
 * match pips or remaining time, and the matchball banner, plus the intro, finish, trophy, pause
 * and expired-demo overlays. handleEvent and update keep cached score strings, animation counters
 * and the formatted clock in fields, so render only reads those fields and the GameState. update
 * advances the frame counter t that drives the cosine pulses, while scoreAnimZoom and
 * matchballAnim count down once per update. load must run before render, since it builds the text
 * layouts and drawables that the overlays draw and that unload clears.
 */
package org.fenlarix.madvolley.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.FloatMath;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.Player;
import org.fenlarix.madvolley.beans.Trophy;
import org.fenlarix.madvolley.core.BaseRenderer;
import org.fenlarix.madvolley.core.Updatable;
import org.fenlarix.madvolley.util.GraphicsUtil;
import org.fenlarix.madvolley.util.Vector2D;

/**
 * Renderer for the score HUD.
 */
public class GameRendererHUD extends BaseRenderer<GameState> implements Updatable {

	// score animation bits
	private static final int ANIM_PLAYER1_MATCHES = 1 << 1;
	/**
	 * Bit flags OR-ed into scoreAnim by updateScore and tested with & in renderScore; each is a
	 * distinct bit, so several counters can pulse in the same animation.
	 */
	private static final int ANIM_PLAYER1_SCORE = 1;
	private static final int ANIM_PLAYER2_MATCHES = 1 << 5;
	private static final int ANIM_PLAYER2_SCORE = 1 << 4;

	/**
	 * Half extents of the dialog box in projected units: the finish and trophy boxes span -BOX to
	 * +BOX on each axis, and the score row is placed relative to -BOX_HEIGHT.
	 */
	private static final int BOX_HEIGHT = 90;
	private static final int BOX_WIDTH = 108;
	/**
	 * Minutes, then seconds padded to two digits, so 2 and 5 give "2:05".
	 */
	private static final String FORMAT_TIME = "%d:%02d";

	/**
	 * Frame counter incremented once per update and used as the phase for the pulsing and rotating
	 * animations.
	 */
	private float t;

	// intro screen
	private String paused;
	/**
	 * Set by load when the demo's expiry has passed; render then shows the expired dialog instead
	 * of the intro or finish screen.
	 */
	private boolean expired;
	private String gameExpired;
	private String gameExpiredInfo;
	private String vs;
	private Drawable drawablePlay;
	private Paint paintWhiteBackground;
	private String gameType;
	private String gameTypeInfo;
	private StaticLayout gameTypeInfoLayout;

	// game scores
	private String player1ScoreString;
	private String player2ScoreString;
	/**
	 * Last values seen by updateScore; after a reset they hold -1, so any real score or match
	 * count counts as a change.
	 */
	private int player1Score;
	private int player2Score;
	private int player1Matches;
	private int player2Matches;
	private Drawable drawableScore;
	/**
	 * Frames left in the score pulse: set to 20 on a change and reduced by one per update.
	 */
	private float scoreAnimZoom;
	private int scoreAnim;
	/**
	 * Frames left for the matchball banner: 30 on the matchball event, reduced by one per update.
	 */
	private int matchballAnim;
	private String matchball;
	private String timeString;
	/**
	 * Clock parts the current timeString was built from, compared each update so the string is not
	 * rebuilt needlessly.
	 */
	private int lastMinutes;
	private int lastSeconds;

	// finish screen
	private String gameWinText;
	private String gameLostText;
	private String youWin;
	private String youLost;
	private StaticLayout gameWinTextLayout;
	private StaticLayout gameLostTextLayout;
	private Drawable drawableYes;
	private Drawable drawableNo;
	private Drawable drawableShare;

	// trophy
	private Drawable drawableShiny;
	private String trophyAchieved;

	/**
	 * Scratch vector reused by renderPlayer to save and restore a player's position without
	 * allocating each frame.
	 */
	private Vector2D temp = new Vector2D();
	private RectF rect = new RectF();

	@Override
	public void handleEvent(int event) {

		super.handleEvent(event);

		switch (event) {

			case Constants.EVENT_GAME_RESET:

				// for resetting the score animation
				player1Score = player2Score = player1Matches = player2Matches = -1;

			// Falls through from the reset on purpose: after the cached scores are set to -1,
			// updateScore sees every value as changed and starts a fresh score animation.
			case Constants.EVENT_INGAME_SCORE_UPDATED:

				updateScore(state());
				break;

			case Constants.EVENT_INGAME_MATCHBALL:

				// The banner stays up for 30 update ticks.
				matchballAnim = 30;
				break;
		}
	}

	@Override
	public void update() {

		GameState state = state();

		t++;

		if (scoreAnimZoom > 0) {
			scoreAnimZoom--;
		} else {
			scoreAnimZoom = 0;
		}

		if (matchballAnim > 0) {
			matchballAnim--;
		}

		// The strings are still null if update runs before any score event, so they are built here
		// from the current state.
		if (player1ScoreString == null || player2ScoreString == null) {
			updateScore(state);
		}

		long time = state.time;
		// For example, time 125000 ms gives 2 minutes and 5 seconds.
		int minutes = (int) ((time / 1000) / 60);
		int seconds = (int) ((time / 1000) % 60);

		// Rebuilds the string only when the minute changes, or also every second for the timed
		// game, so other modes skip a per-frame String.format.
		if (timeString == null
				|| minutes != lastMinutes
				|| (seconds != lastSeconds && state.type == Constants.GAMETYPE_TIME)) {

			lastMinutes = minutes;
			lastSeconds = seconds;

			timeString = String.format(FORMAT_TIME, lastMinutes, lastSeconds);
		}
	}

	@Override
	public void render(Canvas canvas) {
		GameState state = state();

		// Nothing is drawn until the state carries a projection; all coordinates below are in that
		// projected space, centred on the origin.
		if (state.projection != null) {
			canvas.save();
			canvas.setMatrix(state.projection);

			// only draw the score if not at the intro, finish or tutorial screens
			if (state.logic != Constants.LOGIC_GAME_INTRO && state.logic != Constants.LOGIC_GAME_FINISHED
					&& state.tutorial == null) {
				renderScore(canvas, state);
			}

			// The expired dialog takes the place of the finish and intro screens, but the score
			// row above and the pause overlay below can still be drawn.
			if (expired) {

				// render expired dialog
				float height = 40;

				renderBackground(canvas, paintBackground);
				renderText(canvas, gameExpired, 0, height / 2, height, Align.CENTER);

				height = 10;
				renderText(canvas, gameExpiredInfo, 0, 40, height, Align.CENTER);

			} else if (state.logic == Constants.LOGIC_GAME_FINISHED) {

				// render last action during finish screen
				renderFinish(canvas, state);

			} else if (state.logic == Constants.LOGIC_GAME_INTRO) {

				// render intro screen
				renderIntro(canvas, state);
			}

			// Pause is drawn after the other overlays, so it sits on top of them.
			if (state.paused) {

				// render pause screen
				float height = 40;

				renderBackground(canvas, paintBackground);
				renderText(canvas, paused, 0, height / 2, height, Align.CENTER);
			}

			// Restores the matrix saved before setMatrix, so later drawing keeps the canvas's own
			// transform.
			canvas.restore();
		}
	}

	@Override
	public void load(Context context) {
		super.load(context);

		paused = context.getString(R.string.paused);
		gameExpired = context.getString(R.string.expired);
		gameExpiredInfo = context.getString(R.string.expiredinfo);
		vs = context.getString(R.string.versus);
		youWin = context.getString(R.string.youWin);
		youLost = context.getString(R.string.youLost);
		matchball = context.getString(R.string.matchball);
		gameWinText = context.getString(R.string.gameWinText);
		gameLostText = context.getString(R.string.gameLostText);
		trophyAchieved = context.getString(R.string.trophyAchieved);

		// Only the three listed game types set gameType and gameTypeInfo; for any other type both
		// stay null and no info layout is built.
		switch (state().type) {

			case Constants.GAMETYPE_BEST_OF:
				gameType = context.getString(R.string.gameTypeBestOf5);
				gameTypeInfo = context.getString(R.string.gameTypeBestOf5Info);
				break;

			case Constants.GAMETYPE_TIME:
				gameType = context.getString(R.string.gameTypeTime);
				gameTypeInfo = context.getString(R.string.gameTypeTimeInfo);
				break;

			case Constants.GAMETYPE_BOMB:
				gameType = context.getString(R.string.gameTypeBomb);
				gameTypeInfo = context.getString(R.string.gameTypeBombInfo);
				break;
		}

		Calendar expires = engine().getExpires();
		if (engine().isDemo() && expires != null) {
			// The demo counts as expired once the current time is after the expiry; this is
			// checked only at load, not per frame.
			expired = new GregorianCalendar().compareTo(expires) > 0;
		}

		// The layouts wrap at 200 units with 10-unit text, using a copy of paintWhite so the
		// shared paint keeps its size.
		TextPaint textPaint = new TextPaint(paintWhite);
		textPaint.setTextSize(10);

		if (gameTypeInfo != null) {
			gameTypeInfoLayout = new StaticLayout(gameTypeInfo, textPaint, 200, Alignment.ALIGN_CENTER,
					1, 0, false);
		}

		gameWinTextLayout = new StaticLayout(gameWinText, textPaint, 200, Alignment.ALIGN_CENTER,
				1, 0, false);
		gameLostTextLayout = new StaticLayout(gameLostText, textPaint, 200, Alignment.ALIGN_CENTER,
				1, 0, false);

		// load drawables
		drawablePlay = GraphicsUtil.loadDrawable(context, R.drawable.play);
		drawableScore = GraphicsUtil.loadDrawable(context, R.drawable.score);
		drawableYes = GraphicsUtil.loadDrawable(context, R.drawable.yes);
		drawableNo = GraphicsUtil.loadDrawable(context, R.drawable.no);
		drawableShare = GraphicsUtil.loadDrawable(context, R.drawable.share);
		drawableShiny = GraphicsUtil.loadDrawable(context, R.drawable.shiny);

		paintWhiteBackground = new Paint();
		// Half-transparent white: alpha 128 out of 255.
		paintWhiteBackground.setARGB(128, 255, 255, 255);
	}

	@Override
	public void unload() {
		super.unload();

		drawablePlay = null;
		drawableScore = null;
		drawableYes = null;
		drawableNo = null;
		drawableShare = null;
		drawableShiny = null;
		paintWhiteBackground = null;
	}

	private void updateScore(GameState state) {

		// check if there is scoring to animate
		scoreAnim = 0;
		// Match changes are checked first; if either match count changed, point changes in the
		// same update are not animated, and only the pips pulse.
		if (player1Matches != state.player1.matches) {
			scoreAnimZoom = 20;
			scoreAnim |= ANIM_PLAYER1_MATCHES;
		}
		if (player2Matches != state.player2.matches) {
			scoreAnimZoom = 20;
			scoreAnim |= ANIM_PLAYER2_MATCHES;
		}

		// points only animate when no match count changed
		if (scoreAnim == 0) {
			if (player1Score != state.player1.score) {
				scoreAnimZoom = 20;
				scoreAnim |= ANIM_PLAYER1_SCORE;
			}
			if (player2Score != state.player2.score) {
				scoreAnimZoom = 20;
				scoreAnim |= ANIM_PLAYER2_SCORE;
			}
		}

		// store scores
		player1Matches = state.player1.matches;
		player2Matches = state.player2.matches;
		player1Score = state.player1.score;
		player2Score = state.player2.score;

		// The strings are built once per change, so render never converts the numbers on each
		// frame.
		player1ScoreString = Integer.toString(state.player1.score);
		player2ScoreString = Integer.toString(state.player2.score);
	}

	private void renderScore(Canvas canvas, GameState state) {
		boolean debug = state.debug;
		float height = 30;
		float aspect = state.displayAspect;

		// A zero aspect is replaced by 1 to avoid dividing by zero; hw is half the view width in
		// projected units, so aspect 0.5 gives hw 200.
		if (aspect == 0.0f) {
			aspect = 1.0f;
		}
		float hw = 100 / aspect;

		// score
		if (!debug && player1ScoreString != null) {

			height = 30;

			boolean animate = (scoreAnimZoom > 0) && ((scoreAnim & ANIM_PLAYER1_SCORE) == ANIM_PLAYER1_SCORE);
			if (animate) {
				// The font swings with the cosine of the remaining frames, and the swing shrinks
				// as the counter runs out: at zoom 20 the height is 30 + 10 * 1 * cos(20), about
				// 34.1.
				height += 10 * (scoreAnimZoom / 20) * FloatMath.cos(scoreAnimZoom);
			}
			// The baseline sits 5 units above the box top: with height 30, y is 30 - 95 = -65.
			renderText(canvas, player1ScoreString, -hw + 10, height - (BOX_HEIGHT + 5), height,
					Align.LEFT, paintFont);
		}
		if (!debug && player2ScoreString != null) {

			height = 30;

			boolean animate = (scoreAnimZoom > 0) && ((scoreAnim & ANIM_PLAYER2_SCORE) == ANIM_PLAYER2_SCORE);
			if (animate) {
				height += 10 * (scoreAnimZoom / 20) * FloatMath.cos(scoreAnimZoom);
			}
			renderText(canvas, player2ScoreString, hw - 10, height - (BOX_HEIGHT + 5), height,
					Align.RIGHT, paintFont);
		}

		// game types
		if (state.type == Constants.GAMETYPE_BEST_OF) {

			// render player 1 match count
			canvas.save();
			// Player 1's pips start 40 in from the left edge and step right by 10, while player
			// 2's start 40 in from the right and step left, so both rows run toward the centre.
			canvas.translate(-hw + 40, -BOX_HEIGHT);

			float scale = 1;
			boolean animate = (scoreAnimZoom > 0)
					&& ((scoreAnim & ANIM_PLAYER1_MATCHES) == ANIM_PLAYER1_MATCHES);
			if (animate) {
				// The pip scale swings around 1 by up to 0.75: at zoom 20 it is 1 + 0.75 *
				// cos(20), about 1.31.
				scale += 0.75f * (scoreAnimZoom / 20) * FloatMath.cos(scoreAnimZoom);
				canvas.scale(scale, scale);
			}

			// Three pips per side; pip i is opaque (255) when the player's match count exceeds i
			// and faint (64) otherwise, so 2 matches light pips 0 and 1.
			for (int i = 0; i < 3; i++) {
				drawableScore.setAlpha(state.player1.matches > i ? 255 : 64);
				drawableScore.draw(canvas);
				canvas.translate(10, 0);
			}
			canvas.restore();

			// render player 2 match count
			canvas.save();
			canvas.translate(hw - 40, -BOX_HEIGHT);

			animate = (scoreAnimZoom > 0) && ((scoreAnim & ANIM_PLAYER2_MATCHES) == ANIM_PLAYER2_MATCHES);
			if (animate) {
				// scale is reassigned from 1 rather than added to, because it may still hold
				// player 1's value.
				scale = 1 + 0.75f * (scoreAnimZoom / 20) * FloatMath.cos(scoreAnimZoom);
				canvas.scale(scale, scale);
			}

			for (int i = 0; i < 3; i++) {
				drawableScore.setAlpha(state.player2.matches > i ? 255 : 64);
				drawableScore.draw(canvas);
				canvas.translate(-10, 0);
			}
			canvas.restore();

		} else if (timeString != null && state.type == Constants.GAMETYPE_TIME) {

			// render time remaining
			height = 20;
			renderText(canvas, timeString, 0, height - (BOX_HEIGHT + 5), height,
					Align.CENTER, state.time > 4000 ? paintFont : paintFontSelected);
		}

		// render matchball text during matchball
		if (matchballAnim > 0) {
			height = 30;

			// The banner pulses between 0.8 and 1.2 times its size as t advances.
			float scale = 1 + (0.2f * FloatMath.cos(t / 2));
			canvas.save();
			canvas.scale(scale, scale);

			renderText(canvas, matchball, 0, height / 2, height, Align.CENTER);

			canvas.restore();
		}
	}

	private void renderFinish(Canvas canvas, GameState state) {

		// render trophy
		if (state.trophies != null && state.showTrophy != 0) {
			renderTrophy(canvas, state);
			return;
		}

		// render you win or loose
		boolean won = state.won == Constants.PLAYER_1;
		String youWinOrLoose;
		StaticLayout textLayout;
		if (won) {
			youWinOrLoose = youWin;
			textLayout = gameWinTextLayout;
		} else {
			youWinOrLoose = youLost;
			textLayout = gameLostTextLayout;
		}

		// render background
		rect.set(-BOX_WIDTH, -BOX_HEIGHT, BOX_WIDTH, BOX_HEIGHT);
		canvas.drawRoundRect(rect, 4, 4, paintHintBackground);

		// The buttons grow and shrink by up to 2.5 percent.
		float scale = 1 + (0.025f * FloatMath.cos(t * 0.5f));

		// render play button
		canvas.save();
		canvas.translate(80, 65);
		canvas.scale(scale, scale);
		drawableYes.draw(canvas);
		canvas.restore();

		// render back button
		canvas.save();
		canvas.translate(-80, 65);
		canvas.scale(scale, scale);
		drawableNo.draw(canvas);
		canvas.restore();

		// render you win or loose text
		float textHeight = 12;
		renderText(canvas, youWinOrLoose, 0, 5, textHeight, Align.CENTER,
				won ? paintFontSmall : paintFontSmallSelected, null);

		// render game win or loose text
		canvas.save();
		// StaticLayout draws from its top-left corner, so shifting left by half its width centres
		// it, just below the headline.
		canvas.translate(-textLayout.getWidth() / 2, textHeight - 2);
		textLayout.draw(canvas);
		canvas.restore();

		// render share button
		if (won) {
			canvas.save();
			canvas.translate(80, -65);
			canvas.scale(scale, scale);
			drawableShare.draw(canvas);
			canvas.restore();
		}

		// render animated player
		renderPlayer(canvas, state.player1, 0, -15,
				false,
				won ? null : Vector2D.ZERO);
	}

	private void renderTrophy(Canvas canvas, GameState state) {
		Trophy[] trophies = state.trophies;
		Trophy trophy = null;
		if (trophies != null && trophies.length > 0) {
			// showTrophy is 1-based, so 1 shows trophies[0]; an out-of-range value leaves trophy
			// null, and then only the box, shine, heading and play button are drawn.
			int nb = state.showTrophy - 1;
			if (nb >= 0 && nb < trophies.length) {
				trophy = trophies[nb];
			}
		}

		canvas.save();
		rect.set(-BOX_WIDTH, -BOX_HEIGHT, BOX_WIDTH, BOX_HEIGHT);
		canvas.drawRoundRect(rect, 4, 4, paintHintBackground);

		canvas.save();
		// canvas.rotate takes degrees, so the shine turns a quarter degree per frame.
		canvas.rotate(t / 4);
		drawableShiny.draw(canvas);
		canvas.restore();

		renderText(canvas, trophyAchieved, 0, -50, 26, Align.CENTER);

		if (trophy != null && trophy.captions != null && trophy.captions.length > 0) {
			renderText(canvas, trophy.captions[0], 0, 60, 8, Align.CENTER, paintWhite, null);
		}

		if (trophy != null) {
			float s = 1 + (0.05f * FloatMath.cos(t / 4));
			canvas.save();
			canvas.scale(s, s);
			trophy.draw(canvas);
			canvas.restore();
		}

		// This translation is still inside the outer save, so the final restore undoes it; the
		// play button sits 15 units in from the box's bottom-right corner.
		canvas.translate(BOX_WIDTH - 15, BOX_HEIGHT - 15);
		float scale = 1 + (0.2f * FloatMath.cos(t * 0.5f));
		canvas.scale(scale, scale);
		drawablePlay.draw(canvas);

		canvas.restore();
	}

	private void renderPlayer(Canvas canvas, Player player, float x, float y, boolean mirrored,
			Vector2D eyesDirection) {
		// Moves the player to (x, y) just for GameRenderer's renderPlayer call, then puts back the
		// saved position so the game state keeps its real coordinates; mirrored maps to 1,
		// otherwise -1.
		temp.set(player.position);
		player.position.set(x, y);
		engine().getComponent(GameRenderer.class).renderPlayer(canvas, player, eyesDirection,
				mirrored ? 1 : -1);
		player.position.set(temp);
	}

	private void renderIntro(Canvas canvas, GameState state) {
		float fontSize = 30;
		float textWidth = gameTypeInfoLayout.getWidth();
		float textHeight = gameTypeInfoLayout.getHeight();

		renderText(canvas, vs, 0, -10, fontSize, Align.CENTER);

		renderPlayer(canvas, state.player1, -60, 0, true, null);
		renderPlayer(canvas, state.player2, 60, 0, false, null);

		canvas.save();
		canvas.translate(-textWidth / 2, 40);

		// The background reaches 8 units past the text on each side and 15 more above it, to fit
		// the game type heading drawn at y -5.
		rect.set(-8, -8 - 15, textWidth + 8, textHeight + 8);
		canvas.drawRoundRect(rect, 4, 4, paintHintBackground);

		if (gameType != null && gameTypeInfoLayout != null) {
			renderText(canvas, gameType, textWidth / 2, -5, 12, Align.CENTER, paintFontSmall, null);
			gameTypeInfoLayout.draw(canvas);
		}

		// render tap to play button
		canvas.translate(textWidth - 5, textHeight - 5);
		float scale = 1 + (0.2f * FloatMath.cos(t * 0.5f));
		canvas.scale(scale, scale);
		drawablePlay.draw(canvas);

		canvas.restore();

	}
}
