/*
 * Runs a game as an ordered array of components that share one state object, driven by a
 * background thread. start() loads the optional services and then the components, and starts the
 * worker thread. The thread advances in fixed time phases: it calls update() on each Updatable
 * component once per elapsed phase, then draws every Renderable component onto the surface canvas.
 * Input arriving on the calling thread goes to Inputable components. Events are queued in the
 * state's fixed event array and reach the Eventable components once their delay runs out during
 * updates. stop() must follow start(); it ends the thread and unloads the components, then the
 * services.
 */
package org.fenlarix.madvolley.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.Event;
import org.fenlarix.madvolley.beans.State;
import org.fenlarix.madvolley.util.SerializableParcelable;

/**
 * General game engine. The heart of the game, the touchable soul of the
 * byte-beast. Handles all the basic jobs like loading, updating, rendering,
 * stopping and taking input.
 * 
 * @param <T>
 *            The game state type
 * 
 */
public abstract class Engine<T extends State> {

    private Context context;

    private SurfaceHolder surfaceHolder;

    /**
     * Shared by all components and the worker thread, and kept across stop and start;
     * createState() is only called while it is still null.
     */
    private T state;

    private Service[] services;
    /**
     * Array order is the order of loading, input, event dispatch, updates and drawing, so later
     * components paint over earlier ones.
     */
    private Component<T>[] components;

    private Workhorse workhorse;
    /**
     * Volatile because the worker thread polls it while other threads set it.
     */
    private volatile boolean terminated;

    private boolean demo;
    private Calendar expires;

    /**
     * Null until debuggable() first reads the application flags, then cached.
     */
    private Boolean debuggable;

    /**
     * Does not wait for the thread or unload anything; that is left to stop().
     */
    public final void terminate() {
        terminated = true;
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void start() {
        if (context == null) {
            throw new IllegalStateException("No context specified");
        }
        if (surfaceHolder == null) {
            throw new IllegalStateException("No surface holder specified");
        }

        // Boolean.parseBoolean ignores case and treats anything but "true" as false.
        demo = Boolean.parseBoolean(context.getString(R.string.demo));
        if (demo) {
            expires = new GregorianCalendar(2011, 1, 1);
        }

        // A state set through restoreState() before start is kept here instead of being replaced.
        if (state == null) {
            state = createState();
        }

        services = createServices();
        if (services != null) {
            for (Service service : services) {
                service.load(context);
            }
        }

        components = createComponents();
        if (components == null) {
            throw new IllegalArgumentException("Components are null");
        }
        // setEngine comes before load so a component can already call back into the engine while
        // loading.
        for (Component<T> component : components) {
            component.setEngine(this);
            component.load(context);
        }

        init();

        // Runs synchronously before the worker exists, so these handlers cannot race an update.
        handleEventInternal(Constants.EVENT_ENGINE_PRE_START);

        terminated = false;
        workhorse = new Workhorse();
        workhorse.start();

        // The worker may already be updating, so POST_START handlers run concurrently with it.
        handleEventInternal(Constants.EVENT_ENGINE_POST_START);
    }

    public void stop() {
        handleEventInternal(Constants.EVENT_ENGINE_PRE_STOP);

        terminated = true;
        // Polls every 100 ms until the worker finishes its current update or render; workhorse is
        // only set by start().
        while (workhorse.isAlive()) {
            SystemClock.sleep(100L);
        }
        workhorse = null;

        handleEventInternal(Constants.EVENT_ENGINE_POST_STOP);

        // The subclass hook runs while components and services are still loaded.
        done();

        for (Component<T> component : components) {
            component.unload();
        }
        components = null;
        if (services != null) {
            for (Service service : services) {
                service.unload();
            }
            services = null;
        }
    }

    public void toggleDebug() {
        state.debug = !state.debug;
    }

    /**
     * Ignored once terminated; otherwise each Inputable gets it in array order on the calling
     * thread.
     */
    public void input(MotionEvent event) {
        if (!terminated) {

            for (Component<T> component : components) {
                if (component instanceof Inputable) {
                    ((Inputable) component).input(event);
                }
            }
        }
    }

    public void input(int keyCode, KeyEvent event) {
        if (!terminated) {
            for (Component<T> component : components) {
                if (component instanceof Inputable) {
                    ((Inputable) component).input(keyCode, event);
                }
            }
        }
    }

    /**
     * Size and format are not stored; only a viewport event is queued, which components see on a
     * later update.
     */
    public void setViewport(int width, int height, int format) {
        fireEvent(Constants.EVENT_ENGINE_VIEWPORT_CHANGED);
    }

    @SuppressWarnings("unchecked")
    public <S extends Component<?>> S getComponent(Class<S> componentClass) {
        for (Component<T> component : components) {
            if (component.getClass().isAssignableFrom(componentClass)) {
                return (S) component;
            }
        }
        return null;
    }

    public <S extends Service> Service getService(Class<S> serviceClass) {
        if (services != null) {
            for (Service service : services) {
                if (service.getClass().isAssignableFrom(serviceClass)) {
                    return service;
                }
            }
        }
        return null;
    }

    public void fireEvent(int event) {
        fireEvent(event, 0L);
    }

    /**
     * Takes the first free slot and creates Event objects lazily; if every slot is taken, the
     * event is dropped. The lock is shared with handleDelayEvents, which runs handlers while
     * holding it, so a handler may fire events reentrantly.
     */
    public synchronized void fireEvent(int event, long delay) {
        int num = state.events.length;
        for (int i = 0; i < num; i++) {
            Event e = state.events[i];
            if (e == null) {
                e = new Event();
                state.events[i] = e;
            }
            // NO_EVENT marks a free event slot
            if (e.id == Constants.NO_EVENT) {
                e.id = event;
                e.delay = delay;
                break;
            }
        }
    }

    /**
     * Frees every slot whose id contains all bits of mask: with mask 0x3, id 0x7 is cleared
     * because (0x7 & 0x3) == 0x3, but id 0x1 is not. A mask of 0 clears every existing slot.
     */
    public synchronized void clearEvents(int mask) {
        int num = state.events.length;
        for (int i = 0; i < num; i++) {
            if (state.events[i] != null && (state.events[i].id & mask) == mask) {
                state.events[i].id = Constants.NO_EVENT;
                state.events[i].delay = 0L;
            }
        }
    }

    public void enableEventFilter(int filter) {
        state.eventFilter ^= filter;
    }

    public void disableEventFilter(int filter) {
        state.eventFilter |= filter;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public T getState() {
        return state;
    }

    public void setState(T state) {
        this.state = state;
    }

    public Parcelable saveState() {
        SerializableParcelable parcelable = new SerializableParcelable();
        parcelable.setData(state);
        return parcelable;
    }

    /**
     * Anything but a SerializableParcelable, including null, leaves the current state unchanged.
     */
    @SuppressWarnings("unchecked")
    public void restoreState(Parcelable parcelable) {
        if (parcelable != null && parcelable instanceof SerializableParcelable) {
            state = (T) ((SerializableParcelable) parcelable).getData();
        }
    }

    /**
     * Needs the context set; reads FLAG_DEBUGGABLE once, then returns the cached answer.
     */
    public boolean debuggable() {
        if (debuggable == null) {
            int flags = context.getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                debuggable = true;
            } else {
                debuggable = false;
            }
        }
        return debuggable;
    }

    public boolean isDemo() {
        return demo;
    }

    public Calendar getExpires() {
        return expires;
    }

    protected abstract T createState();

    @SuppressWarnings("unchecked")
    protected abstract Component<T>[] createComponents();

    protected Service[] createServices() {
        return null;
    }

    protected void init() {
    }

    protected void done() {
    }

    protected void handleEvent(int event) {
    }

    /**
     * Due events are dispatched before the components update, so a component sees an expired event
     * in the same pass. Checking terminated per component lets a stop cut an update short.
     */
    private void update() {
        handleDelayEvents();
        for (Component<T> component : components) {
            if (!terminated && component instanceof Updatable) {
                ((Updatable) component).update();
            }
        }
    }

    private void render() {
        // lockCanvas can return null while the surface is not ready, and that frame is then
        // skipped; finally posts the canvas even if a component throws.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            try {
                for (Component<T> component : components) {
                    if (component instanceof Renderable) {
                        ((Renderable) component).render(canvas);
                    }
                }
            } finally {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * An event counts down only while all its id bits are set in eventFilter; otherwise its delay
     * stays frozen. Each pass subtracts FIXED_FRAME_RATE, so a delay of 0 fires on the next update
     * and a delay of three times that rate fires on the third. A handler that fires into a later
     * slot has that event checked in this same pass.
     */
    private synchronized void handleDelayEvents() {
        int num = state.events.length;
        for (int i = 0; i < num; i++) {
            Event event = state.events[i];
            if (event != null && event.id != Constants.NO_EVENT && (event.id & state.eventFilter) == event.id) {
                event.delay -= Constants.FIXED_FRAME_RATE;
                if (event.delay <= 0L) {
                    handleEventInternal(event.id);
                    state.events[i].id = Constants.NO_EVENT;
                    state.events[i].delay = 0L;
                }
            }
        }
    }

    /**
     * The engine's own hook runs first, then each Eventable component in array order.
     */
    private void handleEventInternal(int event) {
        handleEvent(event);
        for (Component<T> component : components) {
            if (component instanceof Eventable) {
                ((Eventable) component).handleEvent(event);
            }
        }
    }

    private class Workhorse extends Thread {
        @Override
        public void run() {
            long renderPhase;
            long lastRenderPhase = 0L;
            long renderedRenderPhase = 0L;
            boolean render;
            while (!terminated) {
                // one phase every 40 ms: catch up with updates, render once per phase
                renderPhase = SystemClock.currentThreadTimeMillis() / Constants.FIXED_FRAME_RATE;
                // 0 doubles as "unset", so the first pass adopts the current phase without running
                // an update.
                if (lastRenderPhase == 0L) {
                    lastRenderPhase = renderPhase;
                }
                // Decided before the catch-up, so a pass renders only when no phase has elapsed
                // since the last update and this phase has not yet been drawn. Example: the first
                // pass in phase 100 renders and later passes in 100 do nothing; in phase 101 one
                // update runs and the next pass renders. A jump from 101 to 104 runs three updates
                // before rendering.
                render = renderPhase == lastRenderPhase && renderPhase != renderedRenderPhase;
                while (lastRenderPhase != renderPhase) {
                    lastRenderPhase++;
                    update();
                    // Counts the updates since the last render; reset after drawing.
                    state.numUpdatePerRenderPhase++;
                }
                if (!terminated && render) {
                    renderedRenderPhase = renderPhase;
                    render();
                    state.numUpdatePerRenderPhase = 0;
                }
            }
        }
    }

}
