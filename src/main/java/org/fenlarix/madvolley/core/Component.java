/*
 * Base for engine parts. It holds the Engine given through setEngine and reaches state, context
 * and strings through it, so those helpers throw NullPointerException until setEngine is called;
 * load and unload do nothing by default.
 */
package org.fenlarix.madvolley.core;

import android.content.Context;

import org.fenlarix.madvolley.beans.State;

public abstract class Component<T extends State> implements Service {
	
	private Engine<T> engine;
	
	@Override
	public void load(Context context) { }
	@Override
	public void unload() { }
	
	protected void setEngine(Engine<T> engine) {
		this.engine = engine;
	}
	
	protected Engine<T> engine() {
		return this.engine;
	}
	
	protected T state() {
		return this.engine.getState();
	}
	
	protected Context context() {
		return this.engine.getContext();
	}
	
	protected String string(int resid) {
		return context().getString(resid);
	}
	
}
