/*
 * Opens the home activity and prints its title and every list row to standard output, asserting
 * nothing.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric and prints what the home screen shows (the README's start
 * command).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeExample {
    @Test
    public void start() {
        Main home = Robolectric.setupActivity(Main.class);
        ListView list = home.getListView();
        System.out.println(home.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            // Each row prints as its item's toString().
            System.out.println("  " + list.getItemAtPosition(i));
        }
    }
}
