/*
 * Lazily created singleton that reads the single file trophies.xml from the trophies asset
 * directory as TrophyStates; once read, the cached object is returned.
 */
package org.fenlarix.madvolley.dao;

import android.content.Context;

import org.fenlarix.madvolley.stats.TrophyStates;

public class TrophyStatesDAO extends BaseDAO {

    private static TrophyStatesDAO singleton = null;

    public static synchronized TrophyStatesDAO getInstance() {
        if (singleton == null) {
            singleton = new TrophyStatesDAO();
        }
        return singleton;
    }

    private TrophyStatesDAO() {
    }

    @Override
    public String getBaseDir() {
        return "trophies";
    }

    public TrophyStates get(Context context) throws Exception {
        return (TrophyStates) get(context, TrophyStates.class, "trophies.xml");
    }

}
