package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.android.controller.ActivityController;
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
 * Audio75243 opened from the home screen, with a real AudioService that the test starts for the
 * screen's commands, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Audio75243Test.TestArrays.class)
public class Audio75243Test {
    // The screen's files, titles, descriptions and types arrays, when a test replaces them.
    static String[][] arrays;

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private ActivityController<? extends Activity> controller;
    private Audio75243 screen;

    /**
     * Serves the screen's four arrays from the test when it sets them.
     */
    @Implements(Resources.class)
    public static class TestArrays extends ShadowResources {
        @RealObject
        Resources real;

        @Implementation
        protected String[] getStringArray(int id) {
            int i = Arrays.asList(R.array.Audio75243_track_files, R.array.Audio75243_track_titles,
                    R.array.Audio75243_track_descriptions, R.array.Audio75243_track_types)
                    .indexOf(id);
            return (arrays != null && i >= 0) ? arrays[i]
                    : reflector(ResourcesReflector.class, real).getStringArray(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        String[] getStringArray(int id);
    }

    @Before
    public void setUp() {
        arrays = null;
        // The track-info and playlist tasks run at once, on the test's thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source is a two-second track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));
    }

    private void open() throws Exception {
        controller = ScreenDriver.open("Audio75243");
        screen = (Audio75243) controller.get();
        run();
    }

    private void close() {
        controller.pause().stop().destroy();
        run();
    }

    // Hands each service the commands the screen started, and delivers their broadcasts.
    private void run() {
        shadowMainLooper().idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;
                shadowMainLooper().idle()) {
            if (i.getComponent().getClassName().equals(AudioService.class.getName())) {
                service.onStartCommand(i, 0, 1);
            } else if (i.getComponent().getClassName()
                    .equals(Audio75243_PlaylistManager.class.getName())) {
                Robolectric.buildIntentService(Audio75243_PlaylistManager.class, i).create().get()
                        .onHandleIntent(i);
            }
        }
    }

    private List<String> titles() {
        ListAdapter adapter = screen.getListAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((AudioItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void listsItsTracksWithAboutAndUp() throws Exception {
        open();
        assertEquals(Arrays.asList("Tone 247 Hz", "Tone 370 Hz"), titles());
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());

        assertTrue(shadowOf(screen).clickMenuItem(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(Main.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // The refresh action's spinners on show.
    private static int spinners(View view) {
        int n = (view instanceof ProgressBar && !(view instanceof SeekBar) && view.isShown())
                ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += spinners(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playsPausesGoesNextAndRepeatsAll() throws Exception {
        open();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No current track.", ShadowToast.getTextOfLatestToast());
        screen.getListView().performItemClick(null, 1, 1);
        run();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 370 Hz", text(R.id.track_title));
        assertEquals("0:02", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        screen.getListView().setSelection(0);
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());

        screen.findViewById(R.id.pause).performClick();
        run();
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        screen.findViewById(R.id.next).performClick();
        run();
        assertEquals("Tone 247 Hz", text(R.id.track_title));

        assertTrue(shadowOf(screen).clickMenuItem(R.id.repeat_mode_all));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 370 Hz", text(R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 247 Hz", text(R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());
    }

    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void keepsItsOwnTracksWhileAnotherScreensListIsInTheService() throws Exception {
        service.setPlaylist(new PlaylistBuilder(app)
                .setName("Audio75234/playlist_506183_532887_75234")
                .setTracks(app, R.array.Audio75234_track_files, R.array.Audio75234_track_titles,
                        R.array.Audio75234_track_descriptions, R.array.Audio75234_track_types)
                .build());
        open();
        assertEquals(Arrays.asList("Tone 247 Hz", "Tone 370 Hz"), titles());
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() throws Exception {
        open();
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("Repeating current track", ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        close();
        open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
    }

    // Chooses the context menu item of this group on the row.
    private void contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        run();
    }

    private String dialogText(int id) {
        TextView view = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
        return (view.getVisibility() == View.VISIBLE) ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoOfAnAssetAndOfALiveStream() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>3,1,9,100,5,128,Artist - Song</body></html>"
                    .getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
        arrays = new String[][] {{"tone_247.ogg", stream}, {"Tone", "Radio"},
                {"A tone", "A station"}, {"asset", "live"}};
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), 2, "An artist");
        open();

        contextItem(6, 0);
        assertEquals("Tone", dialogText(R.id.title_text));
        assertEquals("An artist", dialogText(R.id.artist_text));
        assertEquals("A tone", dialogText(R.id.description_text));

        closeDialog();
        contextItem(6, 1);
        assertEquals("Radio\n\nArtist - Song", dialogText(R.id.title_text));
        assertEquals("Status: online\nListeners: 3 (5)\nPeak listeners: 9\nMax listeners: 100"
                + "\nBitrate: 128 kbps", dialogText(R.id.shoutcast_text));
        assertEquals(null, dialogText(R.id.artist_text));

        // With the server down the dialog shows what the item tells.
        server.stop(0);
        closeDialog();
        contextItem(6, 1);
        assertEquals("Radio", dialogText(R.id.title_text));
        assertEquals(null, dialogText(R.id.shoutcast_text));
        assertEquals("A station", dialogText(R.id.description_text));
    }

    private void closeDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Robolectric prepares a managed dialog only when it creates it.
        screen.removeDialog(2);
    }

    @Test
    public void aLiveStreamIsNoRingtoneAndSharingSaysListeningTo() throws Exception {
        arrays = new String[][] {{"tone_247.ogg", "http://127.0.0.1:1/stream"}, {"Tone", "Radio"},
                {"A tone", "A station"}, {"asset", "live"}};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        contextItem(1, 1);
        assertEquals("Unable to set a live stream as ringtone.",
                ShadowToast.getTextOfLatestToast());

        contextItem(4, 0);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Tone", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anExpandablePlaylistIsExpandedSavedLoadedAndRefreshed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int[] requests = {0};
        server.createContext("/radio.m3u", exchange -> {
            requests[0]++;
            byte[] body = "#EXTINF:-1,Live one\nhttp://127.0.0.1/live\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String playlistFile = "http://127.0.0.1:" + server.getAddress().getPort() + "/radio.m3u";
        arrays = new String[][] {{playlistFile}, {"Radio"}, {"A station"}, {"playlist"}};
        open();
        assertEquals(Arrays.asList("Live one"), titles());
        assertEquals(1, requests[0]);

        close();
        open();
        assertEquals(Arrays.asList("Live one"), titles());
        assertEquals(1, requests[0]);

        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        run();
        assertEquals(2, requests[0]);

        server.stop(0);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertEquals(1, spinners(screen.getWindow().getDecorView()));
        run();
        assertEquals(0, spinners(screen.getWindow().getDecorView()));
        assertEquals("Unable to load the playlist.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Live one"), titles());
    }
}
