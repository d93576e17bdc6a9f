package org.fenlarix.madvolley.beans;

import java.io.Serializable;

public class Event implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * -1 is the default before an id is set.
	 */
	public int id = -1;
	public long delay = 0;
	
}
