/*
 * Shared rules for the game modes, driven by the phase held in state.logic. update advances the
 * clock and the kickoff stopwatch. onPlayerHitsBall moves kickoff to running and counts
 * consecutive contacts per side, firing the maximum event, whose default handler treats it as a
 * ground contact. finishGame enters the post phase and schedules the finished event, whose handler
 * onFinished asks the TrophyService for trophies. Subclasses override the ground, round and reset
 * hooks to do the scoring.
 */
package org.fenlarix.madvolley.game;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Engine;
import org.fenlarix.madvolley.stats.TrophyService;

public abstract class GameTypeLogicBase implements GameTypeLogic {

    @Override
    public void update(Engine<GameState> engine) {
        GameState state = engine.getState();
        // The clock only runs while the game is running and never while a tutorial is shown; each
        // update moves it 40 ms in timeDirection.
        if (!state.paused && state.logic == Constants.LOGIC_GAME_RUNNING && state.tutorial == null) {
            state.time += state.timeDirection * Constants.FIXED_FRAME_RATE;
            // contactDelay counts down by one per running frame. onPlayerHitsBall sets it to 5, so
            // touches within the next 5 running frames count as a single contact.
            if (state.contactDelay > 0) {
                state.contactDelay -= 1;
            }
        }
        if (!state.paused && state.logic == Constants.LOGIC_GAME_KICKOFF) {
            // Measures time since kickoff while in kickoff state; onKickoff zeroes it.
            state.kickoffWatch += Constants.FIXED_FRAME_RATE;
        }
    }

    @Override
    public void onReset(Engine<GameState> engine) {
        GameState state = engine.getState();
        // Resets to the intro state; subclasses may set a different start state after calling this.
        state.logic = Constants.LOGIC_GAME_INTRO;
        state.time = 0;
        // Player 1 serves first. resetPlayersAndBall reads turn to place the ball, so turn must be
        // set before that call.
        state.turn = Constants.PLAYER_1;
        state.player1.score = 0;
        state.player2.score = 0;
        state.player1.matches = 0;
        state.player2.matches = 0;
        state.won = Constants.NO_PLAYER;
        // Clearing trophies and showTrophy drops any result left from the previous game.
        state.trophies = null;
        state.showTrophy = 0;
        state.hurried = false;
        resetPlayersAndBall(state);
        engine.fireEvent(Constants.EVENT_INGAME_SCORE_UPDATED);
    }

    @Override
    public void onPause(Engine<GameState> engine) {
        // noop
    }

    @Override
    public void onResume(Engine<GameState> engine) {
        // noop
    }

    @Override
    public void onPlayerHitsBall(Engine<GameState> engine) {
        GameState state = engine.getState();
        // The first hit after kickoff starts play, so the clock and contact counting begin here.
        if (state.logic == Constants.LOGIC_GAME_KICKOFF) {
            state.logic = Constants.LOGIC_GAME_RUNNING;
        }
        if (state.logic == Constants.LOGIC_GAME_RUNNING) {
            // lastContact is read here but not set, so it must already name the toucher when this
            // hook runs. A counted touch by one side zeroes the other side's count. Example: with
            // maxContacts 3, a fourth separate touch by player 1 brings the count to 4 and the
            // maximum event fires.
            if (state.contactDelay == 0) {
                if (state.lastContact == Constants.PLAYER_1) {
                    state.player1.contactCount += 1;
                    state.player2.contactCount = 0;
                }
                else if (state.lastContact == Constants.PLAYER_2) {
                    state.player1.contactCount = 0;
                    state.player2.contactCount += 1;
                }
                state.contactDelay = 5;
            }
            // The maximum event fires once a side exceeds maxContacts, not when it reaches it.
            if (state.player1.contactCount > state.maxContacts || state.player2.contactCount > state.maxContacts) {
                engine.fireEvent(Constants.EVENT_INGAME_PLAYER_HITS_BALL_MAXIMUM);
            }
        }
    }

    @Override
    public void onBallHitsGround(Engine<GameState> engine) {
        // noop
    }

    @Override
    public void onPlayerHitsBallMaximum(Engine<GameState> engine) {
        // By default, going over the contact limit is scored like the ball touching the ground,
        // through the subclass's onBallHitsGround.
        onBallHitsGround(engine);
    }

    @Override
    public void onNextRound(Engine<GameState> engine) {
        // noop
    }

    @Override
    public void onKickoff(Engine<GameState> engine) {
        GameState state = engine.getState();
        state.kickoffWatch = 0;
    }

    /**
     * Enters the finished phase and stores the trophies returned by TrophyService. showTrophy
     * starts at their count, and the achieved event fires only if at least one trophy was
     * returned.
     */
    @Override
    public void onFinished(Engine<GameState> engine) {
        GameState state = engine.getState();
        state.logic = Constants.LOGIC_GAME_FINISHED;
        TrophyService trophyService = (TrophyService) engine.getService(TrophyService.class);
        state.trophies = trophyService.updateTrophies(engine.getContext(), engine.getState());
        if (state.trophies != null && state.trophies.length > 0) {
            state.showTrophy = state.trophies.length;
            engine.fireEvent(Constants.EVENT_INGAME_TROPHY_ACHIEVED);
        }
        else {
            state.showTrophy = 0;
        }
    }

    /**
     * The post state ends play now; the finished event follows after 2000 ms.
     */
    protected void finishGame(Engine<GameState> engine, int winner) {
        engine.getState().won = winner;
        engine.getState().logic = Constants.LOGIC_GAME_POST;
        engine.fireEvent(Constants.EVENT_INGAME_FINISHED, 2000L);
    }

    /**
     * Returns both players and the ball to their start positions at rest and clears contact
     * tracking. Scores and the phase are left unchanged.
     */
    protected void resetPlayersAndBall(GameState state) {
        state.lastContact = Constants.NO_PLAYER;
        state.contactDelay = 0;
        state.player1.position.set(state.player1Start);
        state.player1.velocity.zero();
        state.player1.motion.zero();
        state.player1.target = null;
        state.player1.contactCount = 0;
        state.player2.position.set(state.player2Start);
        state.player2.velocity.zero();
        state.player2.motion.zero();
        state.player2.target = null;
        state.player2.contactCount = 0;
        // The serving side is picked by turn: PLAYER_1 places the ball for player 1, otherwise for
        // player 2.
        state.ball.position.set((state.turn == Constants.PLAYER_1 ? state.ballForPlayer1Start : state.ballForPlayer2Start));
        state.ball.velocity.zero();
    }

}
