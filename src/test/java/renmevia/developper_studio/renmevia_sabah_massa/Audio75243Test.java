/*
 * Robolectric tests for Audio75243 through ScreenDriver, covering the list and menus, playback
 * controls and repeat-all cycling. They also check that the screen ignores another screen's
 * playlist in the service and that shuffle and repeat persist. Further tests cover the track info
 * dialog for an asset and for a live stream with and without its status server, live-stream
 * ringtone refusal, sharing, a play failure message, and m3u expansion with save, reload and
 * refresh. Where a live stream or playlist is needed, the tests supply their own track arrays.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio75243 opened from the home screen, with a real AudioService that the test starts for the
 * screen's commands, as the system would.
 */
public class Audio75243Test extends ScreenDriver<Audio75243> {
    public Audio75243Test() {
        super(Audio75243.class);
    }

    @Test
    public void listsItsTracksWithAboutAndUp() throws Exception {
        open();
        // The rows come from the screen's arrays: two tones, in array order.
        assertEquals(Arrays.asList("Tone 247 Hz", "Tone 370 Hz"), titles(screen.getListView()));
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());

        // clickMenuItem returns whether the activity handled the item, so these asserts also check
        // that each entry is wired up.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(Main.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsPausesGoesNextAndRepeatsAll() throws Exception {
        open();
        // Before anything plays, going to the current track only shows a toast.
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No current track.", toast());
        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 370 Hz", text(screen, R.id.track_title));
        assertEquals("0:02", text(screen, R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        // The selection is moved to row 0 first, so the action must move it back to the playing
        // row 1.
        screen.getListView().setSelection(0);
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());

        screen.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        // Next works while paused and, from the last row, reaches the first tone.
        screen.findViewById(R.id.next).performClick();
        deliver();
        assertEquals("Tone 247 Hz", text(screen, R.id.track_title));

        assertTrue(shadowOf(screen).clickMenuItem(R.id.repeat_mode_all));
        // Each 2000 ms step outlasts a two-second tone, so repeat all moves to the other tone and
        // wraps from the last tone to the first while staying Playing.
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 370 Hz", text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 247 Hz", text(screen, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());
    }

    @Test
    public void keepsItsOwnTracksWhileAnotherScreensListIsInTheService() throws Exception {
        // The service already holds Audio75234's playlist under that screen's name, and the opened
        // screen must still list its own tones.
        service.setPlaylist(new PlaylistBuilder(app)
                .setName("Audio75234/playlist_506183_532887_75234")
                .setTracks(app, R.array.Audio75234_track_files, R.array.Audio75234_track_titles,
                        R.array.Audio75234_track_descriptions, R.array.Audio75234_track_types)
                .build());
        open();
        assertEquals(Arrays.asList("Tone 247 Hz", "Tone 370 Hz"), titles(screen.getListView()));
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() throws Exception {
        open();
        // The toasts confirm both indicator clicks; the menu then switches repeat to all tracks
        // before the close.
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on", toast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("Repeating current track", toast());

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        close();
        open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));
    }

    @Test
    public void trackInfoOfAnAssetAndOfALiveStream() throws Exception {
        // The status line ends with the song, and its numbers appear below as listeners 3 (5),
        // peak 9, max 100 and bitrate 128.
        serve("/7.html", "<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        String stream = url("/stream");
        // Row 0 is an asset tone and row 1 a live stream on the local server.
        tracks(new String[][] {{"tone_247.ogg", stream}, {"Tone", "Radio"},
                {"A tone", "A station"}, {"asset", "live"}});
        // Any asset's file descriptor maps to the key asset, so row 0 gets the artist tag
        // registered for that source.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), 2, "An artist");
        open();

        contextItem(screen, 6, 0);
        assertEquals("Tone", dialogText(R.id.title_text));
        assertEquals("An artist", dialogText(R.id.artist_text));
        assertEquals("A tone", dialogText(R.id.description_text));

        closeDialog();
        contextItem(screen, 6, 1);
        // For the live row, the song is appended to the title after a blank line and the status
        // text is filled, but the tag fields are not.
        assertEquals("Radio\n\nArtist - Song", dialogText(R.id.title_text));
        assertEquals("Status: online\nListeners: 3 (5)\nPeak listeners: 9\nMax listeners: 100"
                + "\nBitrate: 128 kbps", dialogText(R.id.shoutcast_text));
        assertEquals(null, dialogText(R.id.artist_text));

        // With the server down the dialog shows what the item tells.
        server.stop(0);
        closeDialog();
        contextItem(screen, 6, 1);
        // Without the page, only the item's title and description remain and no status text is
        // shown.
        assertEquals("Radio", dialogText(R.id.title_text));
        assertEquals(null, dialogText(R.id.shoutcast_text));
        assertEquals("A station", dialogText(R.id.description_text));
    }

    /**
     * Dismisses the info dialog with its positive button, then drops dialog 2 so the next lookup
     * builds and prepares it again.
     */
    private void closeDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Robolectric prepares a managed dialog only when it creates it.
        screen.removeDialog(2);
    }

    @Test
    public void aLiveStreamIsNoRingtoneSharingSaysListeningToAndAFailedOneSaysSo() throws Exception {
        tracks(new String[][] {{"tone_247.ogg", "http://127.0.0.1:1/stream"}, {"Tone", "Radio"},
                {"A tone", "A station"}, {"asset", "live"}});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        // Row 1 is live, so action 1 on it is refused with the ringtone toast.
        contextItem(screen, 1, 1);
        assertEquals("Unable to set a live stream as ringtone.", toast());

        // Action 4 on the asset row 0 shares its title.
        contextItem(screen, 4, 0);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Tone", share.getStringExtra(Intent.EXTRA_TEXT));

        // A stream the player refuses leaves its message above the seek bar.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:1/stream"),
                new IOException());
        // Selecting row 1 makes the player throw for that source, so the service ends Stopped.
        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals("Unable to play Radio.", text(screen, R.id.track_title));
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void anExpandablePlaylistIsExpandedSavedLoadedAndRefreshed() throws Exception {
        // serve returns the file's URL, which becomes the only track, typed playlist.
        String playlistFile = serve("/radio.m3u", "#EXTINF:-1,Live one\nhttp://127.0.0.1/live\n");
        tracks(new String[][] {{playlistFile}, {"Radio"}, {"A station"}, {"playlist"}});
        open();
        // Expansion replaces the Radio row with the single EXTINF entry, Live one, after one
        // request.
        assertEquals(Arrays.asList("Live one"), titles(screen.getListView()));
        assertEquals(1, asked("/radio.m3u"));

        close();
        open();
        // After reopening, the list comes back without a second request.
        assertEquals(Arrays.asList("Live one"), titles(screen.getListView()));
        assertEquals(1, asked("/radio.m3u"));

        // An explicit refresh fetches the file again, which makes two requests.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        deliver();
        assertEquals(2, asked("/radio.m3u"));

        server.stop(0);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // One spinner shows while the failing refresh is pending and none after it; the earlier
        // expansion stays listed.
        assertEquals(1, spinners(screen.getWindow().getDecorView()));
        deliver();
        assertEquals(0, spinners(screen.getWindow().getDecorView()));
        assertEquals("Unable to load the playlist.", toast());
        assertEquals(Arrays.asList("Live one"), titles(screen.getListView()));
    }
}
