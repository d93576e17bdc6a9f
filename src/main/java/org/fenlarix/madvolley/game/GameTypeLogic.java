/*
 * Declares the hooks a game mode implements: a per-frame update plus handlers for reset, pause,
 * resume, ball contacts, ground contact, rounds, kickoff and finish, each given the engine that
 * holds the shared GameState.
 */
package org.fenlarix.madvolley.game;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Engine;

public interface GameTypeLogic {

    void update(Engine<GameState> engine);

    void onReset(Engine<GameState> engine);

    void onPause(Engine<GameState> engine);

    void onResume(Engine<GameState> engine);

    void onPlayerHitsBall(Engine<GameState> engine);

    void onPlayerHitsBallMaximum(Engine<GameState> engine);

    void onBallHitsGround(Engine<GameState> engine);

    void onNextRound(Engine<GameState> engine);

    void onKickoff(Engine<GameState> engine);

    void onFinished(Engine<GameState> engine);

}
