/*
 * Owns one MediaPlayer and a PlaybackState, and every state change goes through setState, which
 * passes the state to the current playlist and broadcasts STATE_CHANGED. Commands arrive as start
 * Intents in onStartCommand. play either resumes or calls prepare, and prepare always releases the
 * old player, moves the playlist index, announces the track and starts prepareAsync. The player
 * callbacks finish the cycle: onPrepared starts playback, onCompletion asks the playlist for the
 * next item or stops, and onError goes through fail. Every broadcast is built by broadcastIntent,
 * which limits it to this package.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the current item of the playlist a screen hands it, with one MediaPlayer. Screens bind to
 * it with audio.action.START, set their playlist, call refresh() and send the play, pause, stop,
 * next and previous actions as explicit Intents. It answers with the broadcasts their
 * AudioServiceReceivers read. Public, as the system creates it by reflection.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Every action, extra and broadcast name is this prefix plus a suffix, and receivers have to
     * use the same full strings to match.
     */
    private static final String PREFIX = "renmevia.developper_studio.renmevia_sabah_massa.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";

    private Playlist playlist;
    /**
     * Starts as Stopped, so a screen that binds before any play sees an idle service.
     */
    private PlaybackState state = PlaybackState.Stopped;
    private MediaPlayer player;
    // The item the player holds; null while stopped.
    private AudioItem currentItem;
    // Set by the screens: false before each user command, true when they connect. Nothing in the
    // service reads it.
    private boolean autoResume;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * Without a screen bound, a stopped service ends; a playing or paused one goes on.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (state == PlaybackState.Stopped) {
            stopSelf();
        }
        // Returning false asks for no later onRebind call.
        return false;
    }

    /**
     * PLAY (with TRACK_INDEX), PAUSE, STOP, NEXT and PREVIOUS. START only comes with a bind.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent != null) ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // A negative index is clamped to 0, so -2 plays item 0; an index past the end is left
            // to play's isValidIndex check, which then ignores the command.
            play(Math.max(0, intent.getIntExtra(EXTRA_TRACK_INDEX, 0)));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // Playlist.next with MANUAL decides whether a next item exists; when it returns false,
            // nothing changes.
            if ((playlist != null) && playlist.next(NextReason.MANUAL)) {
                prepare(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            // PREVIOUS has no such check, so on a non-empty list it always prepares again, which
            // restarts the track from the beginning even when previous() leaves the index where it
            // was.
            if ((playlist != null) && (playlist.size() > 0)) {
                playlist.previous();
                prepare(playlist.getCurrentIndex());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Only stores the list: a track that plays goes on. Null is allowed.
     */
    void setPlaylist(Playlist playlist) {
        // Does not call refresh, so callers must call refresh() afterwards for the new list to get
        // the current state.
        this.playlist = playlist;
    }

    /**
     * Called after each setPlaylist and before each command: the list gets the player's state.
     */
    void refresh() {
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }
    }

    void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    PlaybackState getState() {
        return state;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isIdle() {
        return state == PlaybackState.Stopped;
    }

    /**
     * The player's source is a URL, not an asset.
     */
    boolean isStreaming() {
        return (currentItem != null) && !currentItem.isAsset();
    }

    /**
     * A track is prepared, so position and duration are known.
     */
    boolean hasTrack() {
        return (state == PlaybackState.Playing) || (state == PlaybackState.Paused);
    }

    /**
     * Null while stopped.
     */
    AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The item's title (its uri when it has none), or the no_track text while stopped.
     */
    String getNowPlayingText() {
        if (currentItem == null) {
            return getString(R.string.no_track);
        }
        String title = currentItem.getTitle();
        // An empty or null title falls back to the uri, so an untitled link shows its URL.
        return ((title != null) && (title.length() > 0)) ? title : currentItem.getUri();
    }

    /**
     * In ms, or -1 without a prepared track.
     */
    int getPosition() {
        // In Preparing or Stopped this returns -1 without touching the player, which may then be
        // unprepared or null.
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    /**
     * In ms, or -1 without a prepared track or for a live stream.
     */
    int getDuration() {
        int duration = hasTrack() ? player.getDuration() : -1;
        // For a live stream MediaPlayer gives no positive length, so any value of 0 or less
        // becomes -1: 0 gives -1, and 185000 stays 185000.
        return (duration > 0) ? duration : -1;
    }

    void seekTo(int ms) {
        if (hasTrack()) {
            // ms is passed on without a bounds check, and POSITION_CHANGED carries the requested
            // position, not the one the player reaches.
            player.seekTo(ms);
            Intent intent = broadcastIntent("broadcast.POSITION_CHANGED");
            intent.putExtra(PREFIX + "extra.SEEK_POSITION", ms);
            sendBroadcast(intent);
        }
    }

    /**
     * The repeat mode is kept in the playlist, which Playlist.next follows at a track's end.
     */
    void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    RepeatMode getRepeatMode() {
        return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    /**
     * The playlist already plays in its shuffled order, so this only reports the mode.
     */
    PlaylistMode getShuffleMode() {
        return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    String getPrevAction() {
        return ACTION_PREVIOUS;
    }

    // Resumes the paused item at this index; goes on with the item that already plays or
    // prepares; else prepares the item.
    private void play(int index) {
        // Ignores the command when there is no playlist or the index is out of range.
        if ((playlist == null) || !playlist.isValidIndex(index)) {
            return;
        }
        // When the same item is already preparing, preparation is left to finish; when it is
        // playing, it keeps playing; only a paused item calls start().
        if ((state != PlaybackState.Stopped)
                && AudioItem.isSameItem(playlist.getItem(index), currentItem)) {
            // The index still moves, because an item equal by uri and title may sit at another
            // position.
            playlist.setCurrentIndex(index);
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
            }
            return;
        }
        prepare(index);
    }

    // Makes a new player for the item at this index: an asset from the playlist's folder, else
    // its URL.
    private void prepare(int index) {
        // Releasing the old player first means a command that arrives during preparation drops
        // that preparation and its callbacks.
        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // TRACK_CHANGED and the new title are sent before preparation, so the screens update even
        // if opening the source then fails.
        sendBroadcast(broadcastIntent("broadcast.TRACK_CHANGED"));
        sendNowPlayingText();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (!currentItem.isAsset()) {
                player.setDataSource(currentItem.getUri());
            } else {
                String folder = playlist.getFolder();
                // An empty folder means the asset is at the root: folder "" with uri "a.mp3" opens
                // "a.mp3", and folder "fr" opens "fr/a.mp3".
                AssetFileDescriptor fd = getAssets().openFd(folder.isEmpty()
                        ? currentItem.getUri() : folder + "/" + currentItem.getUri());
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The player holds its own reference once setDataSource returns, so the descriptor
                // can be closed right away.
                fd.close();
            }
            // Preparing is set before prepareAsync, so the Playing state set in onPrepared always
            // comes after it.
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException e) {
            // An IOException while setting the source or opening the asset ends playback and
            // reports ERROR.
            fail();
        }
    }

    private void pause() {
        // A pause applies only while Playing; a pause that arrives during Preparing is dropped,
        // and onPrepared still starts playback.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    // Releases the player and ends the service, which stays alive only while a screen is bound.
    private void stop() {
        releasePlayer();
        currentItem = null;
        setState(PlaybackState.Stopped);
        sendNowPlayingText();
        stopSelf();
    }

    // The ERROR goes last, after stop()'s broadcasts, so that the screens keep its message.
    private void fail() {
        Intent intent = broadcastIntent("broadcast.ERROR");
        // The message is built before stop() clears currentItem, so it names the track that failed
        // rather than the no_track text.
        intent.putExtra(PREFIX + "extra.ERROR_MESSAGE",
                getString(R.string.unable_to_play, getNowPlayingText()));
        stop();
        sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback always starts as soon as the track is prepared; the Playing state set here is
        // what lets hasTrack, getPosition and getDuration reach the player.
        mp.start();
        setState(PlaybackState.Playing);
    }

    /**
     * Goes on as Playlist.next(COMPLETED) says for the repeat mode, or stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if ((playlist != null) && playlist.next(NextReason.COMPLETED)) {
            prepare(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void setState(PlaybackState state) {
        this.state = state;
        if (playlist != null) {
            // Keeps the playlist's copy of the state in step, the same copy that refresh() sets
            // for a new list.
            playlist.setPlaybackState(state);
        }
        Intent intent = broadcastIntent("broadcast.STATE_CHANGED");
        intent.putExtra(PREFIX + "extra.STATE", state.name());
        // This service always sends 0 as PLAYER_TYPE.
        intent.putExtra(PREFIX + "extra.PLAYER_TYPE", 0);
        sendBroadcast(intent);
    }

    private void sendNowPlayingText() {
        Intent intent = broadcastIntent("broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getNowPlayingText());
        sendBroadcast(intent);
    }

    private Intent broadcastIntent(String action) {
        Intent intent = new Intent(PREFIX + action);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        return intent;
    }
}
