package org.fenlarix.madvolley.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.MenuItem;
import org.fenlarix.madvolley.beans.MenuState;
import org.fenlarix.madvolley.core.EngineDriver;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@After
	public void stopEngines() {
		EngineDriver.stopAll();
	}

	@Test
	public void splashGivesWayToMainMenuAndBackFinishes() {
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		EngineDriver<MenuState> menu = EngineDriver.start(activity.findViewById(R.id.menu));
		assertEquals(Constants.LOGIC_MENU_SPLASH, menu.state().logic);
		menu.until(() -> menu.state().logic == Constants.LOGIC_MENU_RUNNING);
		MenuItem[] items = menu.state().activeMenu.items;
		StringBuilder offered = new StringBuilder();
		for (MenuItem item : items) {
			offered.append(item.captions != null ? item.captions[0] : "command " + item.command).append('|');
		}
		assertEquals("Quick start|New game|Trophies|command 6|", offered.toString());
		activity.onBackPressed();
		menu.until(activity::isFinishing);
	}
}
