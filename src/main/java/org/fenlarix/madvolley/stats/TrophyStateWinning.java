/*
 * Trophy for winning streaks in one game type, reusing size and getStateMax from the whitewash
 * trophy but reading the winning streak counter for that type and difficulty.
 */
package org.fenlarix.madvolley.stats;

import android.content.Context;
import android.content.SharedPreferences;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.util.ResourceUtil;

public class TrophyStateWinning extends TrophyStateWhiteWash {
	
	private static final String FORMAT_ID = "trophy.winning.%d.%d";
	
	private static final String FORMAT_NAME = "trophy_winning_%d_%d";
	
	public int gameType;


	@Override
	protected String getId() {
		return String.format(FORMAT_ID, size, gameType);
	}

	@Override
	protected String getName(Context context) {
		return ResourceUtil.getString(context, String.format(FORMAT_NAME, size, gameType));
	}

	@Override
	protected int getState(SharedPreferences stats, int difficulty) {
		// The parent's helper is private and reads the whitewash counter, so this override uses
		// its own.
		int s = getValue(stats, difficulty, gameType);
		if ( s > size ) {
			s = size;
		}
		return s;
	}
	
	@Override
	protected int updateMaterial(SharedPreferences stats, GameState gameState, int materialCurrent) {
		// Games of any other type leave the material as is; otherwise the same rule as the
		// whitewash trophy applies.
		return gameState.type != gameType ? materialCurrent : (( getValue(stats, gameState.difficulty, gameType) >= size && gameState.difficulty > materialCurrent ) ? gameState.difficulty : materialCurrent);
	}
	
	private int getValue(SharedPreferences stats, int difficulty, int gameType) {
		return stats.getInt(StatsKeys.getWinningStreakKey(difficulty, gameType), 0);
	}
}
