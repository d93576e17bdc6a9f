package org.fenlarix.madvolley.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.core.EngineView;

public class GameView extends EngineView<GameEngine> {

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void optionSelected(int id) {
        switch (id) {
            case 1007:
                if (getEngine().paused()) {
                    getEngine().resume();
                }
                else {
                    getEngine().pause();
                }
                break;
            case 1004:
                getEngine().pause();
                break;
            case 1005:
                getEngine().resume();
                break;
            case 1003:
                getEngine().reset();
                break;
            case 1002:
                getEngine().toggleDebug();
                break;
        }
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        // graphics quality requested
        if (8401 == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only 1 to 3 is accepted; a missing extra reads as -1 and is ignored.
                int gq = data.getExtras().getInt("recommendedGraphicsQuality", -1);
                if (gq <= 3 && gq >= 1) {
                    ((GameState) getEngine().getState()).graphicsQuality = gq;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor speditor = sp.edit();
                    switch (gq) {
                        case 1:
                            speditor.putString("graphics", "LOW");
                            break;
                        case 2:
                            speditor.putString("graphics", "MEDIUM");
                            break;
                        // Only 3 reaches here, since the range was checked above.
                        default:
                            speditor.putString("graphics", "HIGH");
                            break;
                    }
                    speditor.commit();
                }
            }
            // Event 515 fires for every result of this request, including cancel, so the game can
            // continue.
            getEngine().fireEvent(515);
        }
    }

    /**
     * Whether the debug option is offered.
     */
    public boolean debuggable() {
        return getEngine().debuggable();
    }

    @Override
    protected GameEngine createEngine() {
        return new GameEngine();
    }

}
