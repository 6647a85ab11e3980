package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Audio75245 opened from the home screen, with AudioService bound and the services it starts run
 * as the system would run them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Audio75245Test.TestArrays.class)
public class Audio75245Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String sep = System.getProperty("line.separator");
    private final List<String> requests = new ArrayList<String>();
    private AudioService service;
    private HttpServer server;
    private ActivityController<? extends Activity> controller;

    /**
     * The screen's four track arrays as a test sets them, in place of the shipped ones that hold
     * only asset tones.
     */
    @Implements(Resources.class)
    public static class TestArrays extends ShadowResources {
        static String[][] arrays;
        @RealObject
        Resources real;

        @Implementation
        protected String[] getStringArray(int id) {
            int[] ids = {R.array.Audio75245_track_files, R.array.Audio75245_track_titles,
                    R.array.Audio75245_track_descriptions, R.array.Audio75245_track_types};
            for (int i = 0; (arrays != null) && (i < ids.length); i++) {
                if (id == ids[i]) {
                    return arrays[i];
                }
            }
            return reflector(Real.class, real).getStringArray(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            String[] getStringArray(int id);
        }
    }

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        TestArrays.arrays = null;
        Audio75245_PlaylistManager.setCurrentPlaylist(null);
    }

    private String serve(String path, String body) {
        server.createContext(path, exchange -> {
            requests.add(path);
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Audio75245 open() throws Exception {
        controller = ScreenDriver.open("Audio75245");
        runServices();
        return (Audio75245) controller.get();
    }

    /**
     * Runs each service the screen started, as the system would, then the main looper.
     */
    private void runServices() {
        shadowMainLooper().idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            } else if (name.equals(Audio75245_PlaylistManager.class.getName())) {
                Robolectric.buildIntentService(Audio75245_PlaylistManager.class, intent).create()
                        .get().onHandleIntent(intent);
            }
            shadowMainLooper().idle();
        }
    }

    private static void contextItem(Audio75245 screen, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        shadowMainLooper().idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> rowTitles(Audio75245 screen) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = screen.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, screen.getListView());
            titles.add(((TextView) row.findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    private static int iconOf(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsItsTracksShowsAboutAndGoesUpHome() throws Exception {
        Audio75245 screen = open();
        assertEquals(Arrays.asList("Tone 262 Hz", "Tone 392 Hz"), rowTitles(screen));
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());

        shadowOf(screen).clickMenuItem(R.id.about);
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
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        screen.getListView().performItemClick(null, 1, 1);
        runServices();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 392 Hz", text(screen, R.id.track_title));
        assertEquals("0:02", text(screen, R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, screen.getListView().getSelectedItemPosition());

        screen.findViewById(R.id.pause).performClick();
        runServices();
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        runServices();
        assertEquals(1000, service.getPosition());
        assertEquals("0:01", text(screen, R.id.time_current));

        // Recreated while paused, the screen shows the same track and state.
        controller.recreate();
        runServices();
        screen = (Audio75245) controller.get();
        assertEquals("Tone 392 Hz", text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        screen.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Tone 262 Hz", text(screen, R.id.track_title));

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        screen.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Tone 392 Hz", text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        runServices();
        assertEquals("Tone 262 Hz", text(screen, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());

        shadowOf(screen).clickMenuItem(R.id.stop);
        runServices();
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void keepsItsOwnTracksWhileAnotherScreensListIsInTheService() throws Exception {
        service.setPlaylist(new PlaylistBuilder(app).setName("Audio75234/playlist_506183_532887_75234")
                .setTracks(app, R.array.Audio75234_track_files, R.array.Audio75234_track_titles,
                        R.array.Audio75234_track_descriptions, R.array.Audio75234_track_types)
                .build());
        Audio75245 screen = open();
        assertEquals(Arrays.asList("Tone 262 Hz", "Tone 392 Hz"), rowTitles(screen));
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() throws Exception {
        Audio75245 screen = open();
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(screen.getString(R.string.audio_shuffle_is_on),
                ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(screen.getString(R.string.repeating_current_song),
                ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_one, iconOf(screen, R.id.indicator_repeat));
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);

        controller.pause().stop().destroy();
        screen = open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, iconOf(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, iconOf(screen, R.id.indicator_repeat));
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
    }

    @Test
    public void trackInfoShowsAnAssetsTagsAcrossRecreation() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource asset = DataSource.toDataSource(new FileDescriptor(), 0, 0);
        ShadowMediaMetadataRetriever.addMetadata(asset,
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sine");
        ShadowMediaMetadataRetriever.addMetadata(asset,
                MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        Audio75245 screen = open();

        contextItem(screen, 6, 0);
        controller.recreate();
        shadowMainLooper().idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tone 262 Hz", text(dialog, R.id.title_text));
        assertEquals("Sine", text(dialog, R.id.artist_text));
        assertEquals("2024", text(dialog, R.id.year_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
        assertEquals("A two-second sine tone at 262 Hz.", text(dialog, R.id.description_text));
    }

    @Test
    public void trackInfoOfALiveStreamShowsItsStatusPage() throws Exception {
        serve("/7.html", "<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        TestArrays.arrays = new String[][] {{serve("/stream", "")}, {"Radio"}, {"Live"},
                {"live"}};
        Audio75245 screen = open();

        contextItem(screen, 6, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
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
        serve("/7.html", "<html><body>Not a status line</body></html>");
        TestArrays.arrays = new String[][] {{serve("/stream", "")}, {"Radio"}, {"Live"},
                {"live"}};
        Audio75245 screen = open();

        contextItem(screen, 6, 0);
        contextItem(screen, 6, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Radio", text(dialog, R.id.title_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(Arrays.asList("/7.html"), requests);
    }

    @Test
    public void refusesALiveStreamAsASoundAndSharesWhatPlays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String stream = serve("/stream", "");
        TestArrays.arrays = new String[][] {{"tone_262.ogg", stream}, {"Tone 262 Hz", "Radio"},
                {"A tone", "Live"}, {"asset", "live"}};
        Audio75245 screen = open();

        contextItem(screen, 2, 1);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream,
                screen.getString(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        contextItem(screen, 4, 1);
        assertEquals(screen.getString(R.string.listening_to, "Radio " + stream),
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        screen.getListView().performItemClick(null, 0, 0);
        runServices();
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Tone 262 Hz"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void expandsLoadsAndRefreshesAPlaylistFile() throws Exception {
        String m3u = serve("/radio.m3u", "#EXTM3U\n#EXTINF:-1,Live one\nhttp://127.0.0.1/live1\n"
                + "#EXTINF:-1,Live two\nhttp://127.0.0.1/live2\n");
        TestArrays.arrays = new String[][] {{m3u}, {"Radio"}, {"Station"}, {"playlist"}};
        Audio75245 screen = open();
        assertEquals(Arrays.asList("Live one", "Live two"), rowTitles(screen));

        // Opened again within a day, the screen lists the saved file without a request.
        controller.pause().stop().destroy();
        screen = open();
        assertEquals(Arrays.asList("Live one", "Live two"), rowTitles(screen));
        assertEquals(1, requests.size());

        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertNotNull(screen.refreshItem.getActionView());
        runServices();
        assertNull(screen.refreshItem.getActionView());
        assertEquals(2, requests.size());

        server.stop(0);
        server = null;
        shadowOf(screen).clickMenuItem(R.id.refresh);
        runServices();
        assertNull(screen.refreshItem.getActionView());
        assertEquals(screen.getString(R.string.unable_to_expand_playlist),
                ShadowToast.getTextOfLatestToast());
    }
}
