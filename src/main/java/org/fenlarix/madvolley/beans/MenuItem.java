/*
 * One selectable menu entry, shown either as text captions or as a drawable, carrying a command
 * number and optional userData. The shorter constructors all delegate to the three-argument forms.
 */
package org.fenlarix.madvolley.beans;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.fenlarix.madvolley.util.Vector2D;

public class MenuItem {
	
	public String[] captions;
	public transient Drawable drawable;
	public Vector2D position = new Vector2D();
	public int command;
	public Object userData;
	public float fontSize = 30;
	public int z;
	public Rect bounds;
	public boolean wobble;
	public boolean locked;
	public boolean indepenent;

	public MenuItem(String caption, int command, Object userData) {
		// A null caption yields null captions, not an array holding null.
		this((caption != null ? new String[] { caption } : null), command, userData);
	}
	
	public MenuItem(String[] captions, int command, Object userData) {
		this.captions = captions;
		this.command = command;
		this.userData = userData;
	}
	
	public MenuItem(Drawable drawable, int command, Object userData) {
		this.drawable = drawable;
		this.command = command;
		this.userData = userData;
	}
	
	public MenuItem() {
		// The cast selects the String form; a bare null would be ambiguous between the String,
		// String[] and Drawable constructors.
		this((String) null, 0, null);
	}

	public MenuItem(String caption) {
		this(caption, 0, null);
	}

	public MenuItem(String caption, int command) {
		this(caption, command, null);
	}

	public MenuItem(String caption, Object userData) {
		this(caption, 0, userData);
	}
	
	public MenuItem(Drawable drawable, int command) {
		this(drawable, command, null);
	}
}
