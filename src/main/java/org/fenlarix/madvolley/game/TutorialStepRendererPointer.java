/*
 * Draws a pointer that follows player 1 and the camera. Its x is 20 units left of the player's x
 * plus camera.x, and its y is position.y minus the radius, center.y and 85. It bobs by 5 units
 * with sin(t), a cycle of about 6.3 frames.
 */
package org.fenlarix.madvolley.game;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.Player;
import org.fenlarix.madvolley.beans.TutorialStep;

public class TutorialStepRendererPointer extends TutorialStepRendererBase {

    @Override
    public void render(GameState state, Canvas canvas, TutorialStep step) {
        Player player1 = state.player1;
        Drawable pointer = step.drawables[0];
        canvas.save();
        canvas.translate(player1.position.x - 20 + state.camera.x, player1.position.y - player1.radius - player1.center.y - 85
                + FloatMath.sin(t) * 5);
        pointer.draw(canvas);
        canvas.restore();
    }

}
