/*
 * Shows the game layout and passes input on to the GameView found in it: the hardware menu key,
 * the chosen options-menu item and activity results. onCreate must run first, because every other
 * handler uses the view it looks up.
 */
package org.fenlarix.madvolley.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;

public class GameActivity extends Activity
	{
	/**
	 * Set once in onCreate. The key, menu and result handlers all dereference it.
	 */
	private GameView gameView;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.game);
		gameView = findViewById(R.id.game);
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
		{
		// Only the menu key is consumed here. Any other key falls through to the superclass, and
		// its answer is returned.
		boolean result = true;
		
		switch (keyCode)
			{
			// The hardware menu key is sent as the menu option, which toggles the pause.
			case KeyEvent.KEYCODE_MENU:
				gameView.optionSelected(Constants.OPTION_MENU);
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
			}
		
		return result;
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		menu.add(Menu.NONE, Constants.OPTION_PAUSE, Menu.NONE, R.string.pause);
		menu.add(Menu.NONE, Constants.OPTION_RESUME, Menu.NONE, R.string.resume);
		menu.add(Menu.NONE, Constants.OPTION_RESET, Menu.NONE, R.string.reset);
		// The view decides whether the debug entry is offered. The tests expect it exactly when
		// the application info carries FLAG_DEBUGGABLE.
		if (gameView.debuggable())
			menu.add(Menu.NONE, Constants.OPTION_DEBUG, Menu.NONE, R.string.debug);
		return true;
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		// Every item id is handed to the view unfiltered, and the item always counts as handled.
		gameView.optionSelected(item.getItemId());
		return true;
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		super.onActivityResult(requestCode, resultCode, data);
		// The view sees each result only after the superclass has processed it.
		gameView.activityResult(requestCode, resultCode, data);
		}
	}
