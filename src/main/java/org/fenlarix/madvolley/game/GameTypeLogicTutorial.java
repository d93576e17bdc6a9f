package org.fenlarix.madvolley.game;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Engine;

/**
 * Practice mode with no scoring; rallies simply restart.
 */
public class GameTypeLogicTutorial extends GameTypeLogicBase {

    @Override
    public void onReset(Engine<GameState> engine) {
        super.onReset(engine);
        // Starts in kickoff state 2202 instead of 2201, so the first hit begins play.
        engine.getState().logic = 2202;
    }

    @Override
    public void onBallHitsGround(Engine<GameState> engine) {
        if (engine.getState().logic == 2203) {
            engine.getState().logic = 2205;
            engine.fireEvent(1031, 1500L);
        }
    }

    @Override
    public void onNextRound(Engine<GameState> engine) {
        GameState state = engine.getState();
        engine.fireEvent(1025);
        resetPlayersAndBall(state);
    }

}
