/*
 * Drives the Audio75248 track-list screen through the ScreenDriver base and checks its list, menu,
 * playback controls, saved shuffle and repeat modes, track info dialog, sound and share actions,
 * and remote playlist expansion. setUp runs before every test. It serves a stream status page and
 * a two-entry playlist file from the local test server. It also maps every asset descriptor to one
 * retriever key that carries an artist tag, so tests that switch to remote tracks through
 * remoteArrays find both ready. Each test acts on an opened screen and then calls deliver or idles
 * the main looper, so pending playback and loading work has run before its assertions.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class Audio75248Test extends ScreenDriver<Audio75248> {
    public Audio75248Test() {
        super(Audio75248.class);
    }

    // An asset track, then a "live" stream or a "playlist" file at 127.0.0.1, which serves the
    // stream's status page and the playlist file.
    private void remoteArrays(String type) throws Exception {
        // Only "live" picks the /stream path; any other type points the remote track at the served
        // playlist file.
        String url = url("live".equals(type) ? "/stream" : "/radio.pls");
        // Each inner array holds one attribute across the tracks: file or url, title, a text, and
        // kind. Index 0 is always the asset and index 1 the remote track, so the last argument of
        // contextItem selects between them as a list row.
        tracks(new String[][] {{"tone_294.ogg", url}, {"Tone 294 Hz", "Radio"},
                {"A tone.", "A station."}, {"asset", type}});
    }

    @Before
    public void setUp() throws Exception {
        // The body is a comma list whose trailing text, "Artist - Song", is expected under the
        // station title in the live track info dialog.
        serve("/7.html", "<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        // Both entries have Length -1. Expanding the playlist row replaces it with Radio One and
        // Radio Two, so with the asset the list grows to three rows and row 2 reads "Radio Two".
        serve("/radio.pls", "[playlist]\nFile1=http://127.0.0.1/one\nTitle1=Radio One\nLength1=-1\n"
                + "File2=http://127.0.0.1/two\nTitle2=Radio Two\nLength2=-1\nNumberOfEntries=2\n");
        // Every file-descriptor data source maps to the key "asset", so the artist tag added next
        // answers for whichever asset the retriever opens.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
    }

    @Test
    public void listsItsTracksWithAboutAndUp() throws Exception {
        Audio75248 screen = open();
        ListView list = screen.getListView();
        String[] titles = app.getResources().getStringArray(R.array.Audio75248_track_titles);
        // The row count is tied to the resource array, so editing R.array.Audio75248_track_titles
        // changes what this test expects.
        assertEquals(titles.length, list.getAdapter().getCount());
        assertEquals(titles[1], rows(list).get(1));
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());

        shadowOf(screen).clickMenuItem(R.id.about);
        // The about title is a format string filled with the app name, not a fixed text.
        assertEquals(app.getString(R.string.about_dialog_title, app.getString(R.string.app_name)),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        // Up must start Main explicitly; merely finishing the screen would leave no next started
        // activity.
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsPausesGoesNextAndRepeatsAll() throws Exception {
        Audio75248 screen = open();
        String[] titles = app.getResources().getStringArray(R.array.Audio75248_track_titles);
        // A row click alone starts playback; deliver lets the service reach Playing and the screen
        // show the track title, total time and pause button.
        shadowOf(screen.getListView()).performItemClick(1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(titles[1], text(screen, R.id.track_title));
        // The length is shown as minutes and zero-padded seconds.
        assertEquals("0:02", text(screen, R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        screen.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        // Next from row 1 lands on titles[0], so here the list wraps past its last row.
        screen.findViewById(R.id.next).performClick();
        deliver();
        assertEquals(titles[0], text(screen, R.id.track_title));

        // With repeat-all on, each 2000 ms idle carries playback to the other track, so the title
        // alternates titles[1], then titles[0], and the state is still Playing after the wrap.
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        deliver();
        assertEquals(titles[1], text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        deliver();
        assertEquals(titles[0], text(screen, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRow() throws Exception {
        Audio75248 screen = open();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        // Before anything has played, the command only toasts.
        assertEquals(app.getString(R.string.no_current_track), toast());
        ShadowToast.reset();

        shadowOf(screen.getListView()).performItemClick(1);
        deliver();
        // A row click plays without selecting the row; selection comes only from
        // goto_current_track.
        assertEquals(ListView.INVALID_POSITION, screen.getListView().getSelectedItemPosition());
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        // ShadowToast.reset cleared the earlier toast, so null here proves the second command
        // showed none.
        assertNull(toast());
    }

    @Test
    public void shuffleAndRepeatFromTheBoxesAreKeptAcrossARestart() throws Exception {
        Audio75248 screen = open();
        // Each box click toggles its mode and toasts; one click on the repeat box moves it to
        // repeating the current song.
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(app.getString(R.string.audio_shuffle_is_on), toast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(app.getString(R.string.repeating_current_song), toast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(screen, R.id.indicator_repeat));

        // A second open builds a new instance, so its modes and icons must come from saved state
        // rather than from the first screen.
        Audio75248 again = open();
        assertEquals(PlaylistMode.SHUFFLE, again.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, again.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(again, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(again, R.id.indicator_repeat));
    }

    @Test
    public void trackInfoShowsAnAssetsTagsAndALiveStreamsStatusPage() throws Exception {
        remoteArrays("live");
        Audio75248 screen = open();
        // Item 6 opens track info; for the asset row the title comes from the array and the artist
        // from the retriever tag set in setUp.
        contextItem(screen, 6, 0);
        assertEquals("Tone 294 Hz", dialogText(R.id.title_text));
        assertEquals("Tone Maker", dialogText(R.id.artist_text));

        // Robolectric prepares a managed dialog only when it creates it, so a new screen shows it.
        screen = open();
        contextItem(screen, 6, 1);
        // For the live row the title is the station title, a blank line, then the song text from
        // the status page.
        assertEquals("Radio\n\nArtist - Song", dialogText(R.id.title_text));
        assertTrue(dialogText(R.id.shoutcast_text).startsWith(app.getString(R.string.metadata_status_online)));

        // Dialog 3 brought back with no item pending, as after a recreation that raced the load.
        screen.showDialog(3);
        deliver();
        // With no item pending the dialog cannot load, and the screen answers with a toast instead
        // of failing.
        assertEquals(app.getString(R.string.unable_to_get_track_info), toast());
    }

    @Test
    public void refusesALiveStreamAsSoundAndSharesTheTrack() throws Exception {
        remoteArrays("live");
        // Mounted storage passes the storage check, so the refusal that follows is due only to the
        // track being a live stream.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio75248 screen = open();
        contextItem(screen, 2, 1);
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.notification_sound)),
                toast());
        // A refused item must start no service.
        assertNull(shadowOf(app).getNextStartedService());

        contextItem(screen, 2, 0);
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), sound.getComponent().getClassName());
        // The type extra's key is the service class name plus ".RINGTONE_TYPE"; 0 as the default
        // means a missing extra fails the check.
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, sound.getIntExtra(SetRingtoneService.class.getName() + ".RINGTONE_TYPE", 0));

        contextItem(screen, 4, 0);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Item 4 sends an ACTION_SEND intent whose text wraps the asset title in the listening_to
        // string.
        assertEquals(app.getString(R.string.listening_to, "Tone 294 Hz"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void expandsItsPlaylistLoadsItWithinADayAndRefreshes() throws Exception {
        remoteArrays("playlist");
        Audio75248 screen = open();
        assertEquals(3, screen.getListAdapter().getCount());
        assertEquals("Radio Two", rows(screen.getListView()).get(2));
        // Opening the screen fetches the playlist file once and expands it into rows.
        assertEquals(1, asked("/radio.pls"));

        screen = open();
        // Reopening shows the expanded rows again without another request, so the expansion is
        // kept between opens.
        assertEquals("Radio Two", rows(screen.getListView()).get(2));
        assertEquals(1, asked("/radio.pls"));

        shadowOf(screen).clickMenuItem(R.id.refresh);
        // While a refresh loads, the refresh menu item shows a progress bar in the decor view.
        assertTrue(screen.getWindow().getDecorView().findViewById(R.id.refresh) instanceof ProgressBar);
        deliver();
        assertEquals(2, asked("/radio.pls"));

        // With the server stopped, a refresh fails with a toast and the progress bar is removed
        // again.
        server.stop(0);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        deliver();
        assertEquals(app.getString(R.string.unable_to_expand_playlist), toast());
        assertFalse(screen.getWindow().getDecorView().findViewById(R.id.refresh) instanceof ProgressBar);
    }
}
