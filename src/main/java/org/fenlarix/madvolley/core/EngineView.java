/*
 * Hosts an engine on a SurfaceView: surface callbacks start, resize and stop it, and touch, key
 * and trackball input is forwarded to it. Saving the view's state delegates to the engine state,
 * and a screen-off broadcast queues a pause event.
 */
package org.fenlarix.madvolley.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.fenlarix.madvolley.Constants;

public abstract class EngineView<T extends Engine<?>> extends SurfaceView implements SurfaceHolder.Callback {

    private T engine;
    private BroadcastReceiver screenOffReceiver;

    public EngineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getHolder().addCallback(this);

        // createEngine runs inside this superclass constructor, before any subclass field
        // initializers, so it cannot rely on them.
        engine = createEngine();
        if (engine == null) {
            throw new IllegalArgumentException("Engine is null");
        }
        engine.setContext(getContext());
        engine.setSurfaceHolder(getHolder());

        // prepare reception of screen off message (power button pressed)
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                engine.fireEvent(Constants.EVENT_GAME_PAUSE);
            }
        };
        // Unregistered in onDetachedFromWindow; until then, turning the screen off queues
        // EVENT_GAME_PAUSE for a later update.
        context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(screenOffReceiver);
    }

    public void optionSelected(int item) {
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Each new surface restarts the engine, and the state it kept or had restored carries over.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        engine.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        engine.stop();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        engine.setViewport(width, height, format);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        engine.input(event);
        inputSleep();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        engine.input(keyCode, event);
        inputSleep();
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A trackball press becomes an ENTER key-down, so components only need key handling;
            // other trackball actions are consumed and ignored.
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
            engine.input(KeyEvent.KEYCODE_ENTER, keyEvent);
            inputSleep();
        }
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The view's own saved state is discarded and only the engine state is returned, which is
        // why restore hands null to the superclass.
        super.onSaveInstanceState();
        return engine.saveState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
        engine.restoreState(state);
    }

    protected T getEngine() {
        return engine;
    }

    private void inputSleep() {
    }

    protected abstract T createEngine();

}
