/*
 * Bomb mode built on best-of-five. The ball carries a fuse that burns down on each running frame.
 * A ground contact, or the fuse reaching zero, explodes it, while going over the contact limit
 * scores without an explosion. calcScore gives the point to the side opposite the ball's half and
 * ends the game at 10 points, replacing the parent's set counting. Otherwise it schedules the next
 * round, where a spent fuse is rearmed. The parent's update, reset and next-round steps still run
 * first.
 */
package org.fenlarix.madvolley.game;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Engine;

public class GameTypeLogicBomb extends GameTypeLogicBestOf5 {

    /**
     * Points needed to win. The equality check in calcScore works because each call adds exactly
     * one point.
     */
    private static final int MAX_SCORE = 10;

    @Override
    public void update(Engine<GameState> engine) {
        super.update(engine);
        GameState state = engine.getState();
        // ball explosion anim
        if (state.ball.fuse <= 0.0f) {
            state.ball.animExplosion += 1.0f;
        }
        if (state.logic == Constants.LOGIC_GAME_RUNNING && !state.paused) {
            // Warns once per fuse when less than a quarter remains; resetState clears hurried for
            // the next fuse.
            if (!state.hurried && state.ball.fuse < 0.25f) {
                // hurry up warning
                state.hurried = true;
                engine.fireEvent(Constants.EVENT_INGAME_HURRY_UP);
            }
            // update ball FUSE
            if (state.ball.fuse > 0.0f) {
                // Burns 0.005 on about 90% of frames and 0.001 otherwise, about 0.0046 per frame
                // on average, so a full fuse of 1.0 lasts roughly 217 running frames.
                state.ball.fuse -= Math.random() > 0.1 ? 0.005f : 0.001f;
            }
            else {
                // The fuse reached zero on an earlier frame. calcScore leaves the running phase,
                // so this branch runs once per fuse.
                calcScore(engine, state, true);
            }
        }
    }

    @Override
    public void onReset(Engine<GameState> engine) {
        super.onReset(engine);
        // Arms a fresh fuse after the base reset of scores and positions.
        resetState(engine.getState());
    }

    @Override
    public void onNextRound(Engine<GameState> engine) {
        super.onNextRound(engine);
        // The fuse is rearmed only after an explosion, so a round ended by the contact limit keeps
        // its partly burnt fuse.
        if (engine.getState().ball.fuse <= 0.0f) {
            resetState(engine.getState());
        }
        // The matchball event fires when either side is one point from 10.
        if (engine.getState().player1.score >= MAX_SCORE - 1 || engine.getState().player2.score >= MAX_SCORE - 1) {
            engine.fireEvent(Constants.EVENT_INGAME_MATCHBALL);
        }
    }

    @Override
    public void onBallHitsGround(Engine<GameState> engine) {
        GameState state = engine.getState();
        if (state.logic == Constants.LOGIC_GAME_RUNNING) {
            calcScore(engine, state, true);
        }
    }

    @Override
    public void onPlayerHitsBallMaximum(Engine<GameState> engine) {
        GameState state = engine.getState();
        if (state.logic == Constants.LOGIC_GAME_RUNNING) {
            calcScore(engine, state, false);
        }
    }

    private void calcScore(Engine<GameState> engine, GameState state, boolean explosion) {
        if (explosion) {
            // The exploding ball is made sticky and its fuse forced to zero, which also starts the
            // explosion animation counter in update.
            state.ball.sticky = true;
            state.ball.state = Constants.ENTITY_STATE_EXPLODING;
            state.ball.fuse = 0.0f;
            // blast!
            engine.fireEvent(Constants.EVENT_INGAME_EXPLOSION);
        }
        // The side whose half holds the ball, with negative x being player 1's, loses the point;
        // on an explosion that side is charred and the blast position is recorded.
        if (state.ball.position.x < 0.0f) {
            // gets a point
            state.player2.score += 1;
            if (explosion) {
                state.player1.state = Constants.ENTITY_STATE_CHARRED;
                state.explosionMark = state.ball.position.x;
            }
        }
        else {
            // gets a point
            state.player1.score += 1;
            if (explosion) {
                state.player2.state = Constants.ENTITY_STATE_CHARRED;
                state.explosionMark = state.ball.position.x;
            }
        }
        engine.fireEvent(Constants.EVENT_INGAME_SCORE_UPDATED);
        // Reaching exactly MAX_SCORE ends the game through finishGame.
        if (state.player1.score == MAX_SCORE || state.player2.score == MAX_SCORE) {
            finishGame(engine, (state.player1.score > state.player2.score ? Constants.PLAYER_1 : Constants.PLAYER_2));
        }
        else {
            // This mode waits 3000 ms before the next round, against the parent's 1500 ms.
            state.logic = Constants.LOGIC_GAME_POST;
            engine.fireEvent(Constants.EVENT_INGAME_NEXT_ROUND, 3000L);
        }
    }

    /**
     * Restores a fresh bomb: full fuse, default entity states, no explosion animation and no
     * explosion mark.
     */
    private void resetState(GameState state) {
        state.hurried = false;
        state.ball.fuse = 1.0f;
        state.ball.sticky = false;
        state.ball.animExplosion = 0;
        state.ball.type = Constants.BALL_TYPE_BOMB;
        state.ball.state = Constants.ENTITY_STATE_DEFAULT;
        state.player1.state = Constants.ENTITY_STATE_DEFAULT;
        state.player2.state = Constants.ENTITY_STATE_DEFAULT;
        state.explosionMark = 0;
    }

}
