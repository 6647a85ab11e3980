/*
 * Robolectric tests for Audio75245 through ScreenDriver. They cover the list and menus, playback
 * with pause, seek, recreation, next and repeat-all, independence from another screen's playlist,
 * and shuffle and repeat persistence. They also cover the track info dialog for asset tags, for a
 * live stream's status page and for an unreadable page, live-stream ringtone refusal, sharing, and
 * m3u expansion with refresh.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.FileDescriptor;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio75245 opened from the home screen, with AudioService bound and the services it starts run
 * as the system would run them.
 */
public class Audio75245Test extends ScreenDriver<Audio75245> {
    /**
     * The expected multi-line dialog texts are joined with the platform separator instead of a
     * literal newline.
     */
    private final String sep = System.getProperty("line.separator");

    public Audio75245Test() {
        super(Audio75245.class);
    }

    @After
    public void forgetThePlaylist() {
        // The manager keeps its current playlist in static state, which outlives each test's
        // activity, so it is cleared after every test.
        Audio75245_PlaylistManager.setCurrentPlaylist(null);
    }

    @Test
    public void listsItsTracksShowsAboutAndGoesUpHome() throws Exception {
        Audio75245 screen = open();
        // The rows list the screen's two tones; nothing is playing, so play shows and pause is
        // gone.
        assertEquals(Arrays.asList("Tone 262 Hz", "Tone 392 Hz"), rows(screen.getListView()));
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());

        shadowOf(screen).clickMenuItem(R.id.about);
        // The about dialog title is the about string formatted with the app name.
        assertEquals(screen.getString(R.string.about_dialog_title,
                screen.getString(R.string.app_name)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Main.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsPausesSeeksGoesNextAndRepeatsAll() throws Exception {
        Audio75245 screen = open();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), toast());

        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 392 Hz", text(screen, R.id.track_title));
        assertEquals("0:02", text(screen, R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        // The toast log is cleared so the null check shows that the second request only selected
        // row 1 and showed no toast.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, screen.getListView().getSelectedItemPosition());

        screen.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // A user seek to 1000 ms while paused sets the service position, and 1000 ms formats as
        // 0:01 in the current time label.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        deliver();
        assertEquals(1000, service.getPosition());
        assertEquals("0:01", text(screen, R.id.time_current));

        // Recreated while paused, the screen shows the same track and state.
        screen = recreate();
        assertEquals("Tone 392 Hz", text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        // From row 1, next reaches the first tone.
        screen.findViewById(R.id.next).performClick();
        deliver();
        assertEquals("Tone 262 Hz", text(screen, R.id.track_title));

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        // With repeat all on, next from the first tone reaches the second; 2000 ms of looper time
        // then ends that two-second tone and wraps back to the first.
        screen.findViewById(R.id.next).performClick();
        deliver();
        assertEquals("Tone 392 Hz", text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        deliver();
        assertEquals("Tone 262 Hz", text(screen, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());

        shadowOf(screen).clickMenuItem(R.id.stop);
        deliver();
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void keepsItsOwnTracksWhileAnotherScreensListIsInTheService() throws Exception {
        // The service is given Audio75234's playlist first, and opening this screen must still
        // list its own tones.
        service.setPlaylist(new PlaylistBuilder(app).setName("Audio75234/playlist_506183_532887_75234")
                .setTracks(app, R.array.Audio75234_track_files, R.array.Audio75234_track_titles,
                        R.array.Audio75234_track_descriptions, R.array.Audio75234_track_types)
                .build());
        Audio75245 screen = open();
        assertEquals(Arrays.asList("Tone 262 Hz", "Tone 392 Hz"), rows(screen.getListView()));
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() throws Exception {
        Audio75245 screen = open();
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), toast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(screen.getString(R.string.repeating_current_song), toast());
        // One click on the repeat box turns on repeat-one, shown by its icon, before the menu sets
        // repeat all.
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(screen, R.id.indicator_repeat));
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);

        close();
        // A new instance restores both modes in its playlist and in its indicator icons.
        screen = open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
    }

    @Test
    public void trackInfoShowsAnAssetsTagsAcrossRecreation() throws Exception {
        // Every file descriptor source maps to the key asset, and the metadata is registered on a
        // source made from a descriptor, which maps to the same key, so any asset that is read
        // gets the artist and year.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource asset = DataSource.toDataSource(new FileDescriptor(), 0, 0);
        ShadowMediaMetadataRetriever.addMetadata(asset,
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sine");
        ShadowMediaMetadataRetriever.addMetadata(asset,
                MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        Audio75245 screen = open();

        contextItem(screen, 6, 0);
        // The dialog opened for row 0 shows again after recreation, once the looper is idle.
        controller.recreate();
        shadowMainLooper().idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tone 262 Hz", text(dialog, R.id.title_text));
        assertEquals("Sine", text(dialog, R.id.artist_text));
        assertEquals("2024", text(dialog, R.id.year_text));
        // No album tag was registered, so the album field is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
        assertEquals("A two-second sine tone at 262 Hz.", text(dialog, R.id.description_text));
    }

    @Test
    public void trackInfoOfALiveStreamShowsItsStatusPage() throws Exception {
        // The status line's values appear as current listeners 3 and 5, peak 9, max 100 and
        // bitrate 128, each on its own line after the online status.
        serve("/7.html", "<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        tracks(new String[][] {{serve("/stream", "")}, {"Radio"}, {"Live"}, {"live"}});
        Audio75245 screen = open();

        contextItem(screen, 6, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The song from the page follows the title after an empty line.
        assertEquals("Radio" + sep + sep + "Artist - Song", text(dialog, R.id.title_text));
        assertEquals(screen.getString(R.string.metadata_status_online) + sep
                + screen.getString(R.string.metadata_current_listeners, 3, 5) + sep
                + screen.getString(R.string.metadata_peak_listeners, 9) + sep
                + screen.getString(R.string.metadata_max_listeners, 100) + sep
                + screen.getString(R.string.metadata_bitrate, 128),
                text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void anUnreadableStatusPageIsNotAskedAgain() throws Exception {
        // A page without a status line counts as unreadable.
        serve("/7.html", "<html><body>Not a status line</body></html>");
        tracks(new String[][] {{serve("/stream", "")}, {"Radio"}, {"Live"}, {"live"}});
        Audio75245 screen = open();

        contextItem(screen, 6, 0);
        contextItem(screen, 6, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Radio", text(dialog, R.id.title_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        // The request log holds only the first page fetch, so the second lookup asked for nothing,
        // not even the stream itself.
        assertEquals(Arrays.asList("/7.html"), requests);
    }

    @Test
    public void refusesALiveStreamAsASoundAndSharesWhatPlays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String stream = serve("/stream", "");
        tracks(new String[][] {{"tone_262.ogg", stream}, {"Tone 262 Hz", "Radio"},
                {"A tone", "Live"}, {"asset", "live"}});
        Audio75245 screen = open();

        // Row 1 is live, so action 2 on it is refused with the notification sound toast and starts
        // no service.
        contextItem(screen, 2, 1);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream,
                screen.getString(R.string.notification_sound)), toast());
        assertNull(shadowOf(app).getNextStartedService());

        contextItem(screen, 4, 1);
        // Sharing the live row from its context menu gives the title followed by the stream URL.
        assertEquals(screen.getString(R.string.listening_to, "Radio " + stream),
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Once the asset row plays, the share menu item uses the playing track's title alone.
        screen.getListView().performItemClick(null, 0, 0);
        deliver();
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Tone 262 Hz"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void expandsLoadsAndRefreshesAPlaylistFile() throws Exception {
        // The file has two EXTINF entries, so expansion turns the single playlist row into two
        // rows.
        String m3u = serve("/radio.m3u", "#EXTM3U\n#EXTINF:-1,Live one\nhttp://127.0.0.1/live1\n"
                + "#EXTINF:-1,Live two\nhttp://127.0.0.1/live2\n");
        tracks(new String[][] {{m3u}, {"Radio"}, {"Station"}, {"playlist"}});
        Audio75245 screen = open();
        assertEquals(Arrays.asList("Live one", "Live two"), rows(screen.getListView()));

        // Opened again within a day, the screen lists the saved file without a request.
        close();
        screen = open();
        assertEquals(Arrays.asList("Live one", "Live two"), rows(screen.getListView()));
        assertEquals(1, requests.size());

        shadowOf(screen).clickMenuItem(R.id.refresh);
        // The refresh item carries an action view while the fetch is pending, and it is cleared
        // once the result is delivered; the fetch adds a second request.
        assertNotNull(screen.refreshItem.getActionView());
        deliver();
        assertNull(screen.refreshItem.getActionView());
        assertEquals(2, requests.size());

        server.stop(0);
        server = null;
        shadowOf(screen).clickMenuItem(R.id.refresh);
        deliver();
        // A failed refresh also clears the action view and reports the playlist error in a toast.
        assertNull(screen.refreshItem.getActionView());
        assertEquals(screen.getString(R.string.unable_to_expand_playlist), toast());
    }
}
