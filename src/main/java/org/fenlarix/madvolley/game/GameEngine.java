package org.fenlarix.madvolley.game;

import android.app.Activity;
import android.os.Parcelable;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Component;
import org.fenlarix.madvolley.core.Engine;
import org.fenlarix.madvolley.core.Service;
import org.fenlarix.madvolley.stats.TrophyService;
import org.fenlarix.madvolley.util.SerializableParcelable;

/**
 * One of the main core classes that contains all game components and services.
 */
public class GameEngine extends Engine<GameState> {

	/**
	 * Tries to instantly reset the game engine.
	 */		
	public void reset() {
		fireEvent(Constants.EVENT_GAME_RESET);
	}

	/**
	 * Tries to instantly pause the game engine.
	 * @see GameEngine#resume()
	 */	
	public void pause() {
		fireEvent(Constants.EVENT_GAME_PAUSE);
	}
	
	
	/**
	 * Checks if the game engine is paused.
	 * @return whether the game engine is paused or not
	 * @see GameEngine#pause()
	 */
	public boolean paused() {
		return getState().paused;    
	}

	/**
	 * Tries to instantly resume a paused game engine.
	 * @see GameEngine#pause()
	 */	
	public void resume() {
		fireEvent(Constants.EVENT_GAME_RESUME);
	}

	@Override
	protected Component<GameState>[] createComponents() {
		// Components run in this array order, so input and physics see the logic state set earlier
		// in the same pass.
		return new Component[] { new GameLogic(), new GameInput(), new GamePhysics(),
				new GameRenderer(), new GameTutorial(), new GameRendererHUD(), new GameSound() };
	}

	@Override
	protected Service[] createServices() {
		return new Service[] { new TrophyService() };
	}

	@Override
	protected GameState createState() {
		// The cast assumes the context is an Activity whose intent has extras; a missing extras
		// bundle throws here rather than falling back to a new state.
		Parcelable data = ((Activity) getContext()).getIntent().getExtras().getParcelable(Constants.INTENT_EXTRAS_GAME);
		GameState gameState = null;

		// Any parcelable that is not a SerializableParcelable is ignored and a fresh default state
		// is used instead.
		if (data != null && data instanceof SerializableParcelable)
			gameState = (GameState) ((SerializableParcelable) data).getData();
		else
			gameState = new GameState();
		return gameState;
	}

}
