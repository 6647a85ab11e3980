package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void storeLinkOpensTheStorePage() {
        Main home = Robolectric.setupActivity(Main.class);
        ListView list = home.getListView();
        assertEquals(10, list.getCount());

        list.performItemClick(null, 8, 8);

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://" + home.getString(R.string.Market65912_sublink), intent.getDataString());
    }
}
