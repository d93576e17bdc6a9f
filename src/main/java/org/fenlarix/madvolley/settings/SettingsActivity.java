/*
 * Shows the preference screen from R.xml.preferences and keeps the difficulty, graphics and jump
 * sensibility summaries matching their values: each summary is filled once at start-up, then
 * rewritten by this activity's change listener.
 */
package org.fenlarix.madvolley.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		Preference difficulty = getPreferenceManager().findPreference(Constants.PREFERENCE_DIFFICULTY);
		difficulty.setOnPreferenceChangeListener(this);
		
		Preference graphics = getPreferenceManager().findPreference(Constants.PREFERENCE_GRAPHICS);
		graphics.setOnPreferenceChangeListener(this);
		
		Preference jumpSensibility = getPreferenceManager().findPreference(Constants.PREFERENCE_JUMP_SENSIBILITY);
		jumpSensibility.setOnPreferenceChangeListener(this);
		
		// Passing null makes each summary read the value already stored.
		updatePreferenceSummary(difficulty, null);
		updatePreferenceSummary(graphics, null);
		updatePreferenceSummary(jumpSensibility, null);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The listener runs before the new value is stored, so the value is passed in directly;
		// returning true lets it be stored.
		updatePreferenceSummary(preference, (String)newValue);
		return true;
	}

	private void updatePreferenceSummary(Preference preference, String currentValue) {
		// List entries show the label of the chosen value; a value that matches no entry (index
		// -1) keeps the old summary. Other preference types show the raw value, which is null at
		// start-up.
		if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(currentValue != null ? currentValue : listPreference.getValue());
            if (prefIndex == -1) {
            	currentValue = (String)preference.getSummary();
            }
            else {
            	currentValue = listPreference.getEntries()[prefIndex].toString();
            }
        }
		preference.setSummary(currentValue);
	}
}
