/*
 * Drives AudioService through the same start intents its screens send, then checks the broadcasts
 * it sends back, its playback state and its position. setUp gives every MediaPlayer source a
 * two-second length and creates the service. playlist() hands the service a built playlist.
 * command() delivers one action and runs the main looper so posted work finishes. broadcasts()
 * turns the recorded intents into short strings and clears them, so each assertion sees only what
 * happened since the last call. Time moves only when a test idles the main looper for a set
 * duration, which is what lets a track end on cue.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * K is the shared prefix of the service's action, extra and broadcast names; broadcasts()
     * strips K + "broadcast." to get the short names.
     */
    private static final String K = "renmevia.developper_studio.renmevia_sabah_massa.";
    /**
     * A folder that exists among the assets; aMissingAssetEndsInErrorThenStopped uses one that
     * does not.
     */
    private static final String FOLDER = "Audio75234/playlist_506183_532887_75234";

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;

    @Before
    public void setUp() {
        // Every data source is a two-second track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent start = new Intent(K + "audio.action.START", null, app, AudioService.class);
        // create() runs only onCreate, so nothing plays until a test sends a command.
        service = Robolectric.buildService(AudioService.class, start).create().get();
    }

    // Audio75234's two asset tones, built as the screens build them.
    private Playlist playlist(String folder, RepeatMode repeatMode) {
        Playlist playlist = new PlaylistBuilder(app).setName(folder)
                .setTracks(app, R.array.Audio75234_track_files, R.array.Audio75234_track_titles,
                        R.array.Audio75234_track_descriptions, R.array.Audio75234_track_types)
                .setRepeatMode(repeatMode).build();
        service.setPlaylist(playlist);
        service.refresh();
        // The same object the service holds is returned, so tests can read the index and state as
        // the service changes them.
        return playlist;
    }

    private void command(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        intent.putExtra(K + "extra.TRACK_INDEX", trackIndex);
        // This calls onStartCommand directly with fixed flags and start id. The idle() afterwards
        // lets the service's posted callbacks, such as prepare completion and broadcasts, run
        // before the test asserts.
        service.onStartCommand(intent, 0, 1);
        shadowMainLooper().idle();
    }

    // The broadcasts so far as "ACTION value" (the value of the extra the screens read), and
    // forgets them.
    private List<String> broadcasts() {
        List<String> list = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Every broadcast must be limited to the app's own package.
            assertEquals(app.getPackageName(), intent.getPackage());
            // For example K + "broadcast.STATE_CHANGED" becomes "STATE_CHANGED", and the extra's
            // value is then appended to give "STATE_CHANGED Playing".
            String entry = intent.getAction().substring((K + "broadcast.").length());
            for (String key : new String[] {"STATE", "NOW_PLAYING_TEXT", "SEEK_POSITION",
                    "ERROR_MESSAGE"}) {
                if (intent.hasExtra(K + "extra." + key)) {
                    entry += " " + intent.getExtras().get(K + "extra." + key);
                }
            }
            list.add(entry);
        }
        // Clearing makes the next call return only newer broadcasts.
        shadowOf(app).clearBroadcastIntents();
        return list;
    }

    @Test
    public void anAssetTrackPlaysPausesSeeksAndEnds() {
        Playlist playlist = playlist(FOLDER, RepeatMode.OFF);
        // PLAY with index 1 starts the second track, "Tone 330 Hz".
        command(service.getPlayAction(), 1);
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Tone 330 Hz",
                "STATE_CHANGED Preparing", "STATE_CHANGED Playing"), broadcasts());
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        // 2000 comes from the media info provider set in setUp.
        assertEquals(2000, service.getDuration());

        // 500 ms of looper time plays half a second before PAUSE, so the position read afterwards
        // is 500.
        shadowMainLooper().idleFor(Duration.ofMillis(500));
        command(service.getPauseAction(), 0);
        assertEquals(500, service.getPosition());
        // A seek while paused broadcasts POSITION_CHANGED 1000, and PLAY resumes from there,
        // leaving 1000 ms to the end of the track.
        service.seekTo(1000);
        command(service.getPlayAction(), 1);
        assertEquals(Arrays.asList("STATE_CHANGED Paused", "POSITION_CHANGED 1000",
                "STATE_CHANGED Playing"), broadcasts());

        // With repeat off the last track's end stops the service.
        shadowMainLooper().idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("STATE_CHANGED Stopped", "NOW_PLAYING_TEXT_CHANGED No track"),
                broadcasts());
        assertEquals(PlaybackState.Stopped, playlist.getPlaybackState());
        // -1 is the position once the player has stopped.
        assertEquals(-1, service.getPosition());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void repeatAllWrapsFromTheLastTrackToTheFirst() {
        Playlist playlist = playlist(FOLDER, RepeatMode.ALL_TRACKS);
        command(service.getPlayAction(), 1);
        // After 2000 ms, track 1 ends; with ALL_TRACKS the index wraps to 0, "Tone 220 Hz", and
        // playback goes on.
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals("Tone 220 Hz", service.getNowPlayingText());
        assertTrue(service.isPlaying());

        // Manual moves wrap both ways: PREV from 0 goes to 1, and NEXT from 1 goes back to 0.
        command(service.getPrevAction(), 0);
        assertEquals(1, playlist.getCurrentIndex());
        command(service.getNextAction(), 0);
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // Called only to discard what came before the repeat change.
        broadcasts();
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals(0, playlist.getCurrentIndex());
        // The ONE_TRACK replay sends the same full sequence as a fresh start of track 0.
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Tone 220 Hz",
                "STATE_CHANGED Preparing", "STATE_CHANGED Playing"), broadcasts());
    }

    @Test
    public void aMissingAssetEndsInErrorThenStopped() {
        // The folder holds no files, so the tone cannot be opened; the ERROR broadcast comes after
        // Stopped and "No track".
        playlist("Audio75234/no_such_folder", RepeatMode.OFF);
        command(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Tone 220 Hz",
                "STATE_CHANGED Stopped", "NOW_PLAYING_TEXT_CHANGED No track",
                "ERROR Unable to play Tone 220 Hz."), broadcasts());
        assertEquals(PlaybackState.Stopped, service.getState());
    }
}
