package org.fenlarix.madvolley.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;

public class MenuActivity extends Activity
	{
	private MenuView menuView;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.menu);
		menuView = findViewById(R.id.menu);
		}
	
	@Override
	public void onBackPressed()
		{
		// Back is forwarded to the menu view as the back option instead of finishing the activity
		// directly.
		menuView.optionSelected(Constants.OPTION_BACK);
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
		{
		boolean result = true;
		
		switch (keyCode)
			{
			// The hardware menu key is consumed here and sent as the menu option; all other keys
			// keep default handling.
			case KeyEvent.KEYCODE_MENU:
				menuView.optionSelected(Constants.OPTION_MENU);
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
			}
		
		return result;
		}
	}
