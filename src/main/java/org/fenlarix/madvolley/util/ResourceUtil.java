/*
 * Looks up resource ids at run time from a resource type and an entry name within the app's own
 * package, with shortcuts for strings and drawables.
 */
package org.fenlarix.madvolley.util;

import android.content.Context;

public class ResourceUtil {
	private static final String TYPE_STRING = "string";
	private static final String TYPE_DRAWABLE = "drawable";
	
	public static int getStringId(final Context context, final String name) {
		return getResourceId(context, TYPE_STRING, name);
	}
	
	public static String getString(final Context context, final String name) {
		return context.getString(getResourceId(context, TYPE_STRING, name));
	}
	
	public static int getDrawableId(final Context context, final String name) {
		return getResourceId(context, TYPE_DRAWABLE, name);
	}
	
	public static int getResourceId(final Context context, final String type, final String name) {
		// getIdentifier returns 0 when no resource matches, and getString then throws for that id.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
