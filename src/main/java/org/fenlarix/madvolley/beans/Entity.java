/*
 * Serializable base data for a moving body: position, center offset, radius, velocity, motion,
 * friction, elasticity and maxSpeed. The drawable is transient, so only the resource name is saved
 * with it.
 */
package org.fenlarix.madvolley.beans;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

import org.fenlarix.madvolley.util.Vector2D;

public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Vector2D position = new Vector2D();
	public Vector2D center = new Vector2D();
	
	public float radius;
	public Vector2D velocity = new Vector2D();
	public Vector2D motion = new Vector2D();
	public float friction = 1f;
	public float elasticity = 1f;
	public float maxSpeed = 20;
	
	public int state;
	
	public transient Drawable drawable;
	public String resource;
	
}
