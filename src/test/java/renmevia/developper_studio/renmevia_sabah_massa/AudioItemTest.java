/*
 * Checks that an AudioItem placed in an Intent survives being written to a Parcel and read back,
 * keeping its identity under isSameAs and its live-stream track type.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioItemTest {

    @Test
    public void travelsInAnIntent() {
        AudioItem item = new AudioItem("http://127.0.0.1/live", "Live", "A stream",
                TrackType.LIVE_STREAM);
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("AUDIO_ITEM", item).writeToParcel(parcel, 0);
        // Rewinds the parcel so the intent is read from its start.
        parcel.setDataPosition(0);

        AudioItem copy = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("AUDIO_ITEM");

        assertTrue(copy.isSameAs(item));
        assertEquals(TrackType.LIVE_STREAM, copy.getTrackType());
        parcel.recycle();
    }
}
