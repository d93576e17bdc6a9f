/*
 * Turns touch and key input into player 1's movement target and jumps, and steers player 2 as a
 * computer opponent. handleInput maps each input into game space through the inverse projection,
 * then acts by logic state: a full tap starts the kickoff during the intro, taps hit the round
 * buttons on the finished screen, and in play a touch left of the net sets the target while an
 * upward swipe or a touch right of the net jumps. Once per frame, outside pause and intro, update
 * runs the AI for player 2, clamps both targets to their own half and turns each target into
 * horizontal velocity. load picks the AI tuning from the difficulty.
 */
package org.fenlarix.madvolley.game;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.Ball;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.Input;
import org.fenlarix.madvolley.beans.Player;
import org.fenlarix.madvolley.core.BaseInput;
import org.fenlarix.madvolley.util.Vector2D;

public class GameInput extends BaseInput<GameState> {
	/**
	 * Ball height band over which the AI scales how far it moves toward the ball; set by load.
	 */
	private float aiReactionMin;
	private float aiReactionMax;
	private float aiPositioning;
	private float aiJumpPossibility;
	private float jumpSensibility;
	/**
	 * Logic state seen at ACTION_DOWN, so an ACTION_UP only counts when the press began in the
	 * same state; reset to 0 once used.
	 */
	private int trigger;
	/**
	 * Reused for every input to avoid allocation; lastInputT keeps the previous in-game position
	 * for swipe detection.
	 */
	private final Vector2D inputT = new Vector2D();
	private final Vector2D lastInputT = new Vector2D();
	private final Vector2D diff = new Vector2D();
	private final Vector2D temp = new Vector2D();

	@Override
	public void update() {
		super.update();

		GameState state = state();
		// AI and player movement are frozen while paused and during the intro, the wait for a
		// kickoff tap.
		if(!state.paused && state.logic != Constants.LOGIC_GAME_INTRO) {
			calculateAI(state, state.player2, state.ball);
	
			clampPlayerTarget(state, state.player1);
			movePlayer(state.player1);
	
			clampPlayerTarget(state, state.player2);
			movePlayer(state.player2);
		}
	}

	@Override
	public void load(Context context) {
		// Any difficulty other than medium or hard gets the easiest AI values.
		switch (state().difficulty) {
		case Constants.DIFFICULTY_MEDIUM:
			aiReactionMin = -60.0f;
			aiReactionMax = 10.0f;
			aiPositioning = 0.75f;
			aiJumpPossibility = 0.3f;
			break;
		case Constants.DIFFICULTY_HARD:
			aiReactionMin = -70.0f;
			aiReactionMax = 10.0f;
			aiPositioning = 0.9f;
			aiJumpPossibility = 0.4f;
			break;
		default:
			aiReactionMin = -50.0f;
			aiReactionMax = 10.0f;
			aiPositioning = 0.5f;
			aiJumpPossibility = 0.2f;
			break;
		}

		jumpSensibility = state().jumpSensibility;
	}

	@Override
	protected void handleInput(Input input) {
		GameState state = state();
		Player player = state.player1;
		if (state.paused || state.projectionInv == null)
			return;
		// The inverse projection is set outside this class, so input that arrives before it exists
		// is dropped by the check above.
		Vector2D.transform(input.coords, state.projectionInv, inputT);

		if (state.logic == Constants.LOGIC_GAME_INTRO) {
			// a complete tap starts the kickoff
			if (Constants.INPUT_MOTION_EVENT == input.type) {
				if (input.action == MotionEvent.ACTION_DOWN) {
					trigger = state.logic;
				} else if (MotionEvent.ACTION_UP == input.action
						&& trigger == state.logic) {
					engine().fireEvent(Constants.EVENT_INGAME_KICKOFF);
					trigger = 0;
				}
			}
		} else if (state.logic == Constants.LOGIC_GAME_FINISHED) {
			if (Constants.INPUT_MOTION_EVENT == input.type) {
				if (input.action == MotionEvent.ACTION_DOWN) {
					trigger = state.logic;
				} else if (MotionEvent.ACTION_UP == input.action
						&& trigger == state.logic) {
					handleInputOnFinished(state);
					trigger = 0;
				}
			}
		} else {
			// Shifts x by the camera scroll, so the net stays at 0 whatever the view offset.
			inputT.x += -state.camera.x;
	
			boolean jump = false;
			if (Constants.INPUT_MOTION_EVENT == input.type) {
				// The strip above y -25 belongs to the tutorial while one is shown, and only the
				// release advances it.
				if (state.tutorial != null && inputT.y < -25.0f) {
					if (input.action == MotionEvent.ACTION_UP) {
						handleInputOnTutorial(state);
					}
				} else if (inputT.x <= 0.0f) {
					// A swipe counts as a jump; e.g. sensitivity 10, last y 40, new y 28 gives 12
					// ≥ 10. A jump swipe does not move the target.
					if (lastInputT.y - inputT.y >= jumpSensibility
							&& input.action == MotionEvent.ACTION_MOVE) {
						jump = true;
					} else if (player.target != null) {
						player.target.set(inputT);
					} else {
						// The first touch allocates the target; later touches reuse it.
						player.target = inputT.copy();
					}
				} else {
					jump = true;
				}
			} else if (Constants.INPUT_KEY_EVENT == input.type) {
				if (input.action == KeyEvent.ACTION_DOWN
						&& (input.keycode == KeyEvent.KEYCODE_ENTER || input.keycode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					jump = true;
				}
			}
	
			// Jumps only from the ground line, so there is no jump in mid-air.
			if (jump && player.position.y >= state.ground) {
				player.velocity.y = -state.playerJumpForce;
				engine().fireEvent(Constants.EVENT_INGAME_PLAYER_JUMPS);
			}
	
			// Updated for key events too, so the next swipe is measured from the latest position.
			lastInputT.set(inputT);
		}
	}

	private void handleInputOnTutorial(GameState state) {
		if (inputT.y < -25.0f) {
			// Clearing first keeps repeated taps from queueing more than one next-step event.
			engine().clearEvents(Constants.EVENT_INGAME_TUTORIAL_NEXTSTEP);
			engine().fireEvent(Constants.EVENT_INGAME_TUTORIAL_NEXTSTEP);
		}
	}

	private void handleInputOnFinished(GameState state) {
		// Each button is a circle of radius 30 at fixed game coordinates; e.g. a tap at (70, 60)
		// is about 11.2 from (80, 65) and resets. While trophies are shown, each tap dismisses one
		// instead.
		float rad = 30.0f;

		if (state.showTrophy > 0) {
			state.showTrophy--;
		} else if (temp.set(80.0f, 65.0f).sub(inputT).length() < rad) {
			engine().fireEvent(Constants.EVENT_GAME_RESET);
		} else if (temp.set(-80.0f, 65.0f).sub(inputT).length() < rad) {
			engine().fireEvent(Constants.EVENT_GAME_QUIT);
		} else if (temp.set(80.0f, -65.0f).sub(inputT).length() < rad) {
			if (state.won == Constants.PLAYER_1)
				engine().fireEvent(Constants.EVENT_GAME_SHARE);
		}
	}

	/**
	 * Does nothing outside kickoff or running play, or while a tutorial is active.
	 */
	private void calculateAI(GameState state, Player player, Ball ball) {
		if ((state.logic == Constants.LOGIC_GAME_KICKOFF || state.logic == Constants.LOGIC_GAME_RUNNING)
				&& state.tutorial == null) {
			// ignore the ball while it is on the opponent's side
			if ((player.id == Constants.PLAYER_1 && ball.position.x >= 0.0f)
					|| (player.id == Constants.PLAYER_2 && ball.position.x <= 0.0f))
				return;

			if (player.target == null)
				player.target = player.position.copy();

			// Shifts the target a quarter radius away from the net so the player sits behind the
			// ball; radius 20 gives +5 for player 2.
			float bias = (player.id == Constants.PLAYER_2 ? 1 : -1) * (player.radius * 0.25f);

			float reactionMin = aiReactionMin;
			float reactionMax = aiReactionMax;
			float positioning = aiPositioning;
			float jumpPossibility = aiJumpPossibility;

			boolean kick = state.logic == Constants.LOGIC_GAME_KICKOFF
					&& state.turn == player.id;
			// Distance from the player's center to the ball, used below to gate jumps.
			diff.set(player.position).add(player.center).sub(ball.position);
			float dist = diff.length();

			// Hard AI tracks the ball's x exactly every frame.
			if (state.difficulty == Constants.DIFFICULTY_HARD) {
				player.target.x = ball.position.x + bias;
			} else if (ball.position.y > reactionMin || kick) {
				// Scales positioning by how far the ball is into the band; medium with ball y -25
				// gives 35 / 70 = 0.5, so 0.75 becomes 0.375 of the way.
				float fraction = reactionMax - reactionMin;
				float value = ball.position.y - reactionMin;
				positioning *= value / fraction;

				if (kick)
					positioning = 1.0f;

				player.target.x = player.position.x
						+ (ball.position.x - player.position.x) * positioning
						+ bias;
			}

			// A random jump roll each frame; at its own kickoff the AI instead jumps once
			// kickoffWatch passes 1000.
			boolean jump = Math.random() < jumpPossibility;
			if (kick)
				jump = state.kickoffWatch > 1000;
			// Outside kickoff the ball must be within 60; grounded is checked with a 0.2
			// tolerance.
			if (jump && (kick || dist < 60.0f)
					&& player.position.y >= state.ground - 0.2f) {
				player.velocity.y = -state.playerJumpForce;
				engine().fireEvent(Constants.EVENT_INGAME_PLAYER_JUMPS);
			}
		}
	}

	private void clampPlayerTarget(GameState state, Player player) {
		if (player.target == null)
			return;

		// Player 1 is kept in [-wall, 0] and player 2 in [0, wall].
		float minx = -state.wall;
		if (player.id != Constants.PLAYER_1)
			minx = 0.0f;
		// E.g. wall 100: player 2 gets [0, 100], so a target of 130 becomes 100.
		float maxx = minx + state.wall;

		if (player.target.x < minx)
			player.target.x = minx;
		else if (player.target.x > maxx)
			player.target.x = maxx;
	}

	private void movePlayer(Player player) {
		if (player.target != null) {
			// Velocity is proportional to the remaining gap, so the player slows on approach; gap
			// 20 with acceleration 0.1 gives 2.
			player.velocity.x = (player.target.x - player.position.x)
					* player.acceleration;
		}
	}
}
