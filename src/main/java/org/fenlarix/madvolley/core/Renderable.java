/*
 * Components implementing this draw on the locked surface canvas each render.
 */
package org.fenlarix.madvolley.core;

import android.graphics.Canvas;

public interface Renderable {

    void render(Canvas canvas);
}
