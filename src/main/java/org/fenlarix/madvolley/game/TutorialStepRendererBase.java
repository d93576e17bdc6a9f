/*
 * Gives tutorial step renderers a counter t to animate from, raised by one on each update call.
 */
package org.fenlarix.madvolley.game;

import org.fenlarix.madvolley.beans.TutorialStepRenderer;

public abstract class TutorialStepRendererBase implements TutorialStepRenderer {

    protected float t;

    @Override
    public void update() {
        t += 1;
    }

}
