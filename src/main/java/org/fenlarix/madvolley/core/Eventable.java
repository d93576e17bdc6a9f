/*
 * Components implementing this receive every dispatched engine event id.
 */
package org.fenlarix.madvolley.core;

public interface Eventable {

    void handleEvent(int event);
}
