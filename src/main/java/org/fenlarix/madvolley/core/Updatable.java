/*
 * Components implementing this advance the game once per elapsed engine phase.
 */
package org.fenlarix.madvolley.core;

public interface Updatable {

    void update();
}
