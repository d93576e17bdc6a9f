/*
 * Formats the preference keys of streak counters: winning streaks per difficulty and game type,
 * whitewash streaks per difficulty only.
 */
package org.fenlarix.madvolley.stats;

import org.fenlarix.madvolley.Constants;

public abstract class StatsKeys {
	
	public static String getWinningStreakKey(int difficulty, int gameType) {
		return String.format(Constants.STATS_KEY_WINNING_STREAK, difficulty, gameType);
	}
	
	public static String getWhitewashStreakKey(int difficulty) {
		return String.format(Constants.STATS_KEY_WHITEWASH_STREAK, difficulty);
	}
}
