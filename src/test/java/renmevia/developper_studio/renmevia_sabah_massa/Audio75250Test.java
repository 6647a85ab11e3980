package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class Audio75250Test {
    private static final String K = "renmevia.developper_studio.renmevia_sabah_massa.";

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        // Background tasks run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source is a two-second track; the screens bind to this service.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent start = new Intent(K + "audio.action.START", null, app, AudioService.class);
        service = Robolectric.buildService(AudioService.class, start).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(start));
    }

    private Audio75250 open() throws Exception {
        controller = ScreenDriver.open("Audio75250");
        shadowMainLooper().idle();
        return (Audio75250) controller.get();
    }

    // Hands the intents the screen started to the services, as the system would (the playlist
    // manager on its worker), and runs what they post, until nothing more is started.
    private void deliver() {
        Intent intent;
        shadowMainLooper().idle();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            } else if (Audio75250_PlaylistManager.class.getName().equals(
                    intent.getComponent().getClassName())) {
                Robolectric.buildService(Audio75250_PlaylistManager.class, intent).create().get()
                        .onHandleIntent(intent);
            }
            shadowMainLooper().idle();
        }
    }

    // The context menu item of this group on this row, as onCreateContextMenu adds it.
    private static void contextItem(Audio75250 screen, int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        shadowMainLooper().idle();
    }

    private static String dialogText(int id) {
        TextView view = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String row(ListView list, int i) {
        return ((AudioItem) list.getItemAtPosition(i)).getTitle();
    }

    @Test
    public void listsItsTracksOpensAboutAndGoesUpHome() throws Exception {
        Audio75250 screen = open();
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Tone 349 Hz", row(list, 0));
        assertEquals("Tone 523 Hz", row(list, 1));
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
        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 523 Hz", text(screen, R.id.track_title));
        assertTrue(shown(screen, R.id.pause));
        assertEquals("0:02", text(screen, R.id.time_total));
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals("Listening to Tone 523 Hz",
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        screen = (Audio75250) controller.recreate().get();
        shadowMainLooper().idle();
        assertEquals("Tone 523 Hz", text(screen, R.id.track_title));
        assertTrue(shown(screen, R.id.pause));

        screen.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        assertTrue(shown(screen, R.id.play));
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, true);
        shadowMainLooper().idle();
        assertEquals(1000, service.getPosition());
        assertEquals("0:01", text(screen, R.id.time_current));
        screen.findViewById(R.id.play).performClick();
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());

        screen.findViewById(R.id.next).performClick();
        deliver();
        assertEquals("Tone 349 Hz", text(screen, R.id.track_title));

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 523 Hz", text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 349 Hz", text(screen, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());

        shadowOf(screen).clickMenuItem(R.id.stop);
        deliver();
        assertEquals(PlaybackState.Stopped, service.getState());
        assertTrue(shown(screen, R.id.play));
    }

    private static int icon(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() throws Exception {
        Audio75250 screen = open();
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("Repeating current track", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));

        Audio75250 again = open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(again, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(again, R.id.indicator_repeat));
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
        assertEquals(null, dialogText(R.id.year_text));
        assertEquals("A two-second sine tone at 523 Hz.", dialogText(R.id.description_text));
    }

    /**
     * The screen's four track arrays as a test supplies them; the shipped ones hold assets only.
     */
    @Implements(Resources.class)
    public static class ShadowTestArrays extends ShadowResources {
        static final Map<Integer, String[]> ARRAYS = new HashMap<Integer, String[]>();
        @RealObject Resources real;

        @Implementation
        protected String[] getStringArray(int id) {
            String[] array = ARRAYS.get(id);
            return (array != null) ? array : reflector(Direct.class, real).getStringArray(id);
        }

        @ForType(Resources.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            String[] getStringArray(int id);
        }
    }

    private HttpServer server;
    private final List<String> requests = new ArrayList<String>();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    // Serves a playlist file of one live stream and that stream's status page, and makes them the
    // screen's arrays: the playlist file to expand, then an asset.
    private String serve(String statusPage) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String playlist = "[playlist]\nFile1=" + base + "/live\nTitle1=Live one\nLength1=-1\n"
                + "NumberOfEntries=1\n";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = (path.equals("/radio.pls") ? playlist : statusPage).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Map<Integer, String[]> arrays = ShadowTestArrays.ARRAYS;
        arrays.put(R.array.Audio75250_track_files,
                new String[] {base + "/radio.pls", "tone_349.ogg"});
        arrays.put(R.array.Audio75250_track_titles, new String[] {"Radio", "Tone 349 Hz"});
        arrays.put(R.array.Audio75250_track_descriptions, new String[] {"Station", "A tone"});
        arrays.put(R.array.Audio75250_track_types, new String[] {"playlist", "asset"});
        return base;
    }

    private static boolean spinning(View view) {
        if (view instanceof ProgressBar && !(view instanceof SeekBar) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinning(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    @Config(shadows = ShadowTestArrays.class)
    public void expandsItsPlaylistSavesItAndRefreshes() throws Exception {
        serve("");
        Audio75250 screen = open();
        deliver();
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Live one", row(list, 0));
        assertEquals("Tone 349 Hz", row(list, 1));
        assertEquals(Arrays.asList("/radio.pls"), requests);

        Audio75250 again = open();
        deliver();
        assertEquals("Live one", row(again.getListView(), 0));
        assertEquals(Arrays.asList("/radio.pls"), requests);

        shadowOf(again).clickMenuItem(R.id.refresh);
        assertTrue(spinning(again.getWindow().getDecorView()));
        deliver();
        assertFalse(spinning(again.getWindow().getDecorView()));
        assertEquals(Arrays.asList("/radio.pls", "/radio.pls"), requests);

        server.stop(0);
        shadowOf(again).clickMenuItem(R.id.refresh);
        deliver();
        assertEquals("Unable to load the playlist.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowTestArrays.class)
    public void trackInfoOfALiveStreamShowsItsStatusPage() throws Exception {
        serve("<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        Audio75250 screen = open();
        deliver();
        contextItem(screen, 6, 0);
        assertEquals(Arrays.asList("/radio.pls", "/7.html"), requests);
        assertEquals("Live one\n\nArtist - Song", dialogText(R.id.title_text));
        assertEquals("Status: online\nListeners: 3 (5)\nPeak listeners: 9\nMax listeners: 100\n"
                + "Bitrate: 128 kbps", dialogText(R.id.shoutcast_text));
    }

    @Test
    @Config(shadows = ShadowTestArrays.class)
    public void anUnreadableStatusPageIsNotAskedAgain() throws Exception {
        serve("no status here");
        Audio75250 screen = open();
        deliver();
        contextItem(screen, 6, 0);
        assertEquals("Live one", dialogText(R.id.title_text));
        assertEquals(null, dialogText(R.id.shoutcast_text));
        contextItem(screen, 6, 0);
        assertEquals("Live one", dialogText(R.id.title_text));
        assertEquals(Arrays.asList("/radio.pls", "/7.html"), requests);
    }

    @Test
    @Config(shadows = ShadowTestArrays.class)
    public void refusesALiveStreamAsSoundAndSharesItsText() throws Exception {
        String base = serve("");
        Audio75250 screen = open();
        deliver();
        contextItem(screen, 2, 0);
        assertEquals("Unable to set notification sound: external storage is not available.",
                ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        contextItem(screen, 2, 0);
        assertEquals("Unable to set a live stream as notification sound.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedService());

        contextItem(screen, 4, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Live one " + base + "/live",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void goToCurrentTrackScrollsToThePlayingRow() throws Exception {
        Audio75250 screen = open();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No current track.", ShadowToast.getTextOfLatestToast());

        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
    }
}
