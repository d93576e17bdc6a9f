package org.fenlarix.madvolley.game;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Engine;
import org.fenlarix.madvolley.stats.TrophyService;

/**
 * Shared timing, contact counting and reset; subclasses add the scoring rules.
 */
public abstract class GameTypeLogicBase implements GameTypeLogic {

    @Override
    public void update(Engine<GameState> engine) {
        GameState state = engine.getState();
        // The clock only runs in state 2203 and never while a tutorial is shown; each update moves
        // it 40 ms in timeDirection.
        if (!state.paused && state.logic == 2203 && state.tutorial == null) {
            state.time += state.timeDirection * 40L;
            if (state.contactDelay > 0) {
                state.contactDelay -= 1;
            }
        }
        if (!state.paused && state.logic == 2202) {
            // Measures time since kickoff while in state 2202; onKickoff zeroes it.
            state.kickoffWatch += 40L;
        }
    }

    @Override
    public void onReset(Engine<GameState> engine) {
        GameState state = engine.getState();
        // Resets to state 2201; subclasses may set a different start state after calling this.
        state.logic = 2201;
        state.time = 0;
        state.turn = 0;
        state.player1.score = 0;
        state.player2.score = 0;
        state.player1.matches = 0;
        state.player2.matches = 0;
        state.won = -1;
        state.trophies = null;
        state.showTrophy = 0;
        state.hurried = false;
        resetPlayersAndBall(state);
        engine.fireEvent(1032);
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
        // The first hit after kickoff starts play, so the same hit is counted below.
        if (state.logic == 2202) {
            state.logic = 2203;
        }
        if (state.logic == 2203) {
            // contactDelay blocks counting for 5 updates, so one touch spanning several frames
            // counts once.
            if (state.contactDelay == 0) {
                // A contact by one side resets the other side's count, so only consecutive touches
                // accumulate.
                if (state.lastContact == 0) {
                    state.player1.contactCount += 1;
                    state.player2.contactCount = 0;
                }
                else if (state.lastContact == 1) {
                    state.player1.contactCount = 0;
                    state.player2.contactCount += 1;
                }
                state.contactDelay = 5;
            }
            // Event 1038 fires once a side exceeds maxContacts, not when it reaches it.
            if (state.player1.contactCount > state.maxContacts || state.player2.contactCount > state.maxContacts) {
                engine.fireEvent(1038);
            }
        }
    }

    @Override
    public void onBallHitsGround(Engine<GameState> engine) {
        // noop
    }

    @Override
    public void onPlayerHitsBallMaximum(Engine<GameState> engine) {
        // Reaching the contact limit is treated like the ball landing unless a subclass overrides
        // it.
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

    @Override
    public void onFinished(Engine<GameState> engine) {
        GameState state = engine.getState();
        state.logic = 2206;
        TrophyService trophyService = (TrophyService) engine.getService(TrophyService.class);
        state.trophies = trophyService.updateTrophies(engine.getContext(), engine.getState());
        if (state.trophies != null && state.trophies.length > 0) {
            state.showTrophy = state.trophies.length;
            engine.fireEvent(1039);
        }
        else {
            state.showTrophy = 0;
        }
    }

    /**
     * State 2205 ends play now; event 1035 follows after 2000 ms.
     */
    protected void finishGame(Engine<GameState> engine, int winner) {
        engine.getState().won = winner;
        engine.getState().logic = 2205;
        engine.fireEvent(1035, 2000L);
    }

    protected void resetPlayersAndBall(GameState state) {
        state.lastContact = -1;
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
        // The serving side is picked by turn: 0 places the ball for player 1, otherwise for player
        // 2.
        state.ball.position.set((state.turn == 0 ? state.ballForPlayer1Start : state.ballForPlayer2Start));
        state.ball.velocity.zero();
    }

}
