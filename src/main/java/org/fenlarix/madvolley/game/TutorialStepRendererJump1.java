/*
 * Animates a tapping finger. The finger pulses in size with the cosine of t, and a splash is drawn
 * while the cosine is near its lowest point. The step must hold at least two drawables: the finger
 * first, then the splash.
 */
package org.fenlarix.madvolley.game;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.TutorialStep;

/**
 * Finger on screen touch to jump.
 */
public class TutorialStepRendererJump1 extends TutorialStepRendererBase {

    @Override
    public void render(GameState state, Canvas canvas, TutorialStep step) {
        Drawable finger = step.drawables[0];
        Drawable splash = step.drawables[1];
        float scale = FloatMath.cos(t * 0.5f);
        // cos(t * 0.5) repeats every 4π, about 12.6 frames. It stays below -0.8 for about a fifth
        // of each cycle, giving a short splash flash.
        if (scale < -0.8f) {
            canvas.save();
            canvas.translate(105, 70);
            splash.draw(canvas);
            canvas.restore();
        }
        // Maps the cosine range -1 to 1 onto a scale of 0.9 to 1.1.
        scale = 1.0f + 0.1f * scale;
        canvas.save();
        canvas.translate(100, 95);
        canvas.scale(scale, scale);
        finger.draw(canvas);
        canvas.restore();
    }

}
