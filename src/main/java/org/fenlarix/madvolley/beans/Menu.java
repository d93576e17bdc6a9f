/*
 * Describes one menu: its caption, its items and their layout, which is a list by default, with
 * gallery settings for spacing, rotation, zoom and translation.
 */
package org.fenlarix.madvolley.beans;

import org.fenlarix.madvolley.Constants;

public class Menu {

	public int style;
	public float gallerySpacing;
	
	public boolean showBroadcasts;
	
	public int numDependantItems;
	
	public float galleryRotation;
	public float galleryZoom;
	public float galleryTranslate;
	
	public String caption;
	public MenuItem[] items;
	
	public Menu(String caption, MenuItem[] items) {
		style                = Constants.MENU_STYLE_LIST;
		gallerySpacing       = 50f;
		galleryTranslate     = 0f;
		galleryZoom          = 1.05f;
		galleryRotation      = 0.25f;
		showBroadcasts       = false;
		numDependantItems    = 0;
		
		this.caption     = caption;
		this.items       = items;
	}

	public Menu(MenuItem[] items) {
		this(null, items);
	}

	/**
	 * Leaves both caption and items null; every constructor shares the defaults set in the
	 * two-argument one.
	 */
	public Menu() {
		this(null, null);
	}
	
}
