/*
 * Draws a GameState onto an Android Canvas through the state's projection matrix. Background
 * layers are drawn in ascending z order, and the net, shadows, ball, players and an off-screen
 * ball indicator are inserted between the negative-z layers and the rest. load must run before
 * render: it fetches the drawables, fixes their bounds and sorts state.layers in place, and unload
 * drops those references again. update advances a frame counter that drives the bomb and smoke
 * pulsing.
 */
package org.fenlarix.madvolley.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import java.util.Arrays;
import java.util.Comparator;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.Layer;
import org.fenlarix.madvolley.beans.Player;
import org.fenlarix.madvolley.core.BaseRenderer;
import org.fenlarix.madvolley.core.Updatable;
import org.fenlarix.madvolley.util.GraphicsUtil;
import org.fenlarix.madvolley.util.ResourceUtil;
import org.fenlarix.madvolley.util.Vector2D;

/**
 * Renders the game state into a canvas.
 */
public class GameRenderer extends BaseRenderer<GameState> implements Updatable {
    private Drawable drawableNet;

    private Drawable drawableBall;

    private Drawable drawableShadow;

    private Drawable drawableIndicator;

    private Drawable drawableEye;

    private Drawable drawableBomb;

    private Drawable drawableFuse;

    private Drawable drawableFuseGlow;

    /**
     * Frame counter, incremented once per update and fed to cosines. The bomb pulse, cos(t),
     * repeats about every 6.3 updates, and the smoke pulse, cos(t*0.2), about every 31.4 updates,
     * so pulse speed follows the update rate.
     */
    private float t;

    private Drawable drawableSparkles1;

    private Drawable drawableSparkles2;

    private Drawable drawablePlayerSmoke;

    private Drawable drawableExplosion;

    private Drawable drawableExplosionMark;

    /**
     * Scratch vector for pupil offsets, reused on every frame instead of allocating one per eye.
     */
    private Vector2D temp = new Vector2D();

    /*
     * (non-Javadoc)
     * 
     * @see org.fenlarix.madvolley.core.Updatable#update()
     */
    @Override
    public void update() {
        t++;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.fenlarix.madvolley.core.BaseRenderer#render(android.graphics.Canvas)
     */
    @Override
    public void render(final Canvas canvas) {
        GameState state = state();
        if (state.projection == null) {
            // No projection matrix => no viewport.
            return;
        }
        // The projection is set inside save/restore so it does not leak into whatever draws on the
        // canvas afterwards.
        canvas.save();
        canvas.setMatrix(state.projection);
        if (state.layers != null) {
            // Starting at Integer.MIN_VALUE makes the check true before the first layer, so if
            // every layer has z >= 0 the sprites are drawn before all of them. With z values -2,
            // -1, 0, 3 the sprites go between -1 and 0. If all z values are negative, or layers is
            // null, no sprites are drawn.
            int lastZ = Integer.MIN_VALUE;
            for (Layer layer : state.layers) {
                // This fires at most once, because load sorts the layers by ascending z, so lastZ
                // never drops below zero again.
                if (lastZ < 0 && layer.z >= 0) {
                    // Render sprites between the layers with negative z and the rest
                    renderSprites(state, canvas);
                }
                renderLayer(state, canvas, layer);
                lastZ = layer.z;
            }
        }
        canvas.restore();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.fenlarix.madvolley.core.BaseRenderer#load(android.content.Context)
     */
    @Override
    public void load(Context context) {
        super.load(context);
        GameState state = state();
        // Sorts state.layers in place, which render's single sprite-insertion point depends on.
        loadLayers(context, state.layers);
        loadPlayer(context, state.player1);
        loadPlayer(context, state.player2);
        drawableNet = GraphicsUtil.loadDrawable(context, R.drawable.net);
        Rect r = drawableNet.getBounds();
        // The horizontal bounds are narrowed to -1..1, so renderNet's x scale alone sets the net's
        // width. The vertical bounds are kept.
        drawableNet.setBounds(-1, r.top, 1, r.bottom);
        drawableBall = GraphicsUtil.loadDrawable(context, R.drawable.ball);
        drawableShadow = GraphicsUtil.loadDrawable(context, R.drawable.shadow);
        drawableIndicator = GraphicsUtil.loadDrawable(context, R.drawable.indicator);
        drawableEye = GraphicsUtil.loadDrawable(context, R.drawable.eye);
        drawableBomb = GraphicsUtil.loadDrawable(context, R.drawable.bomb);
        drawableFuse = GraphicsUtil.loadDrawable(context, R.drawable.fuse);
        r = drawableFuse.getBounds();
        // A horizontal span of 0..1 makes the fuse start at the anchor point, and scale(fuse*20)
        // gives it that length in units.
        drawableFuse.setBounds(0, r.top, 1, r.bottom);
        drawableFuseGlow = GraphicsUtil.loadDrawable(context, R.drawable.fuse_glow);
        drawableSparkles1 = GraphicsUtil.loadDrawable(context, R.drawable.sparkles1);
        drawableSparkles2 = GraphicsUtil.loadDrawable(context, R.drawable.sparkles2);
        drawablePlayerSmoke = GraphicsUtil.loadDrawable(context, R.drawable.player_smoke);
        r = drawablePlayerSmoke.getBounds();
        // The bottom edge is moved to y=0, so the smoke rises upward from the translated origin.
        drawablePlayerSmoke.setBounds(r.left, -r.height(), r.right, 0);
        drawableExplosion = GraphicsUtil.loadDrawable(context, R.drawable.explosion);
        drawableExplosionMark = GraphicsUtil.loadDrawable(context, R.drawable.explosion_mark);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.fenlarix.madvolley.core.BaseRenderer#unload()
     */
    @Override
    public void unload() {
        super.unload();
        // Clearing these references means load must run again before the next render, or drawing
        // will hit null drawables.
        if (state().layers != null) {
            for (Layer layer : state().layers) {
                layer.drawable = null;
            }
        }
        state().player1.drawable = null;
        state().player2.drawable = null;
        drawableNet = null;
        drawableBall = null;
        drawableShadow = null;
        drawableIndicator = null;
        drawableEye = null;
        drawableBomb = null;
        drawableFuse = null;
        drawableFuseGlow = null;
        drawableSparkles1 = null;
        drawableSparkles2 = null;
        drawablePlayerSmoke = null;
        drawableExplosion = null;
        drawableExplosionMark = null;
    }

    private void loadPlayer(Context context, Player player) {
        player.drawable = GraphicsUtil.loadDrawable(context, player.resource);
        Rect r = player.drawable.getBounds();
        // Places the image above the origin, so player.position marks the feet. Bounds of 0..40 in
        // height become -40..0.
        player.drawable.setBounds(r.left, -r.height(), r.right, 0);
        if (player.resourceCharred != null) {
            player.drawableCharred = GraphicsUtil.loadDrawable(context, player.resourceCharred);
            r = player.drawableCharred.getBounds();
            player.drawableCharred.setBounds(r.left, -r.height(), r.right, 0);
        }
    }

    private void loadLayers(Context context, Layer[] layers) {
        if (layers == null) {
            return;
        }
        for (Layer layer : layers) {
            // Resolves layer.resource through ResourceUtil to a drawable id before loading it.
            layer.drawable = GraphicsUtil.loadDrawable(context, ResourceUtil.getDrawableId(context, layer.resource));
            // The bounds are copied here because the fallback rectangle is drawn from them when
            // the layer is filtered.
            layer.bounds = layer.drawable.copyBounds();
            // A fallback color of 0 means there is no fallback paint, which leaves a filtered
            // layer without its solid-color substitute.
            if (layer.filterFallbackColor != 0) {
                layer.paint = new Paint();
                layer.paint.setColor(layer.filterFallbackColor);
            }
        }
        // Arrays.sort is stable for objects, so layers with equal z keep their declared order.
        Arrays.sort(layers, new Comparator<Layer>() {
            @Override
            public int compare(Layer layer1, Layer layer2) {
                return Integer.compare(layer1.z, layer2.z);
            }
        });
    }

    private void renderLayer(GameState state, Canvas canvas, Layer layer) {
        // A layer is filtered when its required quality exceeds the current graphics quality. It
        // is then drawn flat (fake3d zeroed), as a solid fallback rectangle, or skipped when it
        // has neither fallback.
        boolean filtered = layer.filter > state.graphicsQuality;
        if (filtered && !layer.filterFallbackIgnoreFake3d && layer.paint == null) {
            // Filtered and without filter fallbacks => layer invisible
            return;
        }
        float fake3d = layer.fake3d;
        if (filtered && layer.filterFallbackIgnoreFake3d) {
            fake3d = 0;
        }
        canvas.save();
        // The horizontal offset is position.x + camera.x*(paralax + fake3d). For example, position
        // 10, camera 0.5, paralax 20 and fake3d 4 give 10 + 10 + 2 = 22. The vertical position
        // ignores the camera.
        canvas.translate(layer.position.x + state.camera.x * layer.paralax + state.camera.x * fake3d, layer.position.y);
        if (filtered && layer.paint != null) {
            canvas.drawRect(layer.bounds, layer.paint);
        } else {
            layer.drawable.draw(canvas);
        }
        canvas.restore();
    }

    private void renderSprites(GameState state, Canvas canvas) {
        if (Constants.LOGIC_GAME_INTRO == state.logic || Constants.LOGIC_GAME_FINISHED == state.logic) {
            // No sprites at these logic states.
            return;
        }
        canvas.save();
        // Sprites follow the camera one-to-one horizontally, unlike layers, which are scaled by
        // their own paralax.
        canvas.translate(state.camera.x, 0);
        renderNet(state, canvas);
        renderPlayersAndBall(state, canvas);
        canvas.restore();
    }

    private void renderNet(GameState state, Canvas canvas) {
        // The net, like shadows, is drawn only at high graphics quality.
        if (state.graphicsQuality >= Constants.GRAPHICS_HIGH) {
            canvas.save();
            canvas.translate(0, -15);
            // Because the net's bounds are 2 units wide, its width is
            // 2*camera.x*cameraFake3DScale. It collapses to a line at camera.x 0 and mirrors when
            // that product is negative.
            canvas.scale(state.camera.x * state.cameraFake3DScale, 1);
            drawableNet.draw(canvas);
            canvas.restore();
        }
    }

    private void renderPlayersAndBall(GameState state, Canvas canvas) {
        // The ball's shadow is shown only while the ball is in its default state.
        if (state.ball.state == Constants.ENTITY_STATE_DEFAULT) {
            // Shadows are drawn first so the ball and players cover them.
            renderShadow(state, canvas, state.ball.position.x);
        }
        renderShadow(state, canvas, state.player1.position.x);
        renderShadow(state, canvas, state.player2.position.x);
        // An explosionMark of 0 is treated as no mark.
        if (state.explosionMark != 0) {
            renderShadow(state, canvas, state.explosionMark, drawableExplosionMark);
        }
        renderBall(state, canvas);
        // Players are drawn after the ball and therefore over it. Player 2 is mirrored with flip
        // -1.
        renderPlayer(canvas, state.player1, state.ball.position, +1);
        renderPlayer(canvas, state.player2, state.ball.position, -1);
        // Ball above the visible area => show an indicator at its x position
        if (state.ball.position.y < (-100 - state.ball.radius)) {
            canvas.save();
            canvas.translate(state.ball.position.x, -100f
                    + drawableIndicator.getBounds().height());
            drawableIndicator.draw(canvas);
            canvas.restore();
        }
    }

    private void renderBall(GameState state, Canvas canvas) {
        canvas.save();
        canvas.translate(state.ball.position.x, state.ball.position.y);
        if (state.ball.type == Constants.BALL_TYPE_BOMB) {
            if (state.ball.state == Constants.ENTITY_STATE_EXPLODING) {
                // The explosion sprite is shown only while animExplosion is 9 or less. A fresh
                // random scale between 1 and 1.5 on each frame makes it flicker.
                if (state.ball.animExplosion <= 9) {
                    float r = (float) Math.random();
                    float s = 1 + r * 0.5f;
                    canvas.scale(s, s);
                    drawableExplosion.draw(canvas);
                }
            } else {
                if (state.ball.fuse < 0.2f) {
                    // Below 0.2 fuse, the bomb pulses between 0.9 and 1.1 scale. The fuse, glow
                    // and sparkles inherit this scale because they are drawn inside the same save.
                    float s = 1 + 0.1f * FloatMath.cos(t);
                    canvas.scale(s, s);
                }
                drawableBomb.draw(canvas);
                canvas.rotate(state.ball.ancle);
                // The fuse starts at 0.8 radius along the bomb's rotation and is fuse*20 units
                // long. A fuse of 0.5 gives 10 units, with the glow placed at its tip.
                canvas.translate(state.ball.radius * 0.8f, 0);
                canvas.save();
                canvas.scale(state.ball.fuse * 20, 1);
                drawableFuse.draw(canvas);
                canvas.restore();
                canvas.translate(state.ball.fuse * 20, 0);
                drawableFuseGlow.draw(canvas);
                float r = (float) Math.random();
                // One random value drives the sparkle rotation (0-360), its scale (1-1.4) and
                // which of the two sparkle images is shown.
                canvas.rotate(r * 360);
                float s = 1 + 0.4f * r;
                canvas.scale(s, s);
                if (r > 0.5f) {
                    drawableSparkles1.draw(canvas);
                } else {
                    drawableSparkles2.draw(canvas);
                }
            }
        } else {
            canvas.rotate(state.ball.ancle);
            drawableBall.draw(canvas);
        }
        canvas.restore();
    }

    protected void renderPlayer(Canvas canvas, Player player, Vector2D eyeTarget, float flip) {
        canvas.save();
        canvas.translate(player.position.x, player.position.y);
        canvas.scale(flip, 1);
        // A charred player without a charred drawable falls back to the normal image, and no smoke
        // is drawn.
        if (player.state == Constants.ENTITY_STATE_CHARRED && player.drawableCharred != null) {
            canvas.save();
            canvas.translate(0, player.center.y);
            // The smoke is anchored at the player's center height and pulses between 0.8 and 1.2
            // scale.
            float s = 1 + FloatMath.cos(t * 0.2f) * 0.2f;
            canvas.scale(s, s);
            drawablePlayerSmoke.draw(canvas);
            canvas.restore();
            player.drawableCharred.draw(canvas);
        } else {
            player.drawable.draw(canvas);
        }
        if (!player.eyeless) {
            if (eyeTarget == null || player.state != Constants.ENTITY_STATE_DEFAULT) {
                // With no target, or when the player is not in its default state, the pupils stay
                // centred.
                // temp stays zero for the second eye as well.
                temp.zero();
            } else {
                // Points the pupil from the eye's unflipped world position toward the target, at a
                // distance of eye1.radius.
                temp.set(player.position).add(player.eye1.position).invert().add(eyeTarget).normalize()
                        .scale(player.eye1.radius);
            }
            canvas.save();
            // The translate happens after scale(flip,1), so temp.x is multiplied by flip to undo
            // the mirror. For example, with flip -1, a world offset of +3 becomes -3 in the
            // mirrored space, which lands at +3 on screen.
            canvas.translate(player.eye1.position.x + temp.x * flip, player.eye1.position.y + temp.y);
            canvas.scale(player.eye1.size, player.eye1.size);
            drawableEye.draw(canvas);
            canvas.restore();
            // Under the same condition, temp is recomputed for the second eye. Otherwise it still
            // holds the zero set above.
            if (eyeTarget != null && player.state == Constants.ENTITY_STATE_DEFAULT) {
                temp.set(player.position).add(player.eye2.position).invert().add(eyeTarget).normalize()
                        .scale(player.eye2.radius);
            }
            canvas.save();
            canvas.translate(player.eye2.position.x + temp.x * flip, player.eye2.position.y + temp.y);
            canvas.scale(player.eye2.size, player.eye2.size);
            drawableEye.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    private void renderShadow(GameState state, Canvas canvas, float x) {
        renderShadow(state, canvas, x, drawableShadow);
    }

    private void renderShadow(GameState state, Canvas canvas, float x, Drawable drawable) {
        if (state.graphicsQuality >= Constants.GRAPHICS_HIGH) {
            canvas.save();
            // Shadows stay on state.ground and track only x, whatever the height of what casts
            // them.
            canvas.translate(x, state.ground);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
