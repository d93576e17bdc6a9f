/*
 * Same tap animation as TutorialStepRendererJump1, moved toward the upper right. A stationary
 * trackball is drawn first, so the splash and the finger appear over it. The step must hold the
 * finger, splash and trackball as its first three drawables.
 */
package org.fenlarix.madvolley.game;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.TutorialStep;

/**
 * Finger on screen touch to jump, stationary trackball visible.
 */
public class TutorialStepRendererJump3 extends TutorialStepRendererBase {

    @Override
    public void render(GameState state, Canvas canvas, TutorialStep step) {
        Drawable finger = step.drawables[0];
        Drawable splash = step.drawables[1];
        Drawable trackball = step.drawables[2];
        float scale = FloatMath.cos(t * 0.5f);
        canvas.save();
        canvas.translate(120, 10);
        trackball.draw(canvas);
        canvas.restore();
        // Same threshold as the single tap: the splash shows for about a fifth of each 12.6-frame
        // cycle, and the finger's scale runs from 0.9 to 1.1.
        if (scale < -0.8f) {
            canvas.save();
            canvas.translate(115, 10);
            splash.draw(canvas);
            canvas.restore();
        }
        scale = 1.0f + 0.1f * scale;
        canvas.save();
        canvas.translate(110, 35);
        canvas.scale(scale, scale);
        finger.draw(canvas);
        canvas.restore();
    }

}
