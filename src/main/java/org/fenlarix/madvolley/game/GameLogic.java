/*
 * Forwards engine events to the active GameTypeLogic and drives it every frame. load picks the
 * tutorial logic when state.tutorial is set, otherwise the logic for the game type. The
 * tutorial-finished event swaps in the game-type logic and fires a reset through this same
 * handler. Pause and resume toggle state.paused and the engine's in-game event filter. The share
 * event builds a text summary and opens the system share chooser. handleEvent throws until load
 * has set a logic.
 */
package org.fenlarix.madvolley.game;

import android.content.Context;
import android.content.Intent;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Component;
import org.fenlarix.madvolley.core.Eventable;
import org.fenlarix.madvolley.core.Updatable;

/**
 * This class handles engine events and calls the core logic.
 */
public class GameLogic extends Component<GameState> implements Eventable, Updatable {
	/**
	 * The logic that receives events and updates; the other two fields hold the candidates it
	 * switches between.
	 */
	private GameTypeLogic gameLogic;
	private GameTypeLogic gameTypeLogicCurrent;
	private GameTypeLogic gameTypeLogicTutorial;

	@Override
	public void update() {
		if (gameLogic != null)
			gameLogic.update(engine());
	}

	@Override
	public void handleEvent(int event) {
		GameState state = state();

		if (gameLogic == null)
			throw new IllegalStateException("No game logic set");

		switch (event) {
		case Constants.EVENT_GAME_PAUSE:
		// An engine about to stop is paused the same way, so carrying on later needs
		// EVENT_GAME_RESUME.
		case Constants.EVENT_ENGINE_PRE_STOP:
			// The guard makes repeated pause events call onPause only once.
			if (!state.paused) {
				state.paused = true;
				// Once paused, in-game events are held back until resume or reset.
				engine().enableEventFilter(Constants.EVENTS_INGAME);
				gameLogic.onPause(engine());
			}
			return;

		case Constants.EVENT_ENGINE_PRE_START:
			// a plain reset is only accepted while the logic state is 0
			if (state.logic != 0)
				return;
			// fall through
		case Constants.EVENT_GAME_RESET:
			// Reached on an engine start from logic state 0 as well as on an explicit reset.
			gameLogic.onReset(engine());				
			// Queued in-game events are dropped and the filter lifted so the reset game starts
			// unpaused.
			engine().clearEvents(Constants.EVENTS_INGAME);					
			engine().disableEventFilter(Constants.EVENTS_INGAME);			
			return;

		case Constants.EVENT_INGAME_TUTORIAL_FINISHED:
			// switch to the current in-game logic
			gameLogic = gameTypeLogicCurrent;
			// The reset runs with the newly set logic, so the real game starts like any reset
			// game.
			engine().fireEvent(Constants.EVENT_GAME_RESET);
			return;
		case Constants.EVENT_GAME_RESUME:
			// Only a paused game resumes; lifting the filter lets held in-game events through
			// again.
			if (state.paused) {
				state.paused = false;
				engine().disableEventFilter(Constants.EVENTS_INGAME);
				gameLogic.onResume(engine());
			}
			return;
		case Constants.EVENT_GAME_QUIT:
			engine().terminate();
			return;
		case Constants.EVENT_GAME_SHARE:
			startShare(state);
			return;
		case Constants.EVENT_INGAME_PLAYER_HITS_BALL_MAXIMUM:
			gameLogic.onPlayerHitsBallMaximum(engine());
			return;
		case Constants.EVENT_INGAME_PLAYER_HITS_BALL:
			gameLogic.onPlayerHitsBall(engine());
			return;
		case Constants.EVENT_INGAME_KICKOFF:
			// The new kickoff sets the kickoff logic and restarts the watch the AI uses to time its
			// kickoff jump.
			state.logic = Constants.LOGIC_GAME_KICKOFF;
			state.kickoffWatch = 0L;
			gameLogic.onKickoff(engine());
			return;
		case Constants.EVENT_INGAME_NEXT_ROUND:
			gameLogic.onNextRound(engine());
			return;
		case Constants.EVENT_INGAME_BALL_HITS_GROUND:
			gameLogic.onBallHitsGround(engine());
			return;
		case Constants.EVENT_INGAME_FINISHED:
			gameLogic.onFinished(engine());
			return;
		}
	}

	@Override
	public void load(Context context) {
		gameTypeLogicTutorial = new GameTypeLogicTutorial();

		switch (state().type) {
		case Constants.GAMETYPE_BEST_OF:
			gameTypeLogicCurrent = new GameTypeLogicBestOf5();
			break;
		case Constants.GAMETYPE_TIME:
			gameTypeLogicCurrent = new GameTypeLogicTime();
			break;
		case Constants.GAMETYPE_BOMB:
			gameTypeLogicCurrent = new GameTypeLogicBomb();
			break;
		}

		// Only the logic chosen here gets events until the tutorial-finished event swaps it.
		if (state().tutorial == null)
			gameLogic = gameTypeLogicCurrent;
		else
			gameLogic = gameTypeLogicTutorial;
	}

	private void startShare(GameState state) {
		Context context = context();
		// Won matches are reported instead of points when player 1 has any; e.g. matches 3 to 1
		// replace a score of 7 to 5.
		int player1 = state.player1.score, player2 = state.player2.score;
		if (state.player1.matches != 0) {
			player1 = state.player1.matches;
			player2 = state.player2.matches;
		}

		String title = context.getString(R.string.share);
		String subject = context.getString(R.string.shareSubject);
		String type = null;
		switch (state.type) {
		case Constants.GAMETYPE_BEST_OF:
			type = context.getString(R.string.gameTypeBestOf5);
			break;
		case Constants.GAMETYPE_TIME:
			type = context.getString(R.string.gameTypeTime);
			break;
		case Constants.GAMETYPE_BOMB:
			type = context.getString(R.string.gameTypeBomb);
			break;
		}

		String[] difficulties = context.getResources().getStringArray(
				R.array.difficulties);
		String difficulty = "?";
		// Difficulty is 1-based into the string array; an index outside the array shows "?".
		int index = state.difficulty - 1;
		if (index >= 0 && index < difficulties.length)
			difficulty = difficulties[index];

		String message = context.getString(R.string.shareMessage, type,
				difficulty, player1, player2);

		// Plain-text ACTION_SEND wrapped in a chooser titled with the share string.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		context.startActivity(Intent.createChooser(sendIntent, title));
	}

}
