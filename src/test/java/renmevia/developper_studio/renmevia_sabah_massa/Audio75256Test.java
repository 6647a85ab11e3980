package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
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
 * Audio75256 opened from the home screen, with AudioService bound and every started service
 * handed its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio75256Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> requests = new ArrayList<String>();
    private AudioService service;
    private Audio75256 screen;
    private HttpServer server;

    /**
     * The screen's four arrays as a test sets them (live streams, playlist files at a URL); the
     * shipped ones hold asset tracks only.
     */
    @Implements(Resources.class)
    public static class TestArrays extends ShadowResources {
        static final Map<String, String[]> ARRAYS = new HashMap<String, String[]>();

        @RealObject
        Resources real;

        @Implementation
        protected String[] getStringArray(int id) {
            String[] array = ARRAYS.get(real.getResourceEntryName(id));
            return (array != null) ? array : reflector(Real.class, real).getStringArray(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            String[] getStringArray(int id);
        }
    }

    @Before
    public void setUp() {
        // Every track lasts two seconds; track info tasks run at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        TestArrays.ARRAYS.clear();
        if (server != null) {
            server.stop(0);
        }
    }

    private void open() throws Exception {
        screen = (Audio75256) ScreenDriver.open("Audio75256").get();
        run();
    }

    // Hands the started services their intents, as the system would, until none is left.
    private void run() {
        shadowMainLooper().idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (name.endsWith(".AudioService")) {
                service.onStartCommand(intent, 0, 1);
            } else if (name.endsWith(".Audio75256_PlaylistManager")) {
                Robolectric.buildIntentService(Audio75256_PlaylistManager.class, intent).create()
                        .handleIntent();
            }
            shadowMainLooper().idle();
        }
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        run();
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        run();
    }

    // The context menu item of a row, as onCreateContextMenu adds it.
    private void contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        run();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String dialogText(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < screen.getListView().getCount(); i++) {
            titles.add(((AudioItem) screen.getListView().getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private static void arrays(String[] files, String[] titles, String[] types) {
        TestArrays.ARRAYS.put("Audio75256_track_files", files);
        TestArrays.ARRAYS.put("Audio75256_track_titles", titles);
        TestArrays.ARRAYS.put("Audio75256_track_descriptions", titles);
        TestArrays.ARRAYS.put("Audio75256_track_types", types);
    }

    // Serves body (status 404 when null) at path from 127.0.0.1; returns the server's address.
    private String serve(String path, String body) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] bytes = (body != null) ? body.getBytes("UTF-8") : new byte[0];
            exchange.sendResponseHeaders((body != null) ? 200 : 404, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void listsItsTracksOpensAboutAndGoesUp() throws Exception {
        open();
        assertEquals(Arrays.asList("Tone 440 Hz", "Tone 659 Hz"), titles());

        menu(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        menu(android.R.id.home);
        assertEquals(Main.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsTheTappedRowPausesGoesNextAndRepeatsAll() throws Exception {
        open();
        screen.getListView().performItemClick(null, 1, 1);
        run();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 659 Hz", text(R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.next);
        assertEquals("Tone 440 Hz", text(R.id.track_title));
        assertEquals("0:02", text(R.id.time_total));

        menu(R.id.repeat_mode_all);
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        run();
        assertEquals("Tone 659 Hz", text(R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        run();
        assertEquals("Tone 440 Hz", text(R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());

        screen.getListView().setSelection(1);
        menu(R.id.goto_current_track);
        assertEquals(0, screen.getListView().getSelectedItemPosition());
    }

    @Test
    public void keepsShuffleAndRepeatAcrossARestart() throws Exception {
        open();
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song),
                ShadowToast.getTextOfLatestToast());
        menu(R.id.repeat_mode_all);

        open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
    }

    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAsset() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd =
                app.getAssets().openFd("Audio75256/playlist_506183_532887_75256/tone_659.ogg");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Robo");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        open();

        contextItem(6, 1);
        assertEquals("Tone 659 Hz", dialogText(R.id.title_text));
        assertEquals("Robo", dialogText(R.id.artist_text));
        assertEquals("2024", dialogText(R.id.year_text));
        assertEquals(View.GONE, dialogView(R.id.album_text).getVisibility());
        assertEquals("A two-second sine tone at 659 Hz.", dialogText(R.id.description_text));
    }

    @Test
    @Config(shadows = TestArrays.class)
    public void trackInfoShowsAStreamsStatusPageAndRemembersABadOne() throws Exception {
        String good = serve("/7.html", "<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        HttpServer other = server;
        server = null;
        String bad = serve("/7.html", null);
        arrays(new String[] {good + "/live", bad + "/live"}, new String[] {"Live", "Bad"},
                new String[] {"live", "live"});
        open();

        contextItem(6, 0);
        other.stop(0);
        assertEquals("Live\n\nArtist - Song", dialogText(R.id.title_text));
        assertEquals(String.join("\n", screen.getString(R.string.metadata_status_online),
                screen.getString(R.string.metadata_current_listeners, 3, 5),
                screen.getString(R.string.metadata_peak_listeners, 9),
                screen.getString(R.string.metadata_max_listeners, 100),
                screen.getString(R.string.metadata_bitrate, 128)), dialogText(R.id.shoutcast_text));

        // A page the server does not have: the dialog without the status, and no second request.
        // (Robolectric prepares a managed dialog only when it makes it, so it is made anew.)
        screen.removeDialog(2);
        contextItem(6, 1);
        screen.removeDialog(2);
        contextItem(6, 1);
        assertEquals("Bad", dialogText(R.id.title_text));
        assertEquals(View.GONE, dialogView(R.id.shoutcast_text).getVisibility());
        assertEquals(Arrays.asList("/7.html", "/7.html"), requests);
    }

    @Test
    @Config(shadows = TestArrays.class)
    public void refusesALiveStreamAsRingtoneAndSharesTheTrack() throws Exception {
        arrays(new String[] {"tone_440.ogg", "http://127.0.0.1/live"}, new String[] {"Tone", "Live"},
                new String[] {"asset", "live"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();

        contextItem(3, 1);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream,
                screen.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedService());

        contextItem(4, 1);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Live http://127.0.0.1/live", share.getStringExtra(Intent.EXTRA_TEXT));
        screen.getListView().performItemClick(null, 0, 0);
        run();
        menu(R.id.share);
        assertEquals("Listening to Tone",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    // The refresh action shows its spinner, the progress bar under the action's id.
    private boolean spinning() {
        return screen.getWindow().getDecorView().findViewById(R.id.refresh) instanceof ProgressBar;
    }

    @Test
    @Config(shadows = TestArrays.class)
    public void expandsItsPlaylistLoadsItWithinADayAndRefreshes() throws Exception {
        String base = serve("/radio.pls", "[playlist]\nFile1=http://127.0.0.1/live\n"
                + "Title1=Live one\nLength1=-1\nNumberOfEntries=1\n");
        arrays(new String[] {base + "/radio.pls", "tone_440.ogg"}, new String[] {"Radio", "Tone"},
                new String[] {"playlist", "asset"});
        open();
        assertEquals(Arrays.asList("Live one", "Tone"), titles());

        open();
        assertEquals(Arrays.asList("Live one", "Tone"), titles());
        assertEquals(1, requests.size());

        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertTrue(spinning());
        run();
        assertFalse(spinning());
        assertEquals(2, requests.size());

        server.stop(0);
        server = null;
        menu(R.id.refresh);
        assertEquals(screen.getString(R.string.unable_to_expand_playlist),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Live one", "Tone"), titles());
    }
}
