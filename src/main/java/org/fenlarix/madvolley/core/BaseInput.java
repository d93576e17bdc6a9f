/*
 * Buffers Android key and touch events into a fixed pool of reusable Input records. On update,
 * each pending record is passed to handleInput and then freed. A record whose type is 0 is free;
 * getFreeInputSlot creates null slots lazily and hands out the first free one.
 */
package org.fenlarix.madvolley.core;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.Input;
import org.fenlarix.madvolley.beans.State;

public abstract class BaseInput<T extends State> extends Component<T> implements Inputable, Updatable {

	private final Input[] inputs = new Input[Constants.NUM_INPUT_EVENTS];
	
	@Override
	public void input(int keyCode, KeyEvent event) {
		Input input = getFreeInputSlot();
		input.type = Constants.INPUT_KEY_EVENT;
		input.action = event.getAction();
		input.keycode = keyCode;
	}

	@Override
	public void input(MotionEvent event) {
		int num = event.getPointerCount();
		
		// Each pointer takes its own slot with the same action, so a two-finger event fills two
		// slots.
		for (int i=0; i<num; ++i) {
			Input input = getFreeInputSlot();
			input.type = Constants.INPUT_MOTION_EVENT;
			input.action = event.getAction();
			input.coords.set(event.getX(i), event.getY(i));
		}
	}
	
	@Override
	public void update() {
		int num = inputs.length;
		
		for (int i=0; i<num; ++i) {
			Input input = inputs[i];
			if (input != null && input.type != 0) {
				handleInput(input);
				// Resetting type frees the slot for the next input call.
				input.type = 0;
			}
		}
	}

	protected void handleInput(Input input) {
	}

	/**
	 * Drops pending events without passing them to handleInput.
	 */
	protected void clearInputEvents() {
		int num = inputs.length;

		for (int i=0; i<num; ++i) {
			Input input = inputs[i];
			if (input != null) {
				input.type = 0;
			}
		}
	}
	
	private Input getFreeInputSlot() {
		int num = inputs.length;
		Input input;

		for (int i=0; i<num; ++i) {
			input = inputs[i];
			
			if (input == null) {
				input = new Input();
				inputs[i] = input;
			}
			
			if (input.type == 0) {
				return input;
			}
		}
		
		// When every slot is pending, slot 0 is returned and its earlier event is overwritten.
		return inputs[0];
	}
	
}
