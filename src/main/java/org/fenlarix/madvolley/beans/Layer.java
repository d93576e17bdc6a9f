/*
 * Serializable settings for one drawn layer: resource name, position, paralax, fake3d, z order and
 * a filter with a fallback color.
 */
package org.fenlarix.madvolley.beans;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import org.fenlarix.madvolley.util.Vector2D;

public class Layer implements Serializable {

	private static final long serialVersionUID = 2L;

	public String resource;

	public Vector2D position = new Vector2D();
	
	public float paralax = 1.0f;
	public float fake3d = 0.0f;
	
	public int z = 0;
	
	@Deprecated
	public int paintColor = 0;
	@Deprecated
	public boolean graphicsHigh = false;
	
	public int filter = 0;
	public int filterFallbackColor = 0;
	public boolean filterFallbackIgnoreFake3d = false;
	
	/**
	 * Drawable, paint and bounds are transient, so they are null after deserialization; only
	 * resource and the plain fields are saved.
	 */
	public transient Drawable drawable;
	public transient Paint paint;
	
	public transient Rect bounds;
	
}
