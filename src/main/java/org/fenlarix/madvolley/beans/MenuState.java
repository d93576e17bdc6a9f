package org.fenlarix.madvolley.beans;

public class MenuState extends State {

	private static final long serialVersionUID = 1L;

	public int broadcastPointer;

	/**
	 * Default logic id for menu states; broadcasts are kept on serialization, the rest is rebuilt.
	 */
	public int logic = 2101;
	
	public String[] broadcasts;
	public transient String[] menuBroadcast;
	
	public transient Menu activeMenu;
	
	public transient MenuItem menuItemPressed;
	
}
