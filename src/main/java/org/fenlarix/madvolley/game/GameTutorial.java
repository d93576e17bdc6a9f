/*
 * Runs an in-game tutorial as a timed chain of steps held in the shared GameState. load resolves
 * each step's text, drawables and renderer class once. handleEvent then advances the chain through
 * nextTutorialStep, which reschedules itself by firing the next-step event after each step's
 * duration. update and render pass work to the active step's renderer and draw its hint above the
 * scene, and every rendered frame adds to an average of updates per render phase. After the last
 * step the tutorial is cleared, the tutorial preference is switched off and a different graphics
 * quality may be offered; unload drops the loaded drawables and renderers.
 */
package org.fenlarix.madvolley.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.Log;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.Tutorial;
import org.fenlarix.madvolley.beans.TutorialStep;
import org.fenlarix.madvolley.beans.TutorialStepRenderer;
import org.fenlarix.madvolley.core.BaseRenderer;
import org.fenlarix.madvolley.core.Updatable;
import org.fenlarix.madvolley.util.GraphicsUtil;
import org.fenlarix.madvolley.util.ResourceUtil;

public class GameTutorial extends BaseRenderer<GameState> implements Updatable {

    /**
     * Running sum of state.numUpdatePerRenderPhase over rendered tutorial frames. Divided by
     * numRenders it gives the average that estimateOptimalGraphicsQuality compares with its
     * thresholds. Neither field is reset in this class.
     */
    private float  renderStats;
    private int    numRenders;

    /**
     * Reused by renderHint on every frame, so drawing a hint box allocates no new rectangle.
     */
    private RectF  rectF = new RectF();

    /**
     * Events are ignored once state.tutorial is null, which nextTutorialStep sets after the last
     * step, so a late next-step event does nothing.
     */
    @Override
    public void handleEvent(int event) {
        if (state().tutorial != null) {
            switch (event) {
                // The engine's start begins the tutorial chain; the first advance fires 750 ms
                // later.
                case Constants.EVENT_ENGINE_POST_START:
                    engine().fireEvent(Constants.EVENT_INGAME_TUTORIAL_NEXTSTEP, 750L);
                    break;
                case Constants.EVENT_INGAME_TUTORIAL_NEXTSTEP:
                    nextTutorialStep();
                    break;
            }
        }
    }

    /**
     * Only the active step's renderer is advanced; a step without a renderer has nothing to
     * animate and shows just its text.
     */
    @Override
    public void update() {
        GameState state = state();
        // A step index of NO_TUTORIAL_STEP means no step is active, so nothing is updated.
        if (state.tutorial != null && state.tutorialStep != Constants.NO_TUTORIAL_STEP) {
            TutorialStep step = state.tutorial.steps[state.tutorialStep];
            if (step.renderer != null) {
                step.renderer.update();
            }
        }
    }

    /**
     * Nothing is drawn until a projection exists. setMatrix replaces the canvas matrix between
     * save and restore, so the hint and the step renderer draw in the same projected coordinates
     * and drawing after this call is unaffected.
     */
    @Override
    public void render(Canvas canvas) {
        final GameState state = state();
        if (state.projection != null && state.tutorial != null && state.tutorialStep != Constants.NO_TUTORIAL_STEP) {
            // Only frames that actually draw a tutorial step count toward the quality estimate.
            updateRenderStats(state);
            TutorialStep step = state.tutorial.steps[state.tutorialStep];
            canvas.save();
            canvas.setMatrix(state.projection);
            renderHint(canvas, step.text);
            if (step.renderer != null) {
                step.renderer.render(state, canvas, step);
            }
            canvas.restore();
        }
    }

    /**
     * Resolves every step's resources up front, so rendering does no loading. It depends on
     * state().tutorial being set already; otherwise nothing is loaded.
     */
    @Override
    public void load(Context c) {
        super.load(c);
        Tutorial tutorial = state().tutorial;
        if (tutorial != null && tutorial.steps != null) {
            for (TutorialStep step : tutorial.steps) {
                if (step.textResource != null) {
                    step.text = ResourceUtil.getString(c, step.textResource);
                }
                if (step.drawableResources != null) {
                    final int num = step.drawableResources.length;
                    step.drawables = new BitmapDrawable[num];
                    for (int i = 0; i < num; ++i) {
                        step.drawables[i] = GraphicsUtil.loadDrawable(c, step.drawableResources[i]);
                    }
                }
                if (step.rendererClassname != null) {
                    try {
                        // The renderer is created by reflection from its class name and needs a
                        // public no-argument constructor. On any failure the error is logged and
                        // this call assigns no renderer, so the step shows only its hint.
                        step.renderer = (TutorialStepRenderer) Class.forName(step.rendererClassname).newInstance();
                    }
                    catch (Exception ex) {
                        Log.e(Constants.LOG_TAG, "Could not load renderer class", ex);
                    }
                }
            }
        }
    }

    /**
     * Clears the loaded drawables and renderers so they can be collected. step.text and the
     * drawable arrays stay in place, so load must run again to restore the drawables and
     * renderers.
     */
    @Override
    public void unload() {
        super.unload();
        Tutorial tutorial = state().tutorial;
        if (tutorial != null && tutorial.steps != null) {
            for (TutorialStep step : tutorial.steps) {
                final int num = step.drawables != null ? step.drawables.length : 0;
                if (step.drawables != null) {
                    for (int i = 0; i < num; ++i) {
                        step.drawables[i] = null;
                    }
                }
                step.renderer = null;
            }
        }
    }

    /**
     * Centres the hint 65 units above the projected origin inside a rounded box sized to the
     * measured text width plus 10 padding. The box is shifted down so the text baseline at size/2
     * sits inside it. Example: text measuring 100 gives a box from -60 to 60 across and from -9 to
     * 11 down.
     */
    private void renderHint(Canvas canvas, String hint) {
        canvas.save();
        canvas.translate(0, -65);
        final float size = 10;
        final float pad = 10;
        // The size is set on the inherited paint before measuring, so measureText and renderText
        // use the same size.
        paintFontSmall.setTextSize(size);
        final float len = paintFontSmall.measureText(hint);
        rectF.set(-len / 2.0f - pad, -size / 2.0f - pad + 6, len / 2.0f + pad, size / 2.0f + pad - 4);
        canvas.drawRoundRect(rectF, 4, 4, paintHintBackground);
        renderText(canvas, hint, 0, size / 2.0f, size, Paint.Align.CENTER, paintFontSmall, null);
        canvas.restore();
    }

    /**
     * Adds one to state.tutorialStep. A step with a positive duration schedules the next advance
     * after that duration. A null step, or one with a duration of zero or less, is passed over at
     * once by calling this method again. Moving past the last step ends the tutorial.
     */
    private void nextTutorialStep() {
        GameState state = state();
        if (state.tutorial.steps != null) {
            state.tutorialStep += 1;
            if (state.tutorialStep >= state.tutorial.steps.length) {
                // Clearing the tutorial lets GameTypeLogicBase.update start the game clock, and
                // makes handleEvent, update and render ignore tutorial work from now on.
                state.tutorial = null;
                state.tutorialStep = Constants.NO_TUTORIAL_STEP;
                // The tutorial preference is stored as false with commit, which writes
                // synchronously, so it is saved before the dialog or the finish event.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context());
                SharedPreferences.Editor speditor = sp.edit();
                speditor.putBoolean(Constants.PREFERENCE_TUTORIAL, false);
                speditor.commit();
                // The recommendation is only offered when it differs from the current quality;
                // the pause event is fired alongside the dialog.
                final int gq = estimateOptimalGraphicsQuality(state.graphicsQuality);
                if (gq != state.graphicsQuality) {
                    Intent intent = new Intent(Constants.INTENT_ACTION_GRAPHICS_QUALITY);
                    intent.putExtra(Constants.INTENT_EXTRAS_RECOMMENDED_GQ, gq);
                    ((Activity) context()).startActivityForResult(intent, Constants.INTENT_REQUESTCODE_GRAPHICS_QUALITY);
                    engine().fireEvent(Constants.EVENT_GAME_PAUSE);
                }
                // Fired whether or not the quality dialog was started.
                engine().fireEvent(Constants.EVENT_INGAME_TUTORIAL_FINISHED);
            }
            else {
                TutorialStep step = state.tutorial.steps[state.tutorialStep];
                if (step != null && step.duration > 0) {
                    // The step's duration becomes the delay of the next-step event, in the same
                    // unit as the 750 ms used at start.
                    engine().fireEvent(Constants.EVENT_INGAME_TUTORIAL_NEXTSTEP, step.duration);
                }
                else {
                    // directly handle next step with no duration
                    nextTutorialStep();
                }
            }
        }
    }

    private void updateRenderStats(GameState state) {
        numRenders += 1;
        renderStats += state.numUpdatePerRenderPhase;
    }

    /**
     * Average updates per render: below 1.3 keeps the quality, 1.3 to 2.0 lowers high to medium
     * and anything else to low, 2.0 or more forces low. Example: 180 updates over 100 renders
     * gives 1.8, so high quality becomes medium.
     */
    private int estimateOptimalGraphicsQuality(int currQuality) {
        // Guards the division when nothing was rendered. renderStats is then 0, the average is 0
        // and the current quality is kept.
        if (numRenders == 0) {
            numRenders = 1;
        }
        final float ups = renderStats / numRenders;
        return ups < 1.3f ? currQuality : (ups < 2.0f ? (currQuality == Constants.GRAPHICS_HIGH ? Constants.GRAPHICS_MEDIUM : Constants.GRAPHICS_LOW) : Constants.GRAPHICS_LOW);
    }

}
