/*
 * Serializable eye data: an offset position, a radius and a size. The no-argument constructor
 * leaves position null and both numbers 0.
 */
package org.fenlarix.madvolley.beans;

import java.io.Serializable;

import org.fenlarix.madvolley.util.Vector2D;

public class PlayerEye implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Vector2D position;
	public float radius;
	public float size;

	public PlayerEye() {
		super();
	}
	
	public PlayerEye(Vector2D position, float radius, float size) {
		super();
		this.position = position;
		this.radius   = radius;
		this.size     = size;
	}
	
}
