/*
 * Draws a finger that moves up 2 units per frame over 20 units and then jumps back, repeating
 * every 10 frames.
 */
package org.fenlarix.madvolley.game;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.TutorialStep;

/**
 * Finger moving up repeatedly.
 */
public class TutorialStepRendererJump2 extends TutorialStepRendererBase {

    @Override
    public void render(GameState state, Canvas canvas, TutorialStep step) {
        Drawable finger = step.drawables[0];
        canvas.save();
        canvas.translate(-70, 100 - (t * 2) % 20);
        finger.draw(canvas);
        canvas.restore();
    }

}
