/*
 * One tutorial step: shown text or its resource name, a duration, drawable resource names and a
 * renderer class name. The renderer and drawables themselves are transient.
 */
package org.fenlarix.madvolley.beans;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class TutorialStep implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String rendererClassname;
	public transient TutorialStepRenderer renderer;
	
	public String text;
	public String textResource;
	public long duration;
	
	public String[] drawableResources;
	public transient Drawable[] drawables;
	
}
