/*
 * Base for one trophy whose material tier is kept in shared preferences under the subclass id.
 * load reads the tier and builds the captions; update asks the subclass for a new tier and save
 * writes it, so callers save after update reports a change. Tier values double as difficulty
 * levels, as load passes each tier to getState.
 */
package org.fenlarix.madvolley.stats;

import android.content.Context;
import android.content.SharedPreferences;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.Trophy;

public abstract class TrophyState {

	private static final String FORMAT_STATE = "%s: %d/%d";
	
	private static final String STATE_SEPARATOR = ", ";
	
	public int belt;
	
	public int medal;
	
	private int material;
	
	/**
	 * Name and progress text, built only in load, so a trophy created after update still shows the
	 * progress from load.
	 */
	private String captions[];
	
	/**
	 * Material is the highest tier earned, TROPHY_MATERIAL_NONE for none, so captions list only the
	 * tiers still to earn.
	 */
	public void load(Context context, SharedPreferences preferences) {
		material = preferences.getInt(getId(), Constants.TROPHY_MATERIAL_NONE);
		StringBuilder captionState = null;
		// Example: with bronze earned, counts 2 and 0 and a maximum of 5 give the silver and gold
		// parts 2/5 and 0/5, joined by a comma; with gold earned no part is added and the finished
		// text is used.
		for ( int i = Constants.TROPHY_MATERIAL_BRONZE; i <= Constants.TROPHY_MATERIAL_GOLD; i++ ) {
			if ( i > material ) {
				if ( captionState == null ) {
					captionState = new StringBuilder();
				}
				else {
					captionState.append(STATE_SEPARATOR);
				}
				String captionMaterial;
				switch (i) {
				case Constants.TROPHY_MATERIAL_SILVER:
					captionMaterial = context.getString(R.string.silver);
					break;
				case Constants.TROPHY_MATERIAL_GOLD:
					captionMaterial = context.getString(R.string.gold);
					break;
				default:
					captionMaterial = context.getString(R.string.bronze);
					break;
				}
				int state = getState(preferences, i);
				captionState.append(String.format(FORMAT_STATE, captionMaterial, state, getStateMax(i)));
			}
		}
		if ( captionState == null ) {
			captionState = new StringBuilder(context.getString(R.string.finished));
		}
		captions = new String[] {
				getName(context),
				captionState.toString()
		};
	}
	
	public void save(SharedPreferences.Editor edit) {
		edit.putInt(getId(), material);
	}
	
	public boolean update(SharedPreferences stats, GameState gameState) {
		int materialNew = updateMaterial(stats, gameState, material);
		boolean updated = false;
		if ( materialNew != material ) {
			material = materialNew;
			updated = true;
		}
		return updated;
	}
	
	public Trophy createTrophy(Context context) {
		return Trophy.create(context, belt, medal, material, captions);
	}
	
	protected abstract String getId();
	
	protected abstract String getName(Context context);
	
	protected abstract int getState(SharedPreferences stats, int difficulty);
	
	protected abstract int getStateMax(int difficulty);

	protected abstract int updateMaterial(SharedPreferences stats, GameState gameState, int materialCurrent);
}
