/*
 * Tests of SettingsActivity: opening it from the settings icon and from the menu key, the
 * summaries of its list preferences, the website link, and changed settings reaching the next
 * quick-start game. open builds the activity and runs the main looper's pending tasks. click
 * performs the item click a tap on a preference row would cause. choose copies what a choice in a
 * list dialog does, asking the change listener first. Game-side effects are checked on GameState
 * and, by reflection, on the game's input and sound components.
 */
package org.fenlarix.madvolley.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.Play;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.EngineDriver;
import org.fenlarix.madvolley.game.GameInput;
import org.fenlarix.madvolley.game.GameSound;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@After
	public void stopEngines() {
		EngineDriver.stopAll();
	}

	private static SettingsActivity open(Intent intent) {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// Runs the tasks posted during setup, so the screen is complete before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/** A tap on the preference's row of the list. */
	private static void click(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The adapter's item and the preference are compared by reference, so the loop finds
			// exactly the row that holds this preference.
			if (adapter.getItem(i) == settings.findPreference(key)) {
				// Position and id are both i; no row view is needed, so null is passed.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	/** A choice in the list preference's dialog. */
	private static void choose(SettingsActivity settings, String key, String value) {
		ListPreference preference = (ListPreference) settings.findPreference(key);
		// The value is stored only when the listener accepts it, the same order Preference follows
		// before it saves a choice.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			preference.setValue(value);
		}
	}

	@Test
	public void iconAndMenuKeyOpenTheScreenWhoseListsShowTheirChoice() {
		Play play = Play.menu();
		play.tapItem(item -> item.command == Constants.MENU_COMMAND_SETTINGS);
		// The intent from the icon is kept so that it can later open the settings screen.
		Intent fromIcon = EngineDriver.startedIntent(play.menuActivity, play.menu);
		assertEquals(Constants.INTENT_ACTION_SETTINGS, fromIcon.getAction());
		// The menu engine is restarted, as after coming back from settings, so that it can react
		// to the menu key.
		play.menu.stop();
		play.menu = EngineDriver.start(play.menuActivity.findViewById(R.id.menu));
		play.menuActivity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(Constants.INTENT_ACTION_SETTINGS, EngineDriver.startedIntent(play.menuActivity, play.menu).getAction());

		SettingsActivity settings = open(fromIcon);
		// With no stored preferences, the summaries show the defaults: easy difficulty, high
		// graphics and medium jump sensibility.
		assertEquals("Easy", settings.findPreference(Constants.PREFERENCE_DIFFICULTY).getSummary());
		assertEquals("High", settings.findPreference(Constants.PREFERENCE_GRAPHICS).getSummary());
		assertEquals("Medium", settings.findPreference(Constants.PREFERENCE_JUMP_SENSIBILITY).getSummary());
		choose(settings, Constants.PREFERENCE_DIFFICULTY, Constants.PREFERENCE_DIFFICULTY_HARD);
		assertEquals("Hard", settings.findPreference(Constants.PREFERENCE_DIFFICULTY).getSummary());
		assertEquals(Constants.PREFERENCE_DIFFICULTY_HARD, Play.prefs().getString(Constants.PREFERENCE_DIFFICULTY, null));
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void websitePreferenceOpensTheWebsite() {
		SettingsActivity settings = open(new Intent(Constants.INTENT_ACTION_SETTINGS));
		// The website preference is found by its literal key, "website".
		click(settings, "website");
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(settings.getString(R.string.website)), intent.getData());
	}

	@Test
	public void changedSettingsReachTheNextGame() {
		SettingsActivity settings = open(new Intent(Constants.INTENT_ACTION_SETTINGS));
		choose(settings, Constants.PREFERENCE_DIFFICULTY, Constants.PREFERENCE_DIFFICULTY_HARD);
		choose(settings, Constants.PREFERENCE_GRAPHICS, Constants.PREFERENCE_GRAPHICS_LOW);
		choose(settings, Constants.PREFERENCE_JUMP_SENSIBILITY, Constants.PREFERENCE_JUMP_SENSIBILITY_HIGH);
		// A click on a two-state row flips it. The game checks below show that music, sound and
		// tutorial all end up off.
		click(settings, Constants.PREFERENCE_MUSIC);
		click(settings, Constants.PREFERENCE_SOUND);
		click(settings, Constants.PREFERENCE_TUTORIAL);
		settings.onBackPressed();

		Play play = Play.menu();
		// Tapping quick start returns the started game, which startGame then runs.
		play.tapCaption(R.string.quickstart).startGame();
		GameState s = play.state();
		assertEquals(Constants.DIFFICULTY_HARD, s.difficulty);
		assertEquals(Constants.GRAPHICS_LOW, s.graphicsQuality);
		// High jump sensibility reaches the game as the value 5.
		assertEquals(5, s.jumpSensibility);
		assertNull(s.tutorial);
		// aiPositioning is private and is read by reflection. Hard difficulty makes it exactly
		// 0.9, since the allowed delta is 0.
		assertEquals(0.9f, (float) EngineDriver.field(play.game.component(GameInput.class), "aiPositioning"), 0f);
		GameSound sound = play.game.component(GameSound.class);
		// With music and sound both off, the sound component creates neither a media player nor a
		// sound pool.
		assertNull(EngineDriver.field(sound, "mediaPlayer"));
		assertNull(EngineDriver.field(sound, "soundPool"));
	}
}
