/*
 * Lazily created singleton that loads Player objects from XML files in the players asset
 * directory, cached per file name.
 */
package org.fenlarix.madvolley.dao;

import android.content.Context;

import org.fenlarix.madvolley.beans.Player;

public class PlayerDAO extends BaseDAO {

    private static PlayerDAO singleton = null;

    public static synchronized PlayerDAO getInstance() {
        if (singleton == null) {
            singleton = new PlayerDAO();
        }
        return singleton;
    }

    private PlayerDAO() {
    }

    @Override
    public String getBaseDir() {
        return "players";
    }

    public Player get(Context context, String name) throws Exception {
        return (Player) get(context, Player.class, name);
    }
}
