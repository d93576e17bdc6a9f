/*
 * Player data over Entity: an id, two eyes, score and match counts, contact count and
 * acceleration, plus preview and charred resource names. The charred drawable is transient.
 */
package org.fenlarix.madvolley.beans;

import android.graphics.drawable.Drawable;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.util.Vector2D;

public class Player extends Entity {

	private static final long serialVersionUID = 1L;

	public int id;
	public PlayerEye eye1;
	public PlayerEye eye2;
	public Vector2D target;
	public boolean eyeless;
	public int contactCount;
	public int score;
	public int matches;
	public float acceleration;
	
	public String resourcePreview;
	public String resourceCharred;
	public transient Drawable drawableCharred;

	public Player() {
		this(Constants.PLAYER_1);
	}
	
	/**
	 * Player ids as used by GameState: PLAYER_1 for player1, PLAYER_2 for player2.
	 */
	public Player(int id) {
		this.id             = id;
		radius       = 25f;
		center.set(0f, -30f);
		friction     = 1f;
		elasticity   = 0.9f;
		score        = 0;
		// Overrides the Entity default of 20 with 0.
		maxSpeed     = 0f;
		acceleration = 0.6f;
		
		// Each player builds new eyes and vectors, so the two players never share eye objects.
		this.eye1 = new PlayerEye(new Vector2D(7f, -35f), 5f, 1.1f);
		this.eye2 = new PlayerEye(new Vector2D(15f, -35f), 4f, 0.8f);
	}
	
}
