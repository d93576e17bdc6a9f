/*
 * Mutable 2D float vector for the game's math. Instance methods change this vector and return it
 * so that calls can chain. The static forms copy their first argument and leave their inputs
 * unchanged. The line helpers write into a caller-supplied out vector and share static scratch
 * storage across all calls.
 */
package org.fenlarix.madvolley.util;

import android.graphics.Matrix;
import android.util.FloatMath;

import java.io.Serializable;

public class Vector2D implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared instance: changing it through the chaining methods changes it for every user.
	 */
	public static final Vector2D ZERO = new Vector2D();
 	
	public float x = 0.0f;
	public float y = 0.0f;

	public Vector2D() {
	}

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2D(Vector2D v) {
		this.x = v.x;
		this.y = v.y;
	}
	
	public Vector2D(float[] v) {
		this.x = v[0];
		this.y = v[1];
	}

	public Vector2D set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2D set(Vector2D v) {
		this.x = v.x;
		this.y = v.y;
		return this;
	}
	
	public Vector2D zero() {
		this.x = 0.0f;
		this.y = 0.0f;
		return this;
	}
	
	public boolean isZero() {
		return x == 0.0f && y == 0.0f;
	}
	
	public Vector2D copy() {
		return new Vector2D(x, y);
	}
	
	public Vector2D random(float length) {
		// Each component is uniform in [-length, length); for example, length 3 with a random
		// value of 0.75 gives 2·3·0.25 = 1.5.
		return this.set(2.0f * length * ((float)Math.random() - 0.5f), 2.0f * length *((float)Math.random() - 0.5f));
	}

	public Vector2D add(Vector2D v) {
		this.x += v.x;
		this.y += v.y;
		return this;
	}

	public Vector2D sub(Vector2D v) {
		this.x -= v.x;
		this.y -= v.y;
		return this;
	}

	public Vector2D scale(float s) {
		this.x *= s;
		this.y *= s;
		return this;
	}
	
	public Vector2D scale(float sx, float sy) {
		this.x *= sx;
		this.y *= sy;
		return this;
	}
	
	public Vector2D translate(float tx, float ty) {
		this.x += tx;
		this.y += ty;
		return this;
	}

	public float dot(Vector2D v) {
		return this.x * v.x + this.y * v.y;
	}

	public float lengthSq() {
		return this.dot(this);
	}

	public float length() {
		return FloatMath.sqrt(this.lengthSq());
	}

	public Vector2D normalize() {
		float s = this.length();
		// A zero vector keeps s at 0, so the vector stays zero and nothing is divided by zero.
		if (s > 0.0f)
			s = 1.0f / s;
		this.x *= s;
		this.y *= s;
		return this;
	}
	
	public Vector2D invert() {
		this.x *= -1.0f;
		this.y *= -1.0f;
		return this;
	}
	
	public static Vector2D add(Vector2D v1, Vector2D v2) {
		return new Vector2D(v1).add(v2);
	}

	public static Vector2D sub(Vector2D v1, Vector2D v2) {
		return new Vector2D(v1).sub(v2);
	}

	public static Vector2D scale(Vector2D v, float s) {
		return new Vector2D(v).scale(s);
	}
	
	public static Vector2D normalize(Vector2D v) {
		return new Vector2D(v).normalize();
	}
	
	public static Vector2D invert(Vector2D v) {
		return new Vector2D(v).invert();
	}

	public static float dot(Vector2D v1, Vector2D v2) {
		return v1.dot(v2);
	}
	
	private static final Vector2D temp1 = new Vector2D();
	private static final Vector2D temp2 = new Vector2D();
	/**
	 * Computes a + (b−a)·((p−a)·(b−a)/|b−a|²), the foot of the perpendicular from p. For example,
	 * a=(0,0), b=(2,0), p=(1,5) gives (1,0). If a equals b, out is just a. out must not be b or p,
	 * because out is overwritten with a before those are read.
	 */
	public static void projectPointOnLine(Vector2D a, Vector2D b, Vector2D p, Vector2D out) {
		out.set(a);
		temp1.set(b).sub(a);
		float f = temp1.lengthSq();
		if(f != 0.0f) {
			temp2.set(p).sub(a);
			out.add(temp1.scale(Vector2D.dot(temp2, temp1) / f));
		}
	}
	
	public static void mirrorPointOnLine(Vector2D a, Vector2D b, Vector2D p, Vector2D out) {
		projectPointOnLine(a, b, p, out);
		// Computes p + 2·(foot − p); in the example above, (1,5) maps to (1,−5).
		out.sub(p).scale(2.0f).add(p);
	}
	
	private static final float temp[] = new float[2];
	public static void transform(Vector2D vector, Matrix matrix, Vector2D out) {
		temp[0] = vector.x;
		temp[1] = vector.y;
		// mapPoints applies the full matrix, including translation, in place on the scratch array,
		// so out may be the same object as vector.
		matrix.mapPoints(temp);
		out.x = temp[0];
		out.y = temp[1];
	}
}
