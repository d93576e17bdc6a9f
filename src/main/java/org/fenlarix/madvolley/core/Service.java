/*
 * Engine-wide helpers, loaded before the components at start and unloaded after them.
 */
package org.fenlarix.madvolley.core;

import android.content.Context;

public interface Service {

    void load(Context context);

    void unload();
}
