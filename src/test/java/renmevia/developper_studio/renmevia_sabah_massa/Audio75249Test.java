/*
 * Drives the Audio75249 track-list screen through the ScreenDriver base and checks its rows, menu,
 * playback across a recreation, saved shuffle and repeat modes, track info for assets and live
 * streams, ringtone and share actions, and playlist expansion. Unlike the other screen tests, it
 * waits on the track info dialog with waitFor and trackInfo rather than reading it right after the
 * menu item. It polls the main looper until the dialog holds its title view. Tests that need
 * remote content first serve it from the local server and set the track arrays with tracks before
 * opening the screen. The requests list counts the server hits.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileDescriptor;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public class Audio75249Test extends ScreenDriver<Audio75249> {
    public Audio75249Test() {
        super(Audio75249.class);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls until the condition holds, idling the main looper on each pass and sleeping 10 ms
        // between passes. The assertion fails the test once SystemClock.uptimeMillis reaches the
        // start plus 5000.
        for (long end = SystemClock.uptimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(SystemClock.uptimeMillis() < end);
            shadowMainLooper().idle();
        }
    }

    /** The track-info dialog, once shown. */
    private static View trackInfo() throws InterruptedException {
        // Both checks are needed: a dialog can exist before its title view is in place, and
        // getLatestDialog may still be null.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        // Steps from the scroll view up to the root, so text lookups can reach any view in the
        // dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).getRootView();
    }

    @Test
    public void listsItsTracksOpensAboutAndGoesUp() throws Exception {
        Audio75249 screen = open();
        ListView list = screen.getListView();
        String[] titles = screen.getResources().getStringArray(R.array.Audio75249_track_titles);
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            // Each row is built fresh through the adapter with a null convertView, and its
            // row_title must match the resource title at the same index.
            assertEquals(titles[i], text(list.getAdapter().getView(i, null, list), R.id.row_title));
        }
        assertTrue(((ImageView) screen.findViewById(R.id.background_image)).getDrawable() != null);
        shadowOf(screen).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Main.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsPausesGoesNextAndRepeatsAll() throws Exception {
        Audio75249 screen = open();
        shadowOf(screen.getListView()).performItemClick(1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 494 Hz", text(screen, R.id.track_title));
        assertEquals("0:02", text(screen, R.id.time_total));
        // The extra idle lets the selection request run before the position is read.
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        shadowMainLooper().idle();
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        screen.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        // A recreated screen must show the paused track again, which comes from the service rather
        // than from the old instance.
        screen = controller.recreate().get();
        assertEquals("Tone 494 Hz", text(screen, R.id.track_title));
        screen.findViewById(R.id.next).performClick();
        deliver();
        assertEquals("Tone 330 Hz", text(screen, R.id.track_title));
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        // Under repeat-all each 2100 ms idle moves playback to the other tone, so the title
        // alternates between the two tracks.
        shadowMainLooper().idleFor(Duration.ofMillis(2100));
        assertEquals("Tone 494 Hz", text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2100));
        assertEquals("Tone 330 Hz", text(screen, R.id.track_title));
        // Previous from Tone 330 Hz goes back to Tone 494 Hz.
        screen.findViewById(R.id.prev).performClick();
        deliver();
        assertEquals("Tone 494 Hz", text(screen, R.id.track_title));
        shadowOf(screen).clickMenuItem(R.id.stop);
        deliver();
        // The stop menu item leaves the service Stopped rather than Paused.
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() throws Exception {
        Audio75249 screen = open();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), toast());
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), toast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
        // After the menu sets repeat-single, one box click moves on to repeating all songs, so the
        // box cycles from the current mode.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(screen.getString(R.string.repeating_all_songs), toast());
        // close then open gives a new instance that must restore both modes and their icons.
        close();
        screen = open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));
        // Changing shuffle from the menu updates the icon at once.
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(screen, R.id.indicator_shuffle));
    }

    @Test
    public void assetTrackInfoShowsItsTags() throws Exception {
        // With every descriptor mapped to "asset", toDataSource yields the same key the screen's
        // retriever will open, so the tags registered on it are found.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource asset = DataSource.toDataSource(new FileDescriptor(), 0, 0);
        ShadowMediaMetadataRetriever.addMetadata(asset,
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sine");
        ShadowMediaMetadataRetriever.addMetadata(asset,
                MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        contextItem(open(), 6, 1);
        View dialog = trackInfo();
        assertEquals("Tone 494 Hz", text(dialog, R.id.title_text));
        assertEquals("Sine", text(dialog, R.id.artist_text));
        assertEquals("2024", text(dialog, R.id.year_text));
        // A tag with no value hides its text view rather than showing it empty.
        assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
        // The description comes from the screen's own text for the track, not from the retriever.
        assertEquals("A two-second sine tone at 494 Hz.", text(dialog, R.id.description_text));
    }

    @Test
    public void liveStreamInfoReadsItsStatusPageAndRemembersABadOne() throws Exception {
        // The sixth field, 128, is expected as the bitrate, and the trailing "Song" under the
        // title.
        serve("/7.html", "<html><body>5,1,10,100,4,128,Song</body></html>");
        tracks(new String[][] {{url("/live")}, {"Live"}, {"Station"}, {"live"}});
        contextItem(open(), 6, 0);
        View dialog = trackInfo();
        // Title and song are joined by two platform line separators.
        assertEquals("Live" + System.lineSeparator() + System.lineSeparator() + "Song",
                text(dialog, R.id.title_text));
        assertTrue(text(dialog, R.id.shoutcast_text).contains(
                controller.get().getString(R.string.metadata_bitrate, 128)));
        // The server now answers with a page that cannot be read as a status page.
        serve("/7.html", "not a status page");
        // Recreated each time, as Robolectric prepares a dialog only when it first makes it.
        for (int i = 0; i < 2; i++) {
            // The screen is recreated each pass, and item 6 on row 0 opens the dialog again.
            contextItem(controller.recreate().get(), 6, 0);
            dialog = trackInfo();
            assertEquals("Live", text(dialog, R.id.title_text));
            assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        }
        // Only two requests reach the server: the good page and the first bad one. The second
        // recreation does not ask again, so a bad status page is remembered.
        assertEquals(2, requests.size());
    }

    @Test
    public void ringtoneRefusesALiveStreamAndShareSendsListeningTo() throws Exception {
        // Row 0 is the live stream and row 1 the asset.
        tracks(new String[][] {{"http://127.0.0.1:1/live", "tone_330.ogg"},
                {"Live", "Tone"}, {"Station", "Sine"}, {"live", "asset"}});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio75249 screen = open();
        // Item 1 is the ringtone action, which refuses the live row with a toast.
        contextItem(screen, 1, 0);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream,
                screen.getString(R.string.ringtone)), toast());
        contextItem(screen, 2, 1);
        Intent set = shadowOf(app).getNextStartedService();
        // Other services may be started too, so the loop skips them until the ringtone service's
        // intent.
        while (!set.getComponent().getClassName().equals(SetRingtoneService.class.getName())) {
            set = shadowOf(app).getNextStartedService();
        }
        String k = "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.";
        // Item 2 asks for type 2, which is RingtoneManager.TYPE_NOTIFICATION.
        assertEquals(2, set.getIntExtra(k + "RINGTONE_TYPE", 0));
        // The chosen track travels as a parcelable AudioItem under the prefixed AUDIO_ITEM key.
        assertEquals("Tone", set.<AudioItem>getParcelableExtra(k + "AUDIO_ITEM").getTitle());
        contextItem(screen, 4, 0);
        // Sharing a live row puts its title, a space and its url into listening_to.
        assertEquals(screen.getString(R.string.listening_to, "Live http://127.0.0.1:1/live"),
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // With no current track, the share menu item falls back to the app name.
        assertEquals(screen.getString(R.string.listening_to, screen.getString(R.string.app_name)),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void expandsSavesReloadsAndRefreshesItsPlaylist() throws Exception {
        // The url that serve returns becomes the playlist track, which the screen expands into one
        // row titled Live one.
        String file = serve("/radio.pls", "[playlist]\nFile1=http://127.0.0.1:1/live\nTitle1=Live one\n");
        tracks(new String[][] {{file}, {"Radio"}, {"Station"}, {"playlist"}});
        Audio75249 screen = open();
        assertEquals("Live one", title(screen.getListView(), 0));
        assertEquals(1, requests.size());
        close();
        screen = open();
        assertEquals("Live one", title(screen.getListView(), 0));
        // Reopening after close shows the expanded row without another request.
        assertEquals(1, requests.size());
        shadowOf(screen).clickMenuItem(R.id.refresh);
        deliver();
        // Refresh fetches the playlist file again.
        assertEquals(2, requests.size());
        server.stop(0);
        // Clearing the field after stopping keeps later code from using the stopped server, and
        // the next refresh must fail with a toast.
        server = null;
        shadowOf(screen).clickMenuItem(R.id.refresh);
        deliver();
        assertEquals(screen.getString(R.string.unable_to_expand_playlist), toast());
    }
}
