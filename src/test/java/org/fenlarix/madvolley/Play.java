package org.fenlarix.madvolley;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import messageserver.MessageServer;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.MenuItem;
import org.fenlarix.madvolley.beans.MenuState;
import org.fenlarix.madvolley.core.EngineDriver;
import org.fenlarix.madvolley.game.GameActivity;
import org.fenlarix.madvolley.menu.MenuActivity;
import org.fenlarix.madvolley.util.SerializableParcelable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Opens the menu and games as the app joins them, and plays player 1's part. */
public class Play {

	public MenuActivity menuActivity;
	public EngineDriver<MenuState> menu;
	public ActivityController<GameActivity> controller;
	public GameActivity activity;
	public EngineDriver<GameState> game;

	/** The menu activity, past its splash. */
	public static Play menu() {
		Play play = new Play();
		play.menuActivity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		play.menu = EngineDriver.start(play.menuActivity.findViewById(R.id.menu));
		play.menu.until(() -> play.menu.state().logic == Constants.LOGIC_MENU_RUNNING);
		return play;
	}

	/** Taps the first item of the active menu that the test picks, where the screen shows it. */
	public Play tapItem(Predicate<MenuItem> which) {
		// A one-element array lets the lambda hand out the item it found.
		MenuItem[] found = new MenuItem[1];
		menu.until(() -> (found[0] = find(which)) != null);
		MenuItem item = found[0];
		// Gallery items move with galleryTranslate, so their screen x is shifted back. Items
		// marked indepenent keep their own x.
		float x = item.indepenent ? item.position.x : item.position.x - menu.state().activeMenu.galleryTranslate;
		menu.tap(x, item.position.y);
		return this;
	}

	private MenuItem find(Predicate<MenuItem> which) {
		for (MenuItem item : menu.state().activeMenu.items) {
			if (which.test(item)) {
				return item;
			}
		}
		return null;
	}

	public Play tapCaption(int caption) {
		String text = menuActivity.getString(caption);
		// Only items with captions can match, and only on their first caption.
		return tapItem(item -> item.captions != null && text.equals(item.captions[0]));
	}

	/** New game: the first level, the first character and the given game type. */
	public static Play newGame(int type) {
		Play play = menu();
		play.tapCaption(R.string.newgame);
		play.tapItem(item -> item.command == Constants.MENU_COMMAND_CHOOSE_CHARACTER);
		play.tapItem(item -> item.command == Constants.MENU_COMMAND_CHOOSE_GAME_TYPE);
		// equals on the boxed type stays false when userData is null or not an Integer.
		play.tapItem(item -> Integer.valueOf(type).equals(item.userData));
		return play.startGame();
	}

	/** The state of the game the menu has started, as its intent hands it on. */
	public GameState startedGame() {
		Intent intent = EngineDriver.startedIntent(menuActivity, menu);
		assertEquals(Constants.INTENT_ACTION_GAME, intent.getAction());
		SerializableParcelable data = intent.getParcelableExtra(Constants.INTENT_EXTRAS_GAME);
		return (GameState) data.getData();
	}

	/** Opens the game the menu has started, as the system does: the menu's surface goes away. */
	public Play startGame() {
		Intent intent = EngineDriver.startedIntent(menuActivity, menu);
		// The menu is stopped before the game activity is built, so its engine no longer runs when
		// the game's starts.
		menu.stop();
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		game = EngineDriver.start(activity.findViewById(R.id.game));
		return this;
	}

	public GameState state() {
		return game.state();
	}

	/** Ticks until the condition holds, serving for player 1 at each of its kickoffs. */
	public void playUntil(int maxTicks, BooleanSupplier condition) {
		// The state is read once. The checks below read its fields as the loop thread changes
		// them.
		GameState s = state();
		game.until(maxTicks, () -> {
			// The intro waits for a tap before the kickoff.
			if (s.logic == Constants.LOGIC_GAME_INTRO) {
				game.tap(0, 0);
			} else if (s.logic == Constants.LOGIC_GAME_KICKOFF && s.turn == 0 && s.player1.position.y >= s.ground) {
				// Player 1 serves when turn is 0. Jumping only from the ground gives one jump per
				// landing, not one per tick.
				jump();
			}
			return condition.getAsBoolean();
		});
	}

	/** A touch on the right half, which jumps. */
	public void jump() {
		game.touch(MotionEvent.ACTION_DOWN, 50, 0);
		game.touch(MotionEvent.ACTION_UP, 50, 0);
	}

	public void pause() {
		game.view.optionSelected(Constants.OPTION_PAUSE);
		// The option takes effect on an update, so the pause is awaited.
		game.until(() -> state().paused);
	}

	/**
	 * Player 1 wins a best-of-5 game from its intro: at match point the rally is set up, while
	 * paused, so that the ball drops onto player 2's side after player 1 touched it last.
	 */
	public void winGame() {
		GameState s = state();
		// This tap leaves the intro.
		game.tap(0, 0);
		game.until(() -> s.logic == Constants.LOGIC_GAME_KICKOFF);
		// The state is edited while paused, so no update runs between the writes below.
		pause();
		// At 2 sets and 2 points, the next point takes the third set and the game.
		s.player1.matches = 2;
		s.player1.score = 2;
		// Setting the logic straight to running skips the serve.
		s.logic = Constants.LOGIC_GAME_RUNNING;
		s.lastContact = Constants.PLAYER_1;
		// Positive x is player 2's side, and positive y velocity moves the ball down to the
		// ground.
		s.ball.position.set(150, 50);
		s.ball.velocity.set(0, 5);
		game.view.optionSelected(Constants.OPTION_RESUME);
		game.until(() -> s.logic == Constants.LOGIC_GAME_FINISHED);
	}

	/**
	 * Starts the stand-in news server at the port of broadcastMessagesUrl, serving the folder's
	 * messages, and connects the app to a wifi network, as the host would.
	 */
	public static MessageServer newsServer(Path folder) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		URI url = URI.create(context.getString(R.string.broadcastMessagesUrl));
		// The server takes the port of the app's own URL, so the app's requests reach it
		// unchanged.
		MessageServer server = new MessageServer(url.getPort(), folder);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		return server;
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A new game of the given type, after the tutorial has been played. */
	public static Play game(int type) {
		// commit, not apply, writes the flag before the menu reads it.
		prefs().edit().putBoolean(Constants.PREFERENCE_TUTORIAL, false).commit();
		return newGame(type);
	}
}
