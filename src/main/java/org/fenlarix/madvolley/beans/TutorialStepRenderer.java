/*
 * Hook that draws a tutorial step onto a canvas using the game state, plus an update call.
 */
package org.fenlarix.madvolley.beans;

import android.graphics.Canvas;

public interface TutorialStepRenderer {

	public void update();
	public void render(GameState state, Canvas canvas, TutorialStep step);
	
}
