package org.fenlarix.madvolley.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.fenlarix.madvolley.beans.State;
import org.fenlarix.madvolley.util.Vector2D;

/**
 * Plays the window's part for an EngineView under Robolectric: the surface callbacks, the clock
 * that the engine's loop counts and the touches, given in world units.
 */
public class EngineDriver<S extends State> {

	/**
	 * The drivers started and not yet stopped. stopAll empties it.
	 */
	private static final List<EngineDriver<?>> running = new ArrayList<>();

	public final EngineView<?> view;

	private final SurfaceHolder holder;

	/** How far each tick moves the clock: 80 ms gives two updates a frame, as a slow device. */
	public long stepMillis = 40;

	/** Frames the loop thread has posted; each tick ends with one. */
	private final AtomicInteger frames = new AtomicInteger();

	public EngineDriver(EngineView<?> view) {
		this.view = view;
		// The holder that the view's surface callbacks are registered on.
		this.holder = shadowOf(view).getFakeSurfaceHolder();
	}

	/** An error that ended a loop thread, reported by the next wait. */
	private static volatile Throwable loopError;

	/**
	 * Creates the surface (the engine starts) and sizes it, then waits for the projection. The
	 * surface hands out a canvas on a fresh small bitmap, so every renderer draws each frame.
	 */
	public static <S extends State> EngineDriver<S> start(EngineView<?> view) {
		EngineDriver<S> driver = new EngineDriver<>(view);
		// Cleared on each start, so an error from an earlier test does not fail this one.
		loopError = null;
		// An error on the loop thread would only end that thread. Kept here, it makes the next
		// until fail.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> loopError = error);
		// The engine draws through this proxy. lockCanvas never reaches the fake holder and gets a
		// real canvas. unlockCanvasAndPost is counted, then forwarded.
		driver.engine().setSurfaceHolder((SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						return new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
					}
					if (method.getName().equals("unlockCanvasAndPost")) {
						driver.frames.incrementAndGet();
					}
					return method.invoke(driver.holder, args);
				}));
		// Created, then sized with the view's width and height, as a window would.
		for (SurfaceHolder.Callback callback : driver.callbacks()) {
			callback.surfaceCreated(driver.holder);
			callback.surfaceChanged(driver.holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
		// Listed before the wait, so stopAll still reaches it if the wait fails.
		running.add(driver);
		// touch maps points through the projection, so it must be set before any input.
		driver.until(() -> driver.state().projection != null);
		return driver;
	}

	/** Destroys the surface, as the window does when the view goes away; the engine stops. */
	public void stop() {
		// remove is false on a second call, so surfaceDestroyed is sent once.
		if (running.remove(this)) {
			for (SurfaceHolder.Callback callback : callbacks()) {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	/** Stops every engine still running, so that no loop thread outlives its test. */
	public static void stopAll() {
		// Each stop removes the first entry, so the loop ends.
		while (!running.isEmpty()) {
			running.get(0).stop();
		}
	}

	@SuppressWarnings("unchecked")
	public Engine<S> engine() {
		return (Engine<S>) view.getEngine();
	}

	public S state() {
		return engine().getState();
	}

	public <T extends Component<?>> T component(Class<T> type) {
		return engine().getComponent(type);
	}

	/**
	 * Moves the clock on n times by stepMillis; after each the loop thread updates and draws a
	 * frame, which is awaited, so that no input is written while an update runs.
	 */
	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			// The count is read before the clock moves, so a frame posted during idleFor still
			// counts.
			int frame = frames.get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			// If no frame comes within 250 ms, the tick ends rather than hangs.
			long end = System.nanoTime() + 250_000_000L;
			while (frames.get() == frame && System.nanoTime() < end) {
				Thread.yield();
			}
		}
	}

	/** Ticks until the condition holds; fails after 5000 phases. */
	public void until(BooleanSupplier condition) {
		// At the default stepMillis, 5000 ticks are 200 s of game clock.
		until(5000, condition);
	}

	public void until(int maxTicks, BooleanSupplier condition) {
		// The loop error and the condition are checked before each tick. A condition that already
		// holds returns without ticking.
		for (int i = 0; i < maxTicks; i++) {
			if (loopError != null) {
				throw new AssertionError("the loop thread failed", loopError);
			}
			if (condition.getAsBoolean()) {
				return;
			}
			tick(1);
		}
		throw new AssertionError("condition not met within " + maxTicks + " phases");
	}

	/** A touch event at a point in world units, mapped to the screen through the projection. */
	public void touch(int action, float x, float y) {
		Vector2D screen = new Vector2D();
		Vector2D.transform(new Vector2D(x, y), state().projection, screen);
		// Down time, event time and meta state are all 0.
		MotionEvent event = MotionEvent.obtain(0L, 0L, action, screen.x, screen.y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	/** A whole tap, consumed by the next update. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Two ticks let the update take the tap before the next input is written.
		tick(2);
	}

	/** The intent an activity started last, through a parcel as the system hands it on. */
	public static Intent startedIntent(Activity from, EngineDriver<?> driver) {
		Intent[] intent = new Intent[1];
		// getNextStartedActivity consumes the intent, so each call returns the next one started.
		driver.until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		Parcel parcel = Parcel.obtain();
		// Parcelling fails on extras that cannot cross a parcel, and returns a separate copy.
		intent[0].writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** A private field of a component, such as the media player that a sound component holds. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the owner's own class, not its superclasses.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private List<SurfaceHolder.Callback> callbacks() {
		// A copy, so callbacks that change the holder's list do not disturb the loops over it.
		return new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks());
	}
}
