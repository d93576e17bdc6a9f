/*
 * Preference entry that opens the website named by R.string.website: every constructor attaches an
 * ACTION_VIEW intent, which the preference framework starts when the entry is clicked.
 */
package org.fenlarix.madvolley.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

import org.fenlarix.madvolley.R;

public class VisitHomepagePreference extends Preference {

	public VisitHomepagePreference(Context context) {
		super(context);
		init(context);
	}

	public VisitHomepagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VisitHomepagePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.website))));
	}
}
