/*
 * Hosts the menu engine in a view: createEngine supplies a new MenuEngine, and optionSelected
 * passes the back and menu options to that engine's back() and menu() calls.
 */
package org.fenlarix.madvolley.menu;

import android.content.Context;
import android.util.AttributeSet;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.core.EngineView;

public class MenuView extends EngineView<MenuEngine> {

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	/*
	 * (non-Javadoc)
	 * @see org.fenlarix.madvolley.core.EngineView#optionSelected(int)
	 */
	@Override
	public void optionSelected(int itemId) {
		switch (itemId) {
		// Back
		case Constants.OPTION_BACK:
			getEngine().back();
			break;

		// Menu
		case Constants.OPTION_MENU:
			getEngine().menu();
			break;

		// Any other option id is ignored, so a new option does nothing until it gets its own case
		// here.
		default:
			break;
		}
	}



	/*
	 * (non-Javadoc)
	 * @see org.fenlarix.madvolley.core.EngineView#createEngine()
	 */
	@Override
	protected MenuEngine createEngine() {
		return new MenuEngine();
	}
}
