/*
 * Android view that creates a GameEngine and passes user choices to it. The menu options pause,
 * resume, reset or toggle debug. The graphics-quality result requested by GameTutorial is applied
 * to the game state, saved as a preference string and followed by a resume event.
 */
package org.fenlarix.madvolley.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.core.EngineView;

public class GameView extends EngineView<GameEngine> {

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void optionSelected(int id) {
        switch (id) {
            // The menu option toggles pause, unlike the separate pause and resume options.
            case Constants.OPTION_MENU:
                if (getEngine().paused()) {
                    getEngine().resume();
                }
                else {
                    getEngine().pause();
                }
                break;
            case Constants.OPTION_PAUSE:
                getEngine().pause();
                break;
            case Constants.OPTION_RESUME:
                getEngine().resume();
                break;
            case Constants.OPTION_RESET:
                getEngine().reset();
                break;
            case Constants.OPTION_DEBUG:
                getEngine().toggleDebug();
                break;
        }
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        // graphics quality requested
        if (Constants.INTENT_REQUESTCODE_GRAPHICS_QUALITY == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only low to high is accepted; a missing extra reads as -1 and is ignored.
                int gq = data.getExtras().getInt(Constants.INTENT_EXTRAS_RECOMMENDED_GQ, -1);
                if (gq <= Constants.GRAPHICS_HIGH && gq >= Constants.GRAPHICS_LOW) {
                    // The new quality applies to the running state at once and is also saved as
                    // the preference string so it persists.
                    getEngine().getState().graphicsQuality = gq;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor speditor = sp.edit();
                    switch (gq) {
                        case Constants.GRAPHICS_LOW:
                            speditor.putString(Constants.PREFERENCE_GRAPHICS, Constants.PREFERENCE_GRAPHICS_LOW);
                            break;
                        case Constants.GRAPHICS_MEDIUM:
                            speditor.putString(Constants.PREFERENCE_GRAPHICS, Constants.PREFERENCE_GRAPHICS_MEDIUM);
                            break;
                        // Only high reaches here, since the range was checked above.
                        default:
                            speditor.putString(Constants.PREFERENCE_GRAPHICS, Constants.PREFERENCE_GRAPHICS_HIGH);
                            break;
                    }
                    // commit saves synchronously, before the resume event below fires.
                    speditor.commit();
                }
            }
            // The resume event fires for every result of this request, including cancel, so the
            // game can continue.
            getEngine().fireEvent(Constants.EVENT_GAME_RESUME);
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
        // Supplies a new GameEngine for this view to drive.
        return new GameEngine();
    }

}
