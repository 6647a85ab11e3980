package renmevia.developper_studio.renmevia_sabah_massa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens a playlist screen from the home screen, as a user does: taps its row, then starts the
 * activity that the tap launched.
 */
final class ScreenDriver {
    /** The home rows of the eight playlist screens, in order. */
    static final String[] SCREENS = {"Audio75234", "Audio75243", "Audio75245", "Audio75248",
            "Audio75249", "Audio75250", "Audio75253", "Audio75256"};

    static ActivityController<? extends Activity> open(String screen) throws Exception {
        Main home = Robolectric.setupActivity(Main.class);
        int row = java.util.Arrays.asList(SCREENS).indexOf(screen);
        home.getListView().performItemClick(null, row, row);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Class<? extends Activity> screenClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screenClass, intent).setup();
    }

    private ScreenDriver() {
    }
}
