/*
 * Base state for the game and menu screens. The event filter and the fixed delayed-event slots are
 * saved, while display size, aspect and projection matrices are transient and filled in by
 * BaseRenderer when the viewport changes.
 */
package org.fenlarix.madvolley.beans;

import android.graphics.Matrix;

import java.io.Serializable;

import org.fenlarix.madvolley.Constants;

public class State implements Serializable {

	private static final long serialVersionUID = 1L;

	public transient int numUpdatePerRenderPhase = 0;

	public int eventFilter = Constants.EVENTS_ALL;
	/**
	 * Fixed capacity of NUM_DELAYED_EVENTS event slots; entries start null.
	 */
	public Event[] events = new Event[Constants.NUM_DELAYED_EVENTS];
	
	public transient int displayWidth;
	public transient int displayHeight;
	public transient float displayAspect;
	public transient float displayAspectInv;
	public transient Matrix projection;
	public transient Matrix projectionInv;
	
	public transient boolean debug;
	
}
