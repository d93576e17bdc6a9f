/*
 * Timed mode that keeps best-of-five point scoring but has no sets. The clock starts at 60000 and
 * counts down, and every ground contact scores a point through applyPoints. When time runs out the
 * leader wins. If the score is tied at zero time, play continues, and the next point scored
 * finishes the game.
 */
package org.fenlarix.madvolley.game;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Engine;

public class GameTypeLogicTime extends GameTypeLogicBestOf5 {

    @Override
    public void update(Engine<GameState> engine) {
        super.update(engine);
        GameState state = engine.getState();
        if (state.logic == Constants.LOGIC_GAME_RUNNING && !state.paused) {
            // 4000 is compared with the remaining time, so the warning fires once when less than
            // 4000 remains.
            if (!state.hurried && state.time < 4000L) {
                // hurry up warning
                state.hurried = true;
                engine.fireEvent(Constants.EVENT_INGAME_HURRY_UP);
            }
            // Setting timeDirection to 0 stops the base clock and keeps this branch from running
            // again. On a tie the phase stays running.
            if (state.time <= 0 && state.timeDirection != 0) {
                // game over, check scores
                state.timeDirection = 0;
                if (state.player1.score != state.player2.score) {
                    engine.fireEvent(Constants.EVENT_INGAME_SCORE_UPDATED);
                    finishGame(engine, (state.player1.score > state.player2.score ? Constants.PLAYER_1 : Constants.PLAYER_2));
                }
            }
        }
    }

    @Override
    public void onReset(Engine<GameState> engine) {
        super.onReset(engine);
        // Set after the base reset, which zeroes time.
        engine.getState().time = 60000L;
        engine.getState().timeDirection = -1;
    }

    @Override
    public void onBallHitsGround(Engine<GameState> engine) {
        GameState state = engine.getState();
        if (state.logic == Constants.LOGIC_GAME_RUNNING) {
            state.logic = Constants.LOGIC_GAME_POST;
            applyPoints(engine);
            engine.fireEvent(Constants.EVENT_INGAME_SCORE_UPDATED);
            if (state.time <= 0) {
                // Once time has run out, which happens here only after a tie kept play going, a
                // single point breaks the tie, so the comparison picks the scorer.
                finishGame(engine, (state.player1.score > state.player2.score ? Constants.PLAYER_1 : Constants.PLAYER_2));
            }
            else {
                engine.fireEvent(Constants.EVENT_INGAME_NEXT_ROUND, 1500L);
            }
        }
    }

}
