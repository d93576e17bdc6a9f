package org.fenlarix.madvolley.game;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Engine;

/**
 * Rallies to 3 points win a set; 3 sets win the game.
 */
public class GameTypeLogicBestOf5 extends GameTypeLogicBase {

    @Override
    public void onBallHitsGround(Engine<GameState> engine) {
        GameState state = engine.getState();
        if (state.logic == 2203) {
            // Leaving state 2203 first makes repeated ground contacts in one rally score once.
            state.logic = 2205;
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
            engine.fireEvent(1032);
            // Sets are checked after the points reset, so the score shown is already 0-0 for a new
            // set.
            if (state.player1.matches == 3 || state.player2.matches == 3) {
                finishGame(engine, (state.player1.matches > state.player2.matches ? 0 : 1));
            }
            else {
                engine.fireEvent(1031, 1500L);
            }
        }
    }

    @Override
    public void onNextRound(Engine<GameState> engine) {
        GameState state = engine.getState();
        engine.fireEvent(1025);
        state.turn = (++state.turn) % 2;
        resetPlayersAndBall(state);
        // Event 1037 marks a point that can decide the game: 2 sets and 2 points.
        if ((state.player1.matches == 2 && state.player1.score == 2)
                || (state.player2.matches == 2 && state.player2.score == 2)) {
            engine.fireEvent(1037);
        }
    }

    protected void applyPoints(Engine<GameState> engine) {
        GameState state = engine.getState();
        // Negative x is player 1's side. A ball landing on the last toucher's own side scores for
        // that toucher; on the other side it scores for the opponent.
        int p = (state.ball.position.x < 0.0f ? 0 : 1);
        if (p != state.lastContact) {
            // did not hit ground on opponent's field but on his own
            if (state.lastContact == 0) {
                state.player1.score += 1;
            }
            else {
                state.player2.score += 1;
            }
        }
        else {
            // hit ground on opponent's field
            if (state.lastContact == 0) {
                state.player2.score += 1;
            }
            else {
                state.player1.score += 1;
            }
        }
    }

}
