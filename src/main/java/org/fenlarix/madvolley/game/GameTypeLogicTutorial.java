/*
 * Practice rules with no scoring and no end. Play starts at kickoff, and each ground contact
 * during play schedules a new kickoff after 1500 ms. The kickoff resets positions without changing
 * the serve.
 */
package org.fenlarix.madvolley.game;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Engine;

public class GameTypeLogicTutorial extends GameTypeLogicBase {

    @Override
    public void onReset(Engine<GameState> engine) {
        super.onReset(engine);
        // Starts in the kickoff state instead of the intro, so the first hit begins play.
        engine.getState().logic = Constants.LOGIC_GAME_KICKOFF;
    }

    @Override
    public void onBallHitsGround(Engine<GameState> engine) {
        if (engine.getState().logic == Constants.LOGIC_GAME_RUNNING) {
            engine.getState().logic = Constants.LOGIC_GAME_POST;
            engine.fireEvent(Constants.EVENT_INGAME_NEXT_ROUND, 1500L);
        }
    }

    @Override
    public void onNextRound(Engine<GameState> engine) {
        GameState state = engine.getState();
        engine.fireEvent(Constants.EVENT_INGAME_KICKOFF);
        resetPlayersAndBall(state);
    }

}
