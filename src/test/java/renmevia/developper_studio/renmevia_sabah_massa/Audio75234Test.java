/*
 * Robolectric tests that open Audio75234 through ScreenDriver and use it as a user would. They
 * cover the track list and menu, playback with pause, seek, next and repeat, and shuffle and
 * repeat persistence. They also cover the track info dialog for assets and live streams, ringtone
 * and share actions, and playlist expansion with refresh. Each test uses the screen's own arrays
 * unless tracks() replaces them, and several tests recreate the activity to check that state
 * survives.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio75234 opened from the home screen and driven through its UI.
 */
public class Audio75234Test extends ScreenDriver<Audio75234> {
    public Audio75234Test() {
        super(Audio75234.class);
    }

    // A playlist file with one live stream, and that stream's status page, on 127.0.0.1; the
    // screen's arrays expand it, next to an asset tone.
    private void serveLiveStream() throws Exception {
        // The base URL is built first so the playlist file entry and its stream entry point at the
        // same local server.
        String base = url("");
        serve("/radio.pls", "[playlist]\nFile1=" + base + "/live\nTitle1=Live one\nLength1=-1\n"
                + "NumberOfEntries=1\n");
        serve("/7.html", "<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        // Row 0 is the playlist, which expansion replaces with its single entry titled Live one;
        // row 1 is an asset tone.
        tracks(new String[][] {{base + "/radio.pls", "tone_220.ogg"}, {"Radio", "Tone"},
                {"Station", "A tone"}, {"playlist", "asset"}});
    }

    @Test
    public void listsItsTracksShowsAboutAndGoesUp() throws Exception {
        Audio75234 a = open();
        ListView list = a.getListView();
        String[] titles = a.getResources().getStringArray(R.array.Audio75234_track_titles);
        // There is one row per title in the default arrays, in array order, each showing its title
        // in row_title.
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.row_title)).getText());
        }
        // Nothing plays yet, so play is the button shown.
        assertTrue(shown(a, R.id.play));
        assertTrue(((ImageView) a.findViewById(R.id.background_image)).getDrawable() != null);

        // After recreation the list is rebuilt with the same number of rows.
        a = controller.recreate().get();
        assertEquals(titles.length, a.getListView().getCount());

        shadowOf(a).clickMenuItem(R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        // The about dialog's title is the about string formatted with the app name.
        assertEquals(a.getString(R.string.about_dialog_title, a.getString(R.string.app_name)),
                shadowOf(about).getTitle());

        shadowOf(a).clickMenuItem(android.R.id.home);
        // The up action is checked through the next started activity, which must be Main.
        assertEquals(Main.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsPausesGoesNextAndRepeatsAll() throws Exception {
        Audio75234 a = open();
        // Clicking row 1 starts the second tone; its label 0:02 means a length from 2000 to 2999
        // ms.
        a.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 330 Hz", text(a, R.id.track_title));
        assertEquals("0:02", text(a, R.id.time_total));
        assertTrue(shown(a, R.id.pause) && !shown(a, R.id.play));

        // A recreated screen picks up the playing track, keeps the pause button shown and has the
        // seek bar enabled.
        a = controller.recreate().get();
        assertEquals("Tone 330 Hz", text(a, R.id.track_title));
        assertTrue(shown(a, R.id.pause) && a.findViewById(R.id.seekbar).isEnabled());

        a.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        assertTrue(shown(a, R.id.play));
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
        // A user drag to 1000 ms goes straight to the listener, so the service moves to 1000 and
        // the current time reads 0:01.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, true);
        shadowMainLooper().idle();
        assertEquals(1000, service.getPosition());
        assertEquals("0:01", text(a, R.id.time_current));
        a.findViewById(R.id.play).performClick();
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        // The check is at least 1000 because playback resumes from the sought position and may
        // already have advanced.
        assertTrue(service.getPosition() >= 1000);

        // From the second tone, next reaches Tone 220 Hz.
        a.findViewById(R.id.next).performClick();
        deliver();
        assertEquals("Tone 220 Hz", text(a, R.id.track_title));

        shadowOf(a).clickMenuItem(R.id.repeat_mode_all);
        // With repeat all on, each 2000 ms of looper time runs past a two-second tone, so the
        // title alternates between the two tones while the service keeps playing.
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 330 Hz", text(a, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 220 Hz", text(a, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());

        shadowOf(a).clickMenuItem(R.id.share);
        // Share builds its text from the playing track's title.
        assertEquals("Listening to Tone 220 Hz",
                shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(a).clickMenuItem(R.id.stop);
        deliver();
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void keepsShuffleAndRepeatAcrossARestart() throws Exception {
        Audio75234 a = open();
        // Each indicator click reports the new mode in a toast: shuffle on, then repeat of the
        // current song.
        a.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(a.getString(R.string.audio_shuffle_is_on), toast());
        a.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(a.getString(R.string.repeating_current_song), toast());
        // Repeat all from the menu replaces repeat-one before the screen is closed.
        shadowOf(a).clickMenuItem(R.id.repeat_mode_all);
        close();

        // A fresh open restores both modes in the playlist and in the indicator icons.
        a = open();
        assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, a.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(a, R.id.indicator_repeat));
    }

    @Test
    public void goesToTheCurrentTrack() throws Exception {
        Audio75234 a = open();
        // With nothing played yet, the action only shows the no current track toast.
        shadowOf(a).clickMenuItem(R.id.goto_current_track);
        assertEquals(a.getString(R.string.no_current_track), toast());

        a.getListView().performItemClick(null, 1, 1);
        deliver();
        // The toast log is cleared so that the null check proves the second request showed no
        // toast.
        ShadowToast.reset();
        shadowOf(a).clickMenuItem(R.id.goto_current_track);
        assertNull(toast());
        // The action selects the row that is playing, row 1 here.
        assertEquals(1, a.getListView().getSelectedItemPosition());
    }

    @Test
    public void showsTheTagsOfAnAsset() throws Exception {
        // Every file descriptor source maps to the key asset, so the retriever reads the artist
        // tag registered under that key for any asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "An Artist");
        Audio75234 a = open();
        // Context action 6 on row 1 opens the info dialog for Tone 330 Hz.
        contextItem(a, 6, 1);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("Tone 330 Hz", text(info, R.id.title_text));
        assertEquals("An Artist", text(info, R.id.artist_text));
        assertEquals(a.getResources().getStringArray(R.array.Audio75234_track_descriptions)[1],
                text(info, R.id.description_text));
        // With no album tag and no status page, the album and shoutcast fields stay hidden.
        assertFalse(shown(info, R.id.album_text) || shown(info, R.id.shoutcast_text));

        // After the activity is recreated, the dialog is shown again with the same artist.
        controller.recreate();
        info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("An Artist", text(info, R.id.artist_text));
    }

    @Test
    public void showsALiveStreamsStatusPageAndRemembersABadOne() throws Exception {
        serveLiveStream();
        Audio75234 a = open();
        // Row 0 is the expanded live entry, and its dialog title joins the item title and the
        // page's song with a blank line between them.
        contextItem(a, 6, 0);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Live one\n\nArtist - Song", text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).startsWith(
                a.getString(R.string.metadata_status_online)));
        // The dialog is dismissed before the page is made unreadable.
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A page that cannot be read: the dialog shows the item alone, and the page is not asked
        // for again, even after recreation. (Robolectric prepares a dialog only when it creates
        // it, so each lookup runs on a new activity.)
        serve("/7.html", null);
        a = recreate();
        contextItem(a, 6, 0);
        info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Live one", text(info, R.id.title_text));
        assertFalse(shown(info, R.id.shoutcast_text));
        a = recreate();
        contextItem(a, 6, 0);
        // There are two requests in all, the readable fetch and the failed one, so the third
        // lookup made none.
        assertEquals(2, asked("/7.html"));
    }

    @Test
    public void refusesALiveStreamAsASoundAndSharesATrack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serveLiveStream();
        Audio75234 a = open();
        // Context action 2 on the live row 0 is refused with a toast naming the notification
        // sound, and no service is started.
        contextItem(a, 2, 0);
        assertEquals(a.getString(R.string.unable_to_set_live_stream,
                a.getString(R.string.notification_sound)), toast());
        assertNull(shadowOf(app).getNextStartedService());

        contextItem(a, 2, 1);
        // On the asset row the same action starts SetRingtoneService with the notification type
        // and the item as a parcelable, under extras keyed by the package-qualified class name.
        Intent sound = shadowOf(app).getNextStartedService();
        String k = "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.";
        assertEquals(SetRingtoneService.class.getName(), sound.getComponent().getClassName());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, sound.getIntExtra(k + "RINGTONE_TYPE", 0));
        assertEquals("Tone", ((AudioItem) sound.getParcelableExtra(k + "AUDIO_ITEM")).getTitle());

        // Action 4 on row 1 shares that row's title, although nothing is playing.
        contextItem(a, 4, 1);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Tone", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void expandsLoadsRefreshesAndReportsAnExpansionError() throws Exception {
        serveLiveStream();
        Audio75234 a = open();
        // The playlist row has become its single entry, so there are two rows and the file was
        // fetched once.
        assertEquals(2, a.getListView().getCount());
        assertEquals("Live one", title(a.getListView(), 0));
        assertEquals("Tone", title(a.getListView(), 1));
        assertEquals(1, asked("/radio.pls"));

        // Within a day the saved file is used, without a request.
        close();
        a = open();
        assertEquals("Live one", title(a.getListView(), 0));
        assertEquals(1, asked("/radio.pls"));

        // The refresh action shows a spinner until the expanded list is back.
        shadowOf(a).clickMenuItem(R.id.refresh);
        // The spinner is checked after the looper idles but before the fetch result is delivered,
        // and again after delivery.
        shadowMainLooper().idle();
        assertTrue(a.findViewById(R.id.refresh) instanceof ProgressBar);
        deliver();
        assertEquals(2, asked("/radio.pls"));
        assertFalse(a.findViewById(R.id.refresh) instanceof ProgressBar);

        // With the server stopped, a refresh ends in the unable-to-expand toast.
        server.stop(0);
        server = null;
        shadowOf(a).clickMenuItem(R.id.refresh);
        deliver();
        assertEquals(a.getString(R.string.unable_to_expand_playlist), toast());
    }
}
