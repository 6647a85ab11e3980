/*
 * Robolectric tests that drive the Audio75253 screen through its list, buttons, menu and context
 * items, then check the playback service's state and the text the screen shows. The helpers
 * open(), deliver(), serve(), tracks() and the rest come from ScreenDriver, and tests call
 * deliver() after an action before reading the service or the screen. Tests that use a live stream
 * call serveStream before open(), so the screen starts with the served playlist among its rows. A
 * second open() stands for a restart, so what it shows is what the first screen left stored.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class Audio75253Test extends ScreenDriver<Audio75253> {
    private static final String K = "renmevia.developper_studio.renmevia_sabah_massa.";

    public Audio75253Test() {
        super(Audio75253.class);
    }

    // A stream server whose playlist file names one live stream, whose status page it serves; the
    // screen's arrays expand the file, then an asset.
    private void serveStream() throws Exception {
        // The server's own root, so the playlist's stream entry points back at this server, which
        // also answers the status page that is asked for at /7.html.
        String base = url("");
        // A one-entry PLS playlist whose Title1 becomes the expanded row's title, 'Radio live';
        // Length1=-1 is the PLS value for an entry with no fixed length.
        serve("/radio.pls", "[playlist]\nFile1=" + base + "/;stream.mp3\nTitle1=Radio live\n"
                + "Length1=-1\nNumberOfEntries=1\n");
        // Comma-separated status fields, traced by the live-stream test: 3 and 5 give 'Listeners:
        // 3 (5)', 9 the peak, 100 the max, 128 the bitrate and the last field the song line.
        serve("/7.html", "<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        // Parallel arrays with one column per row, sources first, titles second and each row's
        // kind last; row 0 is the served playlist and row 1 the 392 Hz asset.
        tracks(new String[][] {{base + "/radio.pls", "tone_392.ogg"},
                {"Radio", "Tone 392 Hz"}, {"A station", "A tone"}, {"playlist", "asset"}});
    }

    // The options menu, as the action bar makes it.
    private static Menu menu(Audio75253 screen) {
        // Returned so a test can keep this menu and look up the refresh item's action view after
        // later clicks.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    // The text the action bar's ShareActionProvider gets when the screen makes its options menu;
    // the provider keeps it in its package-private model.
    private static String sharedText(Audio75253 screen) throws Exception {
        // Making the menu is what hands the share intent to the provider, so it has to run before
        // the model is read.
        menu(screen);
        // ActivityChooserModel.get is static and reached by reflection; setAccessible is needed
        // because the class is package-private, and the history file name selects the model the
        // provider uses.
        Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
                .getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, screen, "share_history.xml");
        Method intent = model.getClass().getMethod("getIntent");
        intent.setAccessible(true);
        return ((Intent) intent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void listsItsTracksOpensAboutAndGoesUpHome() throws Exception {
        Audio75253 screen = open();
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Tone 392 Hz", title(list, 0));
        assertEquals("Tone 587 Hz", title(list, 1));

        shadowOf(screen).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Main.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsPausesGoesNextAndRepeatsAll() throws Exception {
        Audio75253 screen = open();
        // Tapping the second row (position and id 1) starts it; deliver() must follow before the
        // service's state is read.
        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 587 Hz", text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("0:02", text(screen, R.id.time_total));

        screen.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        screen.findViewById(R.id.play).performClick();
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());

        screen.findViewById(R.id.next).performClick();
        deliver();
        assertEquals("Tone 392 Hz", text(screen, R.id.track_title));

        // Each tone lasts two seconds, so idling 2000 ms lets one track end and the next start:
        // from row 0 it moves to row 1, then wraps back to row 0, still playing.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 587 Hz", text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 392 Hz", text(screen, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() throws Exception {
        Audio75253 screen = open();
        // The shuffle box turns shuffle on; the first press on the repeat box repeats the current
        // track, and the menu then switches to repeating all.
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on", toast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("Repeating current track", toast());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));

        Audio75253 again = open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(again, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(again, R.id.indicator_repeat));
        assertEquals(PlaylistMode.SHUFFLE, again.mPlaylist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, again.mPlaylist.getRepeatMode());
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRow() throws Exception {
        Audio75253 screen = open();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No current track.", toast());

        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        // Cleared so the null check below proves the second click shows no toast.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAssetTrack() throws Exception {
        // Every file descriptor is turned into the key 'asset', so the tags added under that key
        // are found for whichever asset the screen opens.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "An artist");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR,
                "1990");
        Audio75253 screen = open();
        // Context item 6 on row 1 opens the info dialog for that row.
        contextItem(screen, 6, 1);

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Tone 587 Hz", text(info, R.id.title_text));
        assertEquals("An artist", text(info, R.id.artist_text));
        assertEquals("1990", text(info, R.id.year_text));
        assertNull(text(info, R.id.album_text));
        assertEquals("A two-second sine tone at 587 Hz.", text(info, R.id.description_text));
    }

    @Test
    public void trackInfoOfALiveStreamShowsItsStatusPage() throws Exception {
        serveStream();
        Audio75253 screen = open();
        contextItem(screen, 6, 0);

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        String n = System.getProperty("line.separator");
        assertEquals("Radio live" + n + n + "Artist - Song", text(info, R.id.title_text));
        assertEquals("Status: online" + n + "Listeners: 3 (5)" + n + "Peak listeners: 9" + n
                + "Max listeners: 100" + n + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
    }

    @Test
    public void anUnreadableStatusPageIsNotAskedAgainAndAMissingItemIsReported() throws Exception {
        serveStream();
        // This /7.html body has no status fields, so the dialog shows the title alone.
        serve("/7.html", "<html><body>No status here</body></html>");
        Audio75253 screen = open();
        contextItem(screen, 6, 0);
        assertEquals("Radio live", text(ShadowDialog.getLatestDialog(), R.id.title_text));
        assertNull(text(ShadowDialog.getLatestDialog(), R.id.shoutcast_text));
        // A second info request for the same stream does not ask the server again, so the
        // unreadable page is remembered.
        contextItem(screen, 6, 0);
        assertEquals(1, asked("/7.html"));

        // The progress dialog as the system brings it back without the item it was loading.
        screen.showDialog(3);
        // Idling runs the dialog's loading; with no item to load it toasts instead.
        shadowMainLooper().idle();
        assertEquals("Unable to get track info.", toast());
    }

    @Test
    public void ringtoneRefusesALiveStreamAndShareSaysWhatIsPlaying() throws Exception {
        serveStream();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio75253 screen = open();
        // With storage mounted, item 1 on the live row is refused with a toast and starts no
        // service.
        contextItem(screen, 1, 0);
        assertEquals("Unable to set a live stream as ringtone.", toast());
        assertNull(shadowOf(app).getNextStartedService());
        contextItem(screen, 2, 1);
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), sound.getComponent().getClassName());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION,
                sound.getIntExtra(K + "SetRingtoneService.RINGTONE_TYPE", 0));

        // Item 4 shares the row's title; after row 1 plays, the action bar's share provider
        // carries the same text.
        contextItem(screen, 4, 1);
        assertEquals("Listening to Tone 392 Hz", shadowOf(screen).getNextStartedActivity()
                .getStringExtra(Intent.EXTRA_TEXT));
        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals("Listening to Tone 392 Hz", sharedText(screen));
    }

    @Test
    public void expandsItsPlaylistLoadsItWithinADayRefreshesAndReportsAnError() throws Exception {
        serveStream();
        ListView list = open().getListView();
        assertEquals(2, list.getCount());
        assertEquals("Radio live", title(list, 0));
        assertEquals("Tone 392 Hz", title(list, 1));
        assertEquals(1, asked("/radio.pls"));

        Audio75253 again = open();
        assertEquals("Radio live", title(again.getListView(), 0));
        // A second open shows the expanded title without asking the server again.
        assertEquals(1, asked("/radio.pls"));

        Menu menu = menu(again);
        shadowOf(again).clickMenuItem(R.id.refresh);
        // While the refresh runs, the refresh item shows an action view, which is cleared once the
        // playlist has loaded again.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        deliver();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(2, asked("/radio.pls"));
        assertEquals(2, again.getListView().getCount());

        // With the server stopped the next refresh fails: a toast appears, and the action view is
        // cleared as on success.
        server.stop(0);
        shadowOf(again).clickMenuItem(R.id.refresh);
        deliver();
        assertEquals("Unable to load the playlist.", toast());
        assertNull(menu.findItem(R.id.refresh).getActionView());
    }
}
