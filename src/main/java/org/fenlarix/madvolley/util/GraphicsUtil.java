/*
 * Loads a drawable resource by name or by id and sets its bounds so that it draws centered on the
 * canvas origin at a density-scaled size.
 */
package org.fenlarix.madvolley.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.fenlarix.madvolley.Constants;

public class GraphicsUtil {
	
	public static Drawable loadDrawable(final Context context, final String name) {
		return loadDrawable(context, ResourceUtil.getDrawableId(context, name));
	}
	
	public static Drawable loadDrawable(final Context context, final int resId) {
		// scale the bitmap to its mdpi size, shrink it and center its bounds on the origin
		BitmapDrawable d = (BitmapDrawable) context.getResources().getDrawable(resId);
		int width = (int) (d.getBitmap().getScaledWidth(Constants.TARGET_DENSITY) * Constants.DENSITY_SCALE);
		int height = (int) (d.getBitmap().getScaledHeight(Constants.TARGET_DENSITY) * Constants.DENSITY_SCALE);
		// Halving uses integer division, so a width of 5 gives bounds from -2 to 2 and odd sizes
		// draw one pixel narrower.
		d.setBounds(-width / 2, -height / 2, width / 2, height / 2);
		return d;
	}
}
