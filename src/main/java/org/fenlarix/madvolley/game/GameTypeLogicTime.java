package org.fenlarix.madvolley.game;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Engine;

/**
 * Timed game: the clock counts down from 60 s and the higher score wins.
 */
public class GameTypeLogicTime extends GameTypeLogicBestOf5 {

    @Override
    public void update(Engine<GameState> engine) {
        super.update(engine);
        GameState state = engine.getState();
        if (state.logic == 2203 && !state.paused) {
            // Warns once when under 4 s remain.
            if (!state.hurried && state.time < 4000L) {
                // hurry up warning
                state.hurried = true;
                engine.fireEvent(1033);
            }
            // timeDirection 0 stops the clock and makes this check run once; on a tie play
            // continues until the next point decides it.
            if (state.time <= 0 && state.timeDirection != 0) {
                // game over, check scores
                state.timeDirection = 0;
                if (state.player1.score != state.player2.score) {
                    engine.fireEvent(1032);
                    finishGame(engine, (state.player1.score > state.player2.score ? 0 : 1));
                }
            }
        }
    }

    @Override
    public void onReset(Engine<GameState> engine) {
        super.onReset(engine);
        engine.getState().time = 60000L;
        engine.getState().timeDirection = -1;
    }

    @Override
    public void onBallHitsGround(Engine<GameState> engine) {
        GameState state = engine.getState();
        if (state.logic == 2203) {
            state.logic = 2205;
            applyPoints(engine);
            engine.fireEvent(1032);
            // After time expires, the next landed ball ends the game with the higher score.
            if (state.time <= 0) {
                finishGame(engine, (state.player1.score > state.player2.score ? 0 : 1));
            }
            else {
                engine.fireEvent(1031, 1500L);
            }
        }
    }

}
