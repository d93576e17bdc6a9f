package org.fenlarix.madvolley.menu;

import org.fenlarix.madvolley.beans.MenuState;
import org.fenlarix.madvolley.core.Component;
import org.fenlarix.madvolley.core.Engine;
import org.fenlarix.madvolley.core.Service;
import org.fenlarix.madvolley.stats.TrophyService;

/**
 * Menu engine; components are created in this order, with the broadcast receiver first.
 */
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
		// Event 2050 is raised for back; MenuLogic maps 2051 to opening settings.
		fireEvent(2050);
		}
	
	public void menu()
		{
		fireEvent(2051);
		}
	}
