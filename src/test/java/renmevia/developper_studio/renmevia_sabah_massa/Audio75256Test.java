/*
 * Robolectric tests for the Audio75256 screen covering its track list, playback and repeat, kept
 * modes, track info for assets and streams, ringtone and share, and playlist expansion. The
 * driver's screen field holds the screen of the latest open(), and requests records each path the
 * served files are asked for. The click and menu helpers always follow an action with deliver(),
 * so the service has acted before the test reads it.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio75256 opened from the home screen, with AudioService bound and every started service
 * handed its intent.
 */
public class Audio75256Test extends ScreenDriver<Audio75256> {
    public Audio75256Test() {
        super(Audio75256.class);
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        deliver();
    }

    private void menu(int id) throws Exception {
        shadowOf(screen).clickMenuItem(id);
        deliver();
    }

    @Test
    public void listsItsTracksOpensAboutAndGoesUp() throws Exception {
        open();
        assertEquals(Arrays.asList("Tone 440 Hz", "Tone 659 Hz"), titles(screen.getListView()));

        menu(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        menu(android.R.id.home);
        assertEquals(Main.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsTheTappedRowPausesGoesNextAndRepeatsAll() throws Exception {
        open();
        // Tapping position 1 plays the 659 Hz tone; next then wraps to the first row.
        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 659 Hz", text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.next);
        assertEquals("Tone 440 Hz", text(screen, R.id.track_title));
        // Both tones last two seconds, shown as 0:02.
        assertEquals("0:02", text(screen, R.id.time_total));

        menu(R.id.repeat_mode_all);
        // Two-second idles let each track end; under repeat-all the player moves to row 1 and then
        // back to row 0, and deliver() hands the service its started intents between them.
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        deliver();
        assertEquals("Tone 659 Hz", text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        deliver();
        assertEquals("Tone 440 Hz", text(screen, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());

        // Moving the selection off the playing row shows that the menu item puts it back on row 0.
        screen.getListView().setSelection(1);
        menu(R.id.goto_current_track);
        assertEquals(0, screen.getListView().getSelectedItemPosition());
    }

    @Test
    public void keepsShuffleAndRepeatAcrossARestart() throws Exception {
        open();
        click(R.id.indicator_shuffle_box);
        // Toasts are compared with the screen's own string resources.
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), toast());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), toast());
        menu(R.id.repeat_mode_all);

        // After the second open() the screen field is the new screen, whose indicators and
        // playlist show the stored modes.
        open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAsset() throws Exception {
        // Descriptor keys carry the start offset, and the metadata is added under the key of
        // tone_659.ogg's own offset, so only that asset gets the artist and year.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd =
                app.getAssets().openFd("Audio75256/playlist_506183_532887_75256/tone_659.ogg");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Robo");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        open();

        contextItem(screen, 6, 1);
        assertEquals("Tone 659 Hz", dialogText(R.id.title_text));
        assertEquals("Robo", dialogText(R.id.artist_text));
        assertEquals("2024", dialogText(R.id.year_text));
        // With no album tag the album field is hidden rather than left empty.
        assertEquals(View.GONE,
                ShadowDialog.getLatestDialog().findViewById(R.id.album_text).getVisibility());
        assertEquals("A two-second sine tone at 659 Hz.", dialogText(R.id.description_text));
    }

    @Test
    public void trackInfoShowsAStreamsStatusPageAndRemembersABadOne() throws Exception {
        // The first server answers the status page, so good, a stream on it, has readable status.
        serve("/7.html", "<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        String good = url("/live");
        HttpServer other = server;
        // With server cleared, the next serve starts a second server whose /7.html has no body,
        // and url('/live') then points at it.
        server = null;
        serve("/7.html", null);
        tracks(new String[][] {{good, url("/live")}, {"Live", "Bad"}, {"Live", "Bad"},
                {"live", "live"}});
        open();

        contextItem(screen, 6, 0);
        // The good server is stopped once its dialog is shown, so any later request could only
        // reach the second one.
        other.stop(0);
        assertEquals("Live\n\nArtist - Song", dialogText(R.id.title_text));
        // Each status line comes from a formatted string resource, filled with the numbers from
        // the page.
        assertEquals(String.join("\n", screen.getString(R.string.metadata_status_online),
                screen.getString(R.string.metadata_current_listeners, 3, 5),
                screen.getString(R.string.metadata_peak_listeners, 9),
                screen.getString(R.string.metadata_max_listeners, 100),
                screen.getString(R.string.metadata_bitrate, 128)), dialogText(R.id.shoutcast_text));

        // A page the server does not have: the dialog without the status, and no second request.
        // (Robolectric prepares a managed dialog only when it makes it, so it is made anew.)
        screen.removeDialog(2);
        contextItem(screen, 6, 1);
        screen.removeDialog(2);
        contextItem(screen, 6, 1);
        assertEquals("Bad", dialogText(R.id.title_text));
        assertEquals(View.GONE,
                ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text).getVisibility());
        // One request per server: the good page once and the missing page once, although the bad
        // stream's info was opened twice.
        assertEquals(Arrays.asList("/7.html", "/7.html"), requests);
    }

    @Test
    public void refusesALiveStreamAsRingtoneAndSharesTheTrack() throws Exception {
        tracks(new String[][] {{"tone_440.ogg", "http://127.0.0.1/live"}, {"Tone", "Live"},
                {"Tone", "Live"}, {"asset", "live"}});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();

        // Item 3 on the live row is refused with a toast naming the alarm sound, and no service
        // starts.
        contextItem(screen, 3, 1);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream,
                screen.getString(R.string.alarm_sound)), toast());
        assertEquals(null, shadowOf(app).getNextStartedService());

        contextItem(screen, 4, 1);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Shared text for a live stream adds its URL after the title; for an asset it is the title
        // alone, as the share menu shows once row 0 plays.
        assertEquals("Listening to Live http://127.0.0.1/live", share.getStringExtra(Intent.EXTRA_TEXT));
        screen.getListView().performItemClick(null, 0, 0);
        deliver();
        menu(R.id.share);
        assertEquals("Listening to Tone",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    // The refresh action shows its spinner, the progress bar under the action's id.
    private boolean spinning() {
        return screen.getWindow().getDecorView().findViewById(R.id.refresh) instanceof ProgressBar;
    }

    @Test
    public void expandsItsPlaylistLoadsItWithinADayAndRefreshes() throws Exception {
        // serve returns the playlist's URL, used as row 0's source.
        String file = serve("/radio.pls", "[playlist]\nFile1=http://127.0.0.1/live\n"
                + "Title1=Live one\nLength1=-1\nNumberOfEntries=1\n");
        tracks(new String[][] {{file, "tone_440.ogg"}, {"Radio", "Tone"}, {"Radio", "Tone"},
                {"playlist", "asset"}});
        open();
        assertEquals(Arrays.asList("Live one", "Tone"), titles(screen.getListView()));

        open();
        assertEquals(Arrays.asList("Live one", "Tone"), titles(screen.getListView()));
        // Two opens, one request: the second open reuses the expansion.
        assertEquals(1, requests.size());

        shadowOf(screen).clickMenuItem(R.id.refresh);
        // spinning is true while the refresh loads and false after deliver().
        assertTrue(spinning());
        deliver();
        assertFalse(spinning());
        assertEquals(2, requests.size());

        // Stopping and clearing the server makes the next refresh fail; the toast appears and the
        // list keeps the earlier expansion.
        server.stop(0);
        server = null;
        menu(R.id.refresh);
        assertEquals(screen.getString(R.string.unable_to_expand_playlist), toast());
        assertEquals(Arrays.asList("Live one", "Tone"), titles(screen.getListView()));
    }
}
