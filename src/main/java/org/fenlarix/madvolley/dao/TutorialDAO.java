/*
 * Lazily created singleton that loads Tutorial objects from XML files in the tutorials asset
 * directory, cached per file name.
 */
package org.fenlarix.madvolley.dao;

import android.content.Context;

import org.fenlarix.madvolley.beans.Tutorial;

public class TutorialDAO extends BaseDAO {

    private static TutorialDAO singleton = null;

    public static synchronized TutorialDAO getInstance() {
        if (singleton == null) {
            singleton = new TutorialDAO();
        }
        return singleton;
    }

    private TutorialDAO() {
    }

    @Override
    public String getBaseDir() {
        return "tutorials";
    }

    public Tutorial get(Context context, String name) throws Exception {
        return (Tutorial) get(context, Tutorial.class, name);
    }
}
