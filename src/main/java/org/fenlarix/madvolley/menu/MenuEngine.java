/*
 * Sets up the menu engine: four components sharing one MenuState, the trophy service MenuLogic
 * reads trophies from, and back and menu entry points that each only raise an engine event.
 */
package org.fenlarix.madvolley.menu;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.MenuState;
import org.fenlarix.madvolley.core.Component;
import org.fenlarix.madvolley.core.Engine;
import org.fenlarix.madvolley.core.Service;
import org.fenlarix.madvolley.stats.TrophyService;

public class MenuEngine extends Engine<MenuState>
	{
	@Override
	public Component[] createComponents()
		{
		return new Component[] 
			{
				new BroadcastReceiver(),
				new MenuLogic(),
				new MenuRenderer(),
				new MenuSound()
 			};
		}
	
	@Override
	protected Service[] createServices()
		{
		return new Service[] { new TrophyService() };
		}
	
	@Override
	public MenuState createState()
		{
		return new MenuState();
		}
	
	public void back()
		{
		// Back raises the back event; MenuLogic maps the menu key event to opening settings.
		fireEvent(Constants.EVENT_MENU_BACK);
		}
	
	public void menu()
		{
		fireEvent(Constants.EVENT_MENU_MENU_PRESSED);
		}
	}
