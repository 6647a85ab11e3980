package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void storeLinksOpenTheStorePages() {
        Main home = Robolectric.setupActivity(Main.class);
        ListView list = home.getListView();
        assertEquals(10, list.getCount());

        // The view is null; position and id are both 8.
        list.performItemClick(null, 8, 8);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://" + home.getString(R.string.Market65912_sublink), intent.getDataString());

        list.performItemClick(null, 9, 9);
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals("market://" + home.getString(R.string.Market65913_sublink), intent.getDataString());
    }

    @Test
    public void storeLinkFallsBackToTheWebPageThenToAToast() {
        Main home = Robolectric.setupActivity(Main.class);
        // With checking on, startActivity refuses intents that no registered activity resolves, so
        // the market intent fails and nothing is recorded.
        shadowOf(home.getApplication()).checkActivities(true);
        home.getListView().performItemClick(null, 8, 8);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);
        home.getListView().performItemClick(null, 8, 8);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        // The fallback keeps the same sublink and swaps only the scheme and prefix.
        assertEquals("http://play.google.com/store/apps/" + home.getString(R.string.Market65912_sublink),
                intent.getDataString());
    }
}
