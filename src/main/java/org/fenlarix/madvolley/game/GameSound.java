/*
 * Plays sound effects and looping music in response to game events, and vibrates on explosions.
 * load creates the MediaPlayer and SoundPool only when the matching preference is on (both default
 * to true), so either can stay null, and each use checks for that. handleEvent picks a clip for
 * each event and filters some by ball speed. update counts down two cooldowns that stop the net
 * and hit sounds from repeating within 10 updates. unload stops and releases both players.
 */
package org.fenlarix.madvolley.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.Component;
import org.fenlarix.madvolley.core.Eventable;
import org.fenlarix.madvolley.core.Updatable;

/**
 * Responsible for sound effects and music.
 */
public class GameSound extends Component<GameState> implements Eventable, Updatable {

	private MediaPlayer mediaPlayer;

	private SoundPool soundPool;
	private int soundPlayerHitsBall;
	private int soundPlayerHitsGround;
	private int soundPlayerJumps;
	private int soundBallHitsGround;
	private int soundBallHitsNet;
	private int soundCheer;
	private int soundWhistle;
	private int soundPause;
	private int soundHurry;
	private int soundExplosion;
	private int soundTada;

	private Vibrator vibrator;

	/**
	 * Updates left before the next hit or net sound may play; 0 means ready.
	 */
	private int delayPlayerHitsBall;
	private int delayBallHitsNet;

	@Override
	public void update() {
		if (delayBallHitsNet > 0) {
			delayBallHitsNet--;
		}
		if (delayPlayerHitsBall > 0) {
			delayPlayerHitsBall--;
		}
	}

	@Override
	public void handleEvent(int event) {
		GameState state = state();
		switch (event) {

			case Constants.EVENT_ENGINE_POST_START:
				// Music starts only when the engine starts at the intro, and kickoff stops it
				// unless a tutorial is running.
				if (mediaPlayer != null && state.logic == Constants.LOGIC_GAME_INTRO) {
					try {
						mediaPlayer.start();

					} catch (Exception e) {
						Log.e(Constants.LOG_TAG, "Could not load sound", e);
					}
				}
				break;

			case Constants.EVENT_GAME_PAUSE:
				playSound(soundPause);
				break;

			case Constants.EVENT_INGAME_SCORE_UPDATED:
				playSound(soundCheer, 0.5f, 0.1f);
				playSound(soundWhistle);
				break;

			case Constants.EVENT_INGAME_BALL_HITS_NET:
				if (delayBallHitsNet == 0) {
					// The net sound needs either velocity component above 2, and it then blocks
					// repeats for 10 updates.
					if ((Math.abs(state.ball.velocity.x) > 2) || (Math.abs(state.ball.velocity.y) > 2)) {
						playSound(soundBallHitsNet, 0.25f);
						delayBallHitsNet = 10;
					}
				}
				break;

			case Constants.EVENT_INGAME_BALL_HITS_GROUND:
				// The bounce sound needs a vertical speed above 1 and a ball that is not sticky.
				if (Math.abs(state.ball.velocity.y) > 1 && !state.ball.sticky) {
					playSound(soundBallHitsGround);
				}
				break;

			case Constants.EVENT_INGAME_PLAYER_HITS_BALL:
				if (Math.abs(state.ball.velocity.y) > 5 || Math.abs(state.ball.velocity.x) > 5) {
					if (delayPlayerHitsBall == 0) {
						playSound(soundPlayerHitsBall);
						delayPlayerHitsBall = 10;
					}
				}
				break;

			case Constants.EVENT_INGAME_PLAYER_HITS_GROUND:
				playSound(soundPlayerHitsGround);
				break;

			case Constants.EVENT_INGAME_PLAYER_JUMPS:
				playSound(soundPlayerJumps);
				break;

			case Constants.EVENT_INGAME_HURRY_UP:
				playSound(soundHurry);
				break;

			case Constants.EVENT_INGAME_EXPLOSION:
				playSound(soundExplosion);
				if (vibrator != null) {
					vibrator.vibrate(250);
				}
				break;

			case Constants.EVENT_INGAME_TROPHY_ACHIEVED:
				playSound(soundTada, 0.5f, 0.0f);
				break;

			case Constants.EVENT_INGAME_KICKOFF:
				// There is no break here, so kickoff falls through to the foul case and also plays
				// the whistle.
				if (mediaPlayer != null && state.tutorial == null) {
					mediaPlayer.stop();
				}

			case Constants.EVENT_INGAME_FOUL:
				playSound(soundWhistle);
				break;
		}
	}

	@Override
	public void load(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());

		if (prefs.getBoolean(Constants.PREFERENCE_MUSIC, true)) {
			mediaPlayer = MediaPlayer.create(context, R.raw.song4);
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(true);
			}
		}

		if (prefs.getBoolean(Constants.PREFERENCE_SOUND, true)) {
			// Up to 16 streams at once on the music stream; the IDs returned by load are the
			// values that play takes later.
			soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
			soundPlayerHitsBall = soundPool.load(context, R.raw.ball, 1);
			soundPlayerHitsGround = soundPool.load(context, R.raw.ground, 1);
			soundPlayerJumps = soundPool.load(context, R.raw.jump2, 1);
			soundBallHitsGround = soundPool.load(context, R.raw.pop, 1);
			soundBallHitsNet = soundPool.load(context, R.raw.boing2, 1);
			soundCheer = soundPool.load(context, R.raw.cheerapp2, 1);
			soundWhistle = soundPool.load(context, R.raw.whistle, 1);
			soundPause = soundPool.load(context, R.raw.dingdong2, 1);
			soundHurry = soundPool.load(context, R.raw.woobwoob, 1);
			soundExplosion = soundPool.load(context, R.raw.explosion, 1);
			soundTada = soundPool.load(context, R.raw.tada, 1);
		}

		// used on bomb explosion
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void unload() {
		super.unload();

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	private void playSound(int sound) {
		// Defaults: volume 0.5 and a pitch spread of 0.2.
		playSound(sound, 0.5f);
	}

	private void playSound(int sound, float volumn) {
		playSound(sound, volumn, 0.2f);
	}

	private void playSound(int sound, float volumn, float pitch) {
		if (soundPool != null) {
			// The playback rate is 1 plus a random amount below pitch, so the default 0.2 gives
			// rates from 1 up to under 1.2, and 0 plays at normal speed; the volume goes to both
			// channels with priority 0 and no loop.
			float r = (float) (Math.random() * pitch);
			soundPool.play(sound, volumn, volumn, 0, 0, 1 + r);
		}
	}
}
