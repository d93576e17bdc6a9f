/*
 * Holds the states from TrophyStatesDAO; TrophyService walks them in array order.
 */
package org.fenlarix.madvolley.stats;

public class TrophyStates {

	public TrophyState[] states;
}
