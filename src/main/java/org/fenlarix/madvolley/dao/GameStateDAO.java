/*
 * Lazily created singleton that loads GameState objects from XML files in the levels asset
 * directory, one file per name, cached by the base class.
 */
package org.fenlarix.madvolley.dao;

import android.content.Context;

import org.fenlarix.madvolley.beans.GameState;

public class GameStateDAO extends BaseDAO {

    private static GameStateDAO singleton = null;

    public static synchronized GameStateDAO getInstance() {
        if (singleton == null) {
            singleton = new GameStateDAO();
        }
        return singleton;
    }

    private GameStateDAO() {
    }

    @Override
    public String getBaseDir() {
        return "levels";
    }

    public GameState get(Context context, String name) throws Exception {
        return (GameState) get(context, GameState.class, name);
    }

}
