package org.fenlarix.madvolley.stats;

public abstract class StatsKeys {
	
	/**
	 * Example: difficulty 2, game type 1 gives "stats.winning.2.1".
	 */
	public static String getWinningStreakKey(int difficulty, int gameType) {
		return String.format("stats.winning.%d.%d", difficulty, gameType);
	}
	
	public static String getWhitewashStreakKey(int difficulty) {
		return String.format("stats.whitewash.%d", difficulty);
	}
}
