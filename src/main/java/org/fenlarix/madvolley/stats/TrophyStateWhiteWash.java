/*
 * Trophy earned by whitewash streaks of at least size games; the material awarded is the
 * difficulty at which the streak was reached.
 */
package org.fenlarix.madvolley.stats;

import android.content.Context;
import android.content.SharedPreferences;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.util.ResourceUtil;

public class TrophyStateWhiteWash extends TrophyState {

	private static final String FORMAT_ID = "trophy.whitewash.%d";
	
	private static final String FORMAT_NAME = "trophy_whitewash_%d";

	public int size;

	@Override
	protected String getId() {
		return String.format(FORMAT_ID, size);
	}

	@Override
	protected String getName(Context context) {
		return ResourceUtil.getString(context, String.format(FORMAT_NAME, size));
	}

	@Override
	protected int getState(SharedPreferences stats, int difficulty) {
		int s = getValue(stats, difficulty);
		// Clamped so progress never reads beyond size/size.
		if ( s > size ) {
			s = size;
		}
		return s;
	}

	@Override
	protected int getStateMax(int difficulty) {
		return size;
	}

	@Override
	protected int updateMaterial(SharedPreferences stats, GameState gameState, int materialCurrent) {
		// Raises material only: with size 3, a streak of 3 at difficulty 2 and material 1 gives 2;
		// a lower difficulty keeps the current material.
		return ( getValue(stats, gameState.difficulty) >= size && gameState.difficulty > materialCurrent ) ? gameState.difficulty : materialCurrent;
	}
	
	private int getValue(SharedPreferences stats, int difficulty) {
		return stats.getInt(StatsKeys.getWhitewashStreakKey(difficulty), 0);
	}
}
