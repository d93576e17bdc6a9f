/*
 * Turns each finished game into streak counters and trophy upgrades. load gets the states from
 * TrophyStatesDAO, restores each from the default shared preferences and builds one Trophy per
 * state. updateTrophies walks the same states, so it needs a successful load first. Counters and
 * trophy materials share those preferences.
 */
package org.fenlarix.madvolley.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.Trophy;
import org.fenlarix.madvolley.core.Service;
import org.fenlarix.madvolley.dao.TrophyStatesDAO;

public class TrophyService implements Service {

	private Trophy[] trophies;
	
	private TrophyStates trophyStates;

	@Override
	public void load(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			trophyStates = TrophyStatesDAO.getInstance().get(context);
			int size = trophyStates.states.length;
			trophies = new Trophy[size];
			for ( int i = 0; i < size; i++ ) {
				trophyStates.states[i].load(context, preferences);
				trophies[i] = trophyStates.states[i].createTrophy(context);
			}
		} catch (Exception e) {
			// Failures are only logged, leaving the fields with whatever was assigned before the
			// error.
			Log.e(Constants.LOG_TAG, "Could not load trophy states", e);
		}
	}

	@Override
	public void unload() {
		trophyStates = null;
		trophies = null;
	}
	
	public Trophy[] updateTrophies(Context context, GameState gameState) {
		
		// Lite builds track nothing and always get an empty array.
		if ( !Constants.lite() ) {
			boolean winning = false;
			boolean whitewash = false;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			switch (gameState.type) {
				// Best of 5 compares matches won; every other type compares points.
				case Constants.GAMETYPE_BEST_OF:
					winning = gameState.player1.matches > gameState.player2.matches;
					whitewash = gameState.player2.matches == 0;
					break;
				default:
					winning = gameState.player1.score > gameState.player2.score;
					whitewash = gameState.player2.score == 0;
					break;
			}

			// Example: player 1 wins 11 to 0, so both streaks grow by one; 11 to 7 grows the
			// winning streak and resets the whitewash streak to 0; a tie resets the winning
			// streak.
			SharedPreferences.Editor edit = preferences.edit();
			String prefKey = StatsKeys.getWinningStreakKey(gameState.difficulty, gameState.type);
			if (winning) {
				incStatsValue(preferences, edit, prefKey);
			} else {
				resetStatsValue(preferences, edit, prefKey);
			}
			prefKey = StatsKeys.getWhitewashStreakKey(gameState.difficulty);
			if (whitewash) {
				incStatsValue(preferences, edit, prefKey);
			} else {
				resetStatsValue(preferences, edit, prefKey);
			}
			// Committed before the trophy checks, because state.update reads the counters back
			// from preferences and would otherwise see the old values.
			edit.commit();
			
			edit = preferences.edit();
			List<Trophy> updatedTrophies = new ArrayList<Trophy>();
			// Only states whose material changed are returned and saved.
			for ( TrophyState state : trophyStates.states ) {
				boolean updated = state.update(preferences, gameState);
				if ( updated ) {
					updatedTrophies.add(state.createTrophy(context));
					state.save(edit);
				}
			}
			edit.commit();
			return updatedTrophies.toArray(new Trophy[0]);
		}
		return new Trophy[0];
	}
	
	/**
	 * The entries are built once in load and are not replaced by updateTrophies, so they keep the
	 * material read at load time.
	 */
	public Trophy[] getAllTrophies() {
		return trophies;
	}

	private int incStatsValue(SharedPreferences preferences, SharedPreferences.Editor edit, String key) {
		int value = preferences.getInt(key, 0);
		value++;
		edit.putInt(key, value);
		return value;
	}
	
	private void resetStatsValue(SharedPreferences preferences, SharedPreferences.Editor edit, String key) {
		edit.putInt(key, 0);
	}
}
