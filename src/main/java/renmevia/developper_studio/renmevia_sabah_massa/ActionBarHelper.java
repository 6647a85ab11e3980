/*
 * Static helpers that each screen calls to set up and react to its ActionBarSherlock action bar.
 * findActionBar gets the support bar from a SherlockActivity or SherlockListActivity.
 * setupHomeButton sets up the home icon, and handleMenuItem answers the home and About items.
 * getThemeId always returns 0 and applyTheme and refreshTheme have empty bodies. getAppTitle
 * returns the app_name string whatever theme id it is given.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of every screen: its home button, its theme, the app's title and the items of
 * default_options_menu. The app has one theme, so the theme calls change nothing.
 */
final class ActionBarHelper {
    /**
     * 0, the app's only theme; screens keep -1 for "not read yet".
     */
    static int getThemeId(Context context) {
        return 0;
    }

    /**
     * The up arrow shows only on a screen that is not the root and that asked for it. With isRoot
     * false and homeAsUp true it shows. With isRoot true it is hidden whatever homeAsUp is. The
     * home button stays enabled on every screen, so handleMenuItem still receives
     * android.R.id.home on the root screen.
     */
    static void setupHomeButton(ActionBar actionBar, boolean isRoot, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp && !isRoot);
        actionBar.setHomeButtonEnabled(true);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
    }

    /**
     * Called in onStart; actionBar may be null.
     */
    static void refreshTheme(ActionBar actionBar, int themeId) {
    }

    /**
     * The name shown in the "listening to" text.
     */
    static String getAppTitle(Context context, int themeId) {
        // themeId is ignored, so every theme id gives the same app_name string.
        return context.getString(R.string.app_name);
    }

    /**
     * Up goes back to the home screen; About shows the screen's dialog 0. Any other item is left
     * to the caller (false).
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Passes the name "Main" and the app title to
                // ActivityLauncher.launchActivityByName. This runs from any screen, the root
                // screen included, because the home button is always enabled.
                ActivityLauncher.launchActivityByName(activity, "Main", activity.getString(R.string.app_name));
                return true;
            case R.id.about:
                // showDialog(0) makes the activity build dialog 0 in its own onCreateDialog, so
                // each screen that offers About must handle id 0 there.
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }

    /**
     * The Sherlock action bar of the activity, or null when it has none.
     */
    static ActionBar findActionBar(Activity activity) {
        if (activity instanceof SherlockActivity) {
            return ((SherlockActivity) activity).getSupportActionBar();
        }
        if (activity instanceof SherlockListActivity) {
            return ((SherlockListActivity) activity).getSupportActionBar();
        }
        // Any other kind of activity gets null, so callers check the result before using the bar.
        return null;
    }
}
