/*
 * Ball data over Entity: the constructor sets its size, bounce and default type, and a random
 * ancle in [0, 360) from Math.random.
 */
package org.fenlarix.madvolley.beans;

import org.fenlarix.madvolley.Constants;

public class Ball extends Entity {

	private static final long serialVersionUID = 1L;

	public int type;
	public boolean sticky;
	public float ancle;
	public float animExplosion;
	public float fuse;
	
	public Ball() {
		radius = 25f;
		friction = 0.8f;
		elasticity = 0.60f;
		type = Constants.BALL_TYPE_DEFAULT;
		
		ancle = (float)Math.random()*360f;
	}

}
