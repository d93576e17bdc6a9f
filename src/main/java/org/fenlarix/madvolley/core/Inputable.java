/*
 * Components implementing this receive touch and key input the engine forwards.
 */
package org.fenlarix.madvolley.core;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface Inputable {

    void input(MotionEvent event);

    void input(int keyCode, KeyEvent event);
}
