/*
 * One reusable input record; BaseInput treats type 0 as a free slot.
 */
package org.fenlarix.madvolley.beans;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.util.Vector2D;

public class Input {
	
	public int type = 0;
	
	public int action = Constants.NO_ACTION;
	
	public int keycode = 0;
	
	public Vector2D coords = new Vector2D();

}
