/*
 * Serializable holder for a tutorial's array of steps.
 */
package org.fenlarix.madvolley.beans;

import java.io.Serializable;

public class Tutorial implements Serializable {

	private static final long serialVersionUID = 1L;

	public TutorialStep[] steps;
	
}
