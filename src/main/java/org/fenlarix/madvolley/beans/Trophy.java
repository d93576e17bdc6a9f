/*
 * A Drawable that layers a belt image and a medal image loaded by resource name, plus caption
 * strings. create picks the images from belt, medal and material.
 */
package org.fenlarix.madvolley.beans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.util.GraphicsUtil;

public class Trophy extends Drawable {

	private static final long serialVersionUID = 1L;
	
	public transient Drawable drawableMedal;
	public transient Drawable drawableBelt;
	public transient String[] captions;

	public static Trophy create(Context context, int belt, int medal, int material, String[] captions) {
		Trophy t = new Trophy();
		
		// Any material other than silver or gold uses "b".
		String materialShort = "b";
		// Example: gold with medal 2 loads trophy_medal_2_g, and silver uses s.
		switch (material) {
		case Constants.TROPHY_MATERIAL_GOLD: materialShort = "g"; break;
		case Constants.TROPHY_MATERIAL_SILVER: materialShort = "s"; break;
		}
		
		// No material loads only medal 0 with no belt, whatever belt and medal are passed.
		if (material == Constants.TROPHY_MATERIAL_NONE) {
			t.drawableMedal = GraphicsUtil.loadDrawable(context, String.format("trophy_medal_%d_%s", 0, materialShort));
		} else {
			t.drawableBelt = GraphicsUtil.loadDrawable(context, String.format("trophy_belt_%d", belt));
			t.drawableMedal = GraphicsUtil.loadDrawable(context, String.format("trophy_medal_%d_%s", medal, materialShort));
			// Moves the medal's bounds 20 down in y from where loadDrawable placed them; offset
			// changes the Rect returned by getBounds in place.
			t.drawableMedal.getBounds().offset(0, 20);
		}
				
		t.captions = captions;
		
		return t;
	}

	@Override
	public void draw(Canvas canvas) {
		// The belt is drawn first so the medal is painted over it; the belt is null when material
		// is none.
		if (drawableBelt != null) {
			drawableBelt.draw(canvas);
		}
		
		if (drawableMedal != null) {
			drawableMedal.draw(canvas);
		}
	}

	/**
	 * Alpha and color filters are ignored, and the child drawables keep their own.
	 */
	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
}
