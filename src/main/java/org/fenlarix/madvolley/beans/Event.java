package org.fenlarix.madvolley.beans;

import java.io.Serializable;

import org.fenlarix.madvolley.Constants;

public class Event implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * NO_EVENT is the default before an id is set.
	 */
	public int id = Constants.NO_EVENT;
	public long delay = 0;
	
}
