/*
 * Menu-screen state: it starts at the splash logic and keeps broadcasts with a pointer into them;
 * the active menu, pressed item and menuBroadcast are transient.
 */
package org.fenlarix.madvolley.beans;

import org.fenlarix.madvolley.Constants;

public class MenuState extends State {

	private static final long serialVersionUID = 1L;

	public int broadcastPointer;

	public int logic = Constants.LOGIC_MENU_SPLASH;
	
	public String[] broadcasts;
	public transient String[] menuBroadcast;
	
	public transient Menu activeMenu;
	
	public transient MenuItem menuItemPressed;
	
}
