/*
 * Best-of-five rules. Each rally scores one point, and the first side to reach 3 points wins a
 * set, which zeroes both point counts. The first side to win 3 sets finishes the game. A ground
 * contact during play scores through applyPoints and then either finishes the game or schedules
 * the next round, whose handler swaps the serve and resets positions.
 */
package org.fenlarix.madvolley.game;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Engine;

public class GameTypeLogicBestOf5 extends GameTypeLogicBase {

    @Override
    public void onBallHitsGround(Engine<GameState> engine) {
        GameState state = engine.getState();
        if (state.logic == Constants.LOGIC_GAME_RUNNING) {
            // Leaving the running state first makes repeated ground contacts in one rally score
            // once.
            state.logic = Constants.LOGIC_GAME_POST;
            applyPoints(engine);
            if (state.player1.score >= 3) {
                state.player1.score = 0;
                state.player2.score = 0;
                state.player1.matches += 1;
            }
            else if (state.player2.score >= 3) {
                state.player1.score = 0;
                state.player2.score = 0;
                state.player2.matches += 1;
            }
            engine.fireEvent(Constants.EVENT_INGAME_SCORE_UPDATED);
            if (state.player1.matches == 3 || state.player2.matches == 3) {
                // Only one side can have 3 sets at this point, so the comparison picks that side.
                finishGame(engine, (state.player1.matches > state.player2.matches ? Constants.PLAYER_1 : Constants.PLAYER_2));
            }
            else {
                engine.fireEvent(Constants.EVENT_INGAME_NEXT_ROUND, 1500L);
            }
        }
    }

    @Override
    public void onNextRound(Engine<GameState> engine) {
        GameState state = engine.getState();
        engine.fireEvent(Constants.EVENT_INGAME_KICKOFF);
        // turn is changed before resetPlayersAndBall, which reads it to place the ball for the new
        // server; (turn + 1) % 2 maps 0 to 1 and 1 to 0.
        state.turn = (state.turn + 1) % 2;
        resetPlayersAndBall(state);
        // The matchball event marks a point that can decide the game: 2 sets and 2 points.
        if ((state.player1.matches == 2 && state.player1.score == 2)
                || (state.player2.matches == 2 && state.player2.score == 2)) {
            engine.fireEvent(Constants.EVENT_INGAME_MATCHBALL);
        }
    }

    /**
     * The field is split at x = 0, and negative x maps to PLAYER_1. If the ball lands on the half
     * other than the last toucher's, the last toucher scores; if it lands on the toucher's own
     * half, the other side scores. Example: lastContact PLAYER_2 and the ball lands at x = -3, so
     * p is PLAYER_1, which differs, and player 2 scores.
     */
    protected void applyPoints(Engine<GameState> engine) {
        GameState state = engine.getState();
        int p = (state.ball.position.x < 0.0f ? Constants.PLAYER_1 : Constants.PLAYER_2);
        if (p != state.lastContact) {
            // did not hit ground on opponent's field but on his own
            if (state.lastContact == Constants.PLAYER_1) {
                state.player1.score += 1;
            }
            else {
                state.player2.score += 1;
            }
        }
        else {
            // hit ground on opponent's field
            if (state.lastContact == Constants.PLAYER_1) {
                state.player2.score += 1;
            }
            else {
                state.player1.score += 1;
            }
        }
    }

}
