/*
 * Drives the Audio75250 track-list screen through the ScreenDriver base and checks its rows, menu,
 * playback across a recreation, seeking, saved shuffle and repeat modes, track info, playlist
 * expansion, sound and share actions, and going to the current track. serveStream sets up the
 * remote case: the local server serves a one-stream playlist file and that stream's status page,
 * and the screen's arrays list the playlist file followed by an asset. The requests list records
 * the paths hit in order, so tests can check which fetches happened and which did not. Many
 * assertions compare literal English strings, so they depend on the default string resources.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public class Audio75250Test extends ScreenDriver<Audio75250> {
    public Audio75250Test() {
        super(Audio75250.class);
    }

    @Test
    public void listsItsTracksOpensAboutAndGoesUpHome() throws Exception {
        Audio75250 screen = open();
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Tone 349 Hz", title(list, 0));
        assertEquals("Tone 523 Hz", title(list, 1));
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());

        shadowOf(screen).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void playsPausesGoesNextAndRepeatsAll() throws Exception {
        Audio75250 screen = open();
        // Clicking through the ListView itself with a null view still starts playback of row 1.
        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 523 Hz", text(screen, R.id.track_title));
        assertTrue(shown(screen, R.id.pause));
        assertEquals("0:02", text(screen, R.id.time_total));
        shadowOf(screen).clickMenuItem(R.id.share);
        // Sharing from the menu while playing uses the current track's title.
        assertEquals("Listening to Tone 523 Hz",
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        screen = controller.recreate().get();
        // After recreation, one idle restores the playing track's title and pause button from the
        // service.
        shadowMainLooper().idle();
        assertEquals("Tone 523 Hz", text(screen, R.id.track_title));
        assertTrue(shown(screen, R.id.pause));

        screen.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        assertTrue(shown(screen, R.id.play));
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calling the listener with fromUser true seeks the paused service to 1000 ms, and the
        // current time shows 0:01.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, true);
        shadowMainLooper().idle();
        assertEquals(1000, service.getPosition());
        assertEquals("0:01", text(screen, R.id.time_current));
        screen.findViewById(R.id.play).performClick();
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());

        screen.findViewById(R.id.next).performClick();
        deliver();
        // Next from Tone 523 Hz wraps to Tone 349 Hz.
        assertEquals("Tone 349 Hz", text(screen, R.id.track_title));

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        // Under repeat-all each 2000 ms idle moves to the other track, and playback is still
        // running after the wrap.
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 523 Hz", text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 349 Hz", text(screen, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());

        shadowOf(screen).clickMenuItem(R.id.stop);
        deliver();
        assertEquals(PlaybackState.Stopped, service.getState());
        // After stop, the play button is shown again.
        assertTrue(shown(screen, R.id.play));
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() throws Exception {
        Audio75250 screen = open();
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on", toast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        // The repeat box's first click gives repeat-current; the menu then switches to repeat-all,
        // and that last choice is what must persist.
        assertEquals("Repeating current track", toast());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));

        Audio75250 again = open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(again, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(again, R.id.indicator_repeat));
        // The new instance must read both modes from saved state.
        assertEquals(PlaylistMode.SHUFFLE, again.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, again.playlist.getRepeatMode());
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTags() throws Exception {
        // The retriever answers these tags for any asset descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata("asset",
                MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        Audio75250 screen = open();
        contextItem(screen, 6, 1);
        assertEquals("Tone 523 Hz", dialogText(R.id.title_text));
        assertEquals("Artist", dialogText(R.id.artist_text));
        assertEquals("Album", dialogText(R.id.album_text));
        // No year tag was added, so year_text yields null.
        assertEquals(null, dialogText(R.id.year_text));
        assertEquals("A two-second sine tone at 523 Hz.", dialogText(R.id.description_text));
    }

    // Serves a playlist file of one live stream and that stream's status page, and makes them the
    // screen's arrays: the playlist file to expand, then an asset.
    private String serveStream(String statusPage) throws Exception {
        // url("") is the server root, so both the playlist entry and the playlist file share its
        // host.
        String base = url("");
        // The single entry points at the root's /live path; expanding it gives one row titled Live
        // one.
        serve("/radio.pls", "[playlist]\nFile1=" + base + "/live\nTitle1=Live one\nLength1=-1\n"
                + "NumberOfEntries=1\n");
        serve("/7.html", statusPage);
        // Index 0 is the playlist file and index 1 the asset, so after expansion row 0 is Live one
        // and row 1 is Tone 349 Hz.
        tracks(new String[][] {{base + "/radio.pls", "tone_349.ogg"}, {"Radio", "Tone 349 Hz"},
                {"Station", "A tone"}, {"playlist", "asset"}});
        return base;
    }

    @Test
    public void expandsItsPlaylistSavesItAndRefreshes() throws Exception {
        // Track info is never opened here, so an empty status page is enough.
        serveStream("");
        Audio75250 screen = open();
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Live one", title(list, 0));
        assertEquals("Tone 349 Hz", title(list, 1));
        // Opening the screen fetches only the playlist file.
        assertEquals(Arrays.asList("/radio.pls"), requests);

        Audio75250 again = open();
        assertEquals("Live one", title(again.getListView(), 0));
        // A second open reuses the saved expansion and makes no request.
        assertEquals(Arrays.asList("/radio.pls"), requests);

        shadowOf(again).clickMenuItem(R.id.refresh);
        // While a refresh loads, at least one spinner is in the decor view, and it is gone after
        // deliver.
        assertTrue(spinners(again.getWindow().getDecorView()) > 0);
        deliver();
        assertFalse(spinners(again.getWindow().getDecorView()) > 0);
        assertEquals(Arrays.asList("/radio.pls", "/radio.pls"), requests);

        server.stop(0);
        shadowOf(again).clickMenuItem(R.id.refresh);
        deliver();
        // With the server stopped, the refresh fails with a toast.
        assertEquals("Unable to load the playlist.", toast());
    }

    @Test
    public void trackInfoOfALiveStreamShowsItsStatusPage() throws Exception {
        // The fields 3, 9, 100, 5 and 128 reappear below as listeners 3 with 5 in parentheses,
        // peak 9, max 100 and bitrate 128. The trailing text joins the title after a blank line.
        serveStream("<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        Audio75250 screen = open();
        contextItem(screen, 6, 0);
        // The status page is fetched from /7.html on the server root only when track info opens,
        // after the playlist fetch.
        assertEquals(Arrays.asList("/radio.pls", "/7.html"), requests);
        assertEquals("Live one\n\nArtist - Song", dialogText(R.id.title_text));
        assertEquals("Status: online\nListeners: 3 (5)\nPeak listeners: 9\nMax listeners: 100\n"
                + "Bitrate: 128 kbps", dialogText(R.id.shoutcast_text));
    }

    @Test
    public void anUnreadableStatusPageIsNotAskedAgain() throws Exception {
        serveStream("no status here");
        Audio75250 screen = open();
        contextItem(screen, 6, 0);
        assertEquals("Live one", dialogText(R.id.title_text));
        // An unreadable page shows no status text and only the stream title.
        assertEquals(null, dialogText(R.id.shoutcast_text));
        contextItem(screen, 6, 0);
        assertEquals("Live one", dialogText(R.id.title_text));
        // The second opening does not fetch the status page again, so a failed page is remembered
        // for this stream.
        assertEquals(Arrays.asList("/radio.pls", "/7.html"), requests);
    }

    @Test
    public void refusesALiveStreamAsSoundAndSharesItsText() throws Exception {
        String base = serveStream("");
        Audio75250 screen = open();
        // Without mounted storage, the storage check refuses first, before the track's kind is
        // looked at.
        contextItem(screen, 2, 0);
        assertEquals("Unable to set notification sound: external storage is not available.",
                toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        contextItem(screen, 2, 0);
        assertEquals("Unable to set a live stream as notification sound.", toast());
        // Once storage is mounted the live stream itself is refused, and no service is started.
        assertEquals(null, shadowOf(app).getNextStartedService());

        contextItem(screen, 4, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing the expanded live row sends its title, a space and its full url.
        assertEquals("Listening to Live one " + base + "/live",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void goToCurrentTrackScrollsToThePlayingRow() throws Exception {
        Audio75250 screen = open();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        // Before anything has played the command only toasts.
        assertEquals("No current track.", toast());

        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        // After row 1 is played, the command selects its row.
        assertEquals(1, screen.getListView().getSelectedItemPosition());
    }
}
