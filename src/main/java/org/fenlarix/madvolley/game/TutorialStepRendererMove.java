/*
 * Draws a finger at y = 90 swinging 25 units to each side of x = -80, with a period of 8π, about
 * 25 frames.
 */
package org.fenlarix.madvolley.game;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.TutorialStep;

/**
 * Finger dragging left and right.
 */
public class TutorialStepRendererMove extends TutorialStepRendererBase {

    @Override
    public void render(GameState state, Canvas canvas, TutorialStep step) {
        Drawable finger = step.drawables[0];
        canvas.save();
        canvas.translate(-80 + FloatMath.cos(t * 0.25f) * 25, 90);
        finger.draw(canvas);
        canvas.restore();
    }

}
