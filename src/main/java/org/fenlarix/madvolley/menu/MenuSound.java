package org.fenlarix.madvolley.menu;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.MenuState;
import org.fenlarix.madvolley.core.Component;
import org.fenlarix.madvolley.core.Eventable;

/**
 * Plays looping menu music when the engine has started and stops it before the engine stops.
 */
public class MenuSound extends Component<MenuState> implements Eventable {

	private MediaPlayer mediaPlayer;



	/*
	 (non-Javadoc)
	 * @see org.fenlarix.madvolley.core.Eventable#handleEvent(int)
	 */
	public void handleEvent(int event) {

		// Start or stop playback of the song
		switch (event) {
		case Constants.EVENT_ENGINE_POST_START:
			if (null != mediaPlayer) {
				try {
					mediaPlayer.start();
				} catch (Exception e) {
					Log.e(Constants.LOG_TAG, "Could not load sound", e);
				}
			}
			break;

		case Constants.EVENT_ENGINE_PRE_STOP:
			if (null != mediaPlayer) {
				// After stop(), start() on the same MediaPlayer raises an exception, caught and
				// logged on the next start.
				mediaPlayer.stop();
			}
			break;
		}
	}



	@Override
	public void load(Context context) {
		// Create the media player instance
		if (PreferenceManager.getDefaultSharedPreferences(context()).getBoolean(Constants.PREFERENCE_MUSIC, true)) {
			mediaPlayer = MediaPlayer.create(context, R.raw.song2);
			if (null != mediaPlayer) {
				mediaPlayer.setLooping(true);
			}
		}
	}

	@Override
	public void unload() {
		if (null != mediaPlayer) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
