package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service that loads, expands and saves playlists in the background and broadcasts the results.
 */
public class Audio75256_PlaylistManager extends IntentService {

    /**
     * Action when loading a playlist.
     */
    public static final String ACTION_LOAD = "renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.action.LOAD";

    /**
     * Action when expanding a playlist.
     */
    public static final String ACTION_EXPAND = "renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.action.EXPAND";

    /**
     * Action when saving a playlist.
     */
    public static final String ACTION_SAVE = "renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.action.SAVE";

    /**
     * Action when canceling pending operations on the playlist. If set, all operations are canceled.
     */
    public static final String ACTION_CANCEL = "renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.action.CANCEL";

    /**
     * Preference file to store the status followed by this service.
     */
    protected static final String PREFS_FILENAME = "renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager";

    /**
     * Preference key to store the status of the service between calls to it.
     */
    protected static final String PREFS_KEY_STATUS = "STATUS";

    public static final String EXTRA_FILENAME = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Action when playlist has been loaded.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Action when loading the playlist didn't work.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Action when playlist has been expanded.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Action when playlist has been saved.
     */
    public static final String BROADCAST_PLAYLIST_SAVED = "renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Action when an error occurs.
     */
    public static final String BROADCAST_ERROR = "renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.ERROR";

    /**
     * Playlist currently managed by this service. This is a static variable which will persist between
     * calls to the service.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Manages input/output with the playlist file, to save and load playlists.
     */
    private volatile PlaylistFile playlistFile;

    /**
     * Manages the expansion of the playlist descriptors.
     */
    private volatile PlaylistExpander expander;

    /**
     * Current status followed by this service.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Indicates whether pending operation have been cancelled.
     */
    private volatile boolean cancelled;

    /**
     * @return the current playlist if available. If not, returns null.
     */
    static Playlist getCurrentPlaylist() {
        // The field is static, so it outlives each service instance but not the process. After a
        // restart it is null until a successful load.
        return currentPlaylist;
    }

    /**
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * @return the last status stored in preferences.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if ((preferences != null) && (preferences.contains(PREFS_KEY_STATUS))) {
            // valueOf throws IllegalArgumentException when the stored name matches no constant, so
            // renaming a PlaylistStatus constant breaks reading values stored earlier.
            status = PlaylistStatus.valueOf(preferences.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * @return true if the playlist is being expanded right now, as indicated by the stored status.
     * Note that this is an approximate information.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // The stored status survives process death. If the process is killed mid-operation, it
        // stays at the last value written, for example EXPANDING.
        return (getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * @return true if the playlist is being loaded or expanded right now, as indicated by the stored status.
     * Note that this is an approximate information.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * @return true if the playlist is being saved or expanded right now, as indicated by the stored status.
     * Note that this is an approximate information.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Constructor.
     */
    public Audio75256_PlaylistManager() {
        // This name is used for the worker thread that runs onHandleIntent.
        super(Audio75256_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * Cancel all pending operations in the playlist.
     */
    @Override
    public void onDestroy() {

        // Unless the service is currently saving the file, cancel the running file operation.
        if (status != PlaylistStatus.SAVING) {

            if ((playlistFile != null) && (playlistFile.isLoading() || playlistFile.isSaving())) {
                // Setting the state directly marks the running or pending load or save as
                // cancelled. loadPlaylist checks this through isCancelled().
                playlistFile.state = PlaylistFileState.CANCELLED;
            }
        }

        // Cancel all remaining operations in the playlist.
        if ((expander != null) && (expander.isLoading() || expander.isExpanding())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called when the intent has been posted on this service queue.
     *
     * @param intent the intent holding the action to perform and its parameters
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Get the command from the intent
        if (intent != null) {

            final String action = intent.getAction();

            /*
             *  When loading a playlist:
             *
             *  - Loads the playlist from the file passed as the FILENAME intent extra.
             *
             *  - Calling this intent will update the static currentPlaylist variable.
             *
             *  - Parameters:
             *      - PlaylistManager.extra.FILENAME: The name of the playlist file to load.
             *      - PlaylistManager.extra.MAX_AGE_MILLISECS : Maximum age of a playlist, in milliseconds
             *        before it is considered stale. If zero or negative, this check is disabled and
             *        will have no effect on the result.
             *
             *  - Result:
             *      - PlaylistManager.broadcast.PLAYLIST_LOADED: playlist has been loaded. The parameter
             *      EXTRA_FILENAME contains the name of the playlist file.
             *      - PlaylistManager.broadcast.PLAYLIST_NOT_LOADED: playlist has not been loaded.
             *      Intent will contain following extra parameters:
             *          - The status of the service.
             *          - The playlist filename passed to the service.
             *      - PlaylistManager.broadcast.ERROR: an error occurred. Intent will contain following extra parameters:
             *            - The status originating the error
             *            - Filename originating the error if applicable.
             */
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                // Get the input filename.
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);

                // Load the maximum age for the descriptor file, in milliseconds (one day by default).
                final long maxFileAgeMilliSecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // Check if filename is null or empty
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // A null filename adds no filename extra to the error. An empty one is sent as
                    // "".
                    broadcastError(filename, null);
                } else {

                    // Load the playlist.
                    final Playlist playlist = loadPlaylist(filename, maxFileAgeMilliSecs);

                    // Notification
                    if (cancelled || ((playlistFile != null) && playlistFile.isCancelled())
                            || ((expander != null) && expander.isCancelled()))  {

                        // This overrides any status set by loadPlaylist. A playlist that did load
                        // is discarded, and currentPlaylist is left unchanged.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);

                    // If there is no error loading the playlist, broadcast a PLAYLIST_LOADED intent.
                    } else if (playlist != null) {

                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);


                            // Set the playlist as the current one.
                            currentPlaylist = playlist;

                            broadcast.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(broadcast);
                        }

                    // Else, broadcast a PLAYLIST_NOT_LOADED intent.
                    } else {

                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // When the file load failed or was cancelled without throwing, status is
                        // still LOADING here. When getPlaylist returned null, status is FRESH.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);

                        sendBroadcast(broadcast);
                    }
                }

            /*
             *  When expanding a playlist:
             *
             *  - Expands the current playlist with the track descriptors read from resources.
             *
             *  - Parameters:
             *      - PlaylistManager.extra.FILES_RES_ID: the id of the resource containing the array
             *        of file descriptors.
             *      - PlaylistManager.extra.TITLES_RES_ID: the id of the resource containing the
             *        array of file titles.
             *      - PlaylistManager.extra.DESCRIPTIONS_RES_ID: the id of the resource containing the
             *        array of file descriptions.
             *      - PlaylistManager.extra.TRACK_TYPES_RES_ID: the id of the resource containing the
             *        array of track types.
             *      - PlaylistManager.extra.FILENAME: the file in which to save the expanded playlist.
             *      - PlaylistManager.extra.SAVE_AFTER_EXPANDING: whether to save the expanded playlist.
             *
             *  - Result:
             *      - PlaylistManager.broadcast.PLAYLIST_EXPANDED: playlist has been expanded. Intent will contain following extra parameters:
             *          - The id of the expanded playlist.
             *      - PlaylistManager.broadcast.ERROR: an error occurred. Intent will contain following extra parameters:
             *          - The status originating the error
             *          - The playlist id originating the error,
             *            if applicable.
             */
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Get the source playlist, which should have been set by calling the load method before.
                Playlist sourcePlaylist = getCurrentPlaylist();

                // If playlist is available, expand it
                if (sourcePlaylist != null) {

                    Playlist playlist = null;

                    // Get the playlist ID, in case of error
                    final String playlistID = sourcePlaylist.getId();

                    // All four extras are required. A missing one leaves the id at 0, and
                    // getStringArray(0) throws Resources.NotFoundException, which is not caught
                    // here.
                    final int filesResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // True if the expanded playlist should be saved after expansion.
                    final boolean savePlaylistAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // If expanding has been cancelled...
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        playlist = null;
                        broadcastError(null, sourcePlaylist.getId());
                        // Reported once: the checks below are for a cancel during expansion.
                        return;

                    // Else resume.
                    } else {

                        final Resources resources = getResources();

                        if (resources != null) {

                            // Create an expander from the source playlist.
                            expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());

                            if (expander != null) {

                                // Create array for descriptors
                                final String[] files = resources.getStringArray(filesResourceID);
                                final String[] titles = resources.getStringArray(titlesResourceID);
                                final String[] descriptions = resources.getStringArray(descriptionsResourceID);
                                final String[] trackTypes = resources.getStringArray(trackTypesResourceID);

                                // Create the expanded track list
                                playlist = expander
                                        .withDescription(sourcePlaylist.getDescription())
                                        .withType(sourcePlaylist.getType())
                                        .withCreatedAt(sourcePlaylist.getCreatedAt())
                                        .withOwner(sourcePlaylist.getOwner())
                                        .expandTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // If operation has been cancelled...
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);

                    // Else notify that the playlist has been expanded.
                    } else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        // BROADCAST PLAYLIST_EXPANDED
                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Update playlist.
                            currentPlaylist = playlist;

                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

                            sendBroadcast(broadcast);
                        }

                        // Check if should save file after expanding.
                        if (savePlaylistAfterExpanding) {
                            // Saving overwrites the EXPANDED status with SAVED or ERROR_SAVING,
                            // and PLAYLIST_SAVED follows the PLAYLIST_EXPANDED broadcast.
                            savePlaylist(playlist, filename);
                        }

                    // Else, handle error case.
                    } else {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,  playlistID);
                    }

                // No playlist to expand.
                } else {
                    // Reached when no load has succeeded in this process. The error carries
                    // neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            /*
             *  Saves the current playlist to the given file.
             *
             *  - The current playlist must have been loaded by calling the load intent before
             *    calling this intent.
             *
             *  - Parameters:
             *      - PlaylistManager.extra.FILENAME: The name of the playlist file.
             *
             *  - Result:
             *      - PlaylistManager.broadcast.PLAYLIST_SAVED: playlist has been saved. Intent will contain following extra parameters:
             *          - Playlist filename
             *      - PlaylistManager.broadcast.ERROR: an error occurred. Intent will contain following extra parameters:
             *          - The status originating the error
             *          - Filename originating the error
             */
            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // This relies on a prior successful LOAD or EXPAND. With no current playlist, it
                // ends in ERROR_SAVING with the given filename.
                savePlaylist(currentPlaylist, filename);

            /*
             *  CANCEL intents are handled in onStartCommand; nothing is left to do here.
             */
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Loads the playlist from the playlist file.
     *
     * Important:
     * the playlist is not returned if the playlist file is more than maxFileAgeMilliSecs old.
     *
     * @param maxFileAgeMilliSecs maximum age in milliseconds for the descriptor file; zero or negative disables the check.
     * @return a Playlist instance if successful, or null if playlist was not be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxFileAgeMilliSecs) {

        Playlist playlist = null;

        // Create a playlist file instance.
        playlistFile = new PlaylistFile();

        if (playlistFile != null) {

            try {

                // The time is taken before loading, so the time spent reading the file does not
                // count toward its age.
                final long timeStampMilliSecs = System.currentTimeMillis();

                // Load descriptor file.
                playlistFile.load(this, filename);

                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {

                    playlist = null;

                } else {

                    // Check whether descriptor file is still valid, that is
                    // less than maxFileAgeMilliSecs old.
                    final long fileAgeMilliSecs = timeStampMilliSecs - playlistFile.timestamp;

                    // A negative age, meaning a file timestamp later than now, is treated as stale
                    // as well. For example, with the one-day default, a file written 90000000 ms
                    // ago gives an age above 86400000 and is rejected as STALE.
                    if ((maxFileAgeMilliSecs > 0)
                        && ((fileAgeMilliSecs < 0) || (fileAgeMilliSecs > maxFileAgeMilliSecs))) {

                        setStatus(PlaylistStatus.STALE);
                        playlist = null;

                    } else {

                        // FRESH is set even if getPlaylist returns null. The caller then
                        // broadcasts PLAYLIST_NOT_LOADED with status FRESH.
                        playlist = playlistFile.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {

                setStatus(PlaylistStatus.NOT_FOUND);
                playlist = null;

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                playlist = null;
            }
        }

        return playlist;
    }

    /**
     * Saves the playlist to the file whose name is given in parameters.
     * @param filename name of the file in which to save the playlist.
     * @param playlist the playlist to save.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // Check if playlist is not null.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {

            // Set again because expand also calls this method. While the status is SAVING,
            // onDestroy leaves the file write running.
            setStatus(PlaylistStatus.SAVING);

            // Open the playlist file
            playlistFile = new PlaylistFile(playlist);

            if (playlistFile == null) {
                return;
            }

            try {

                // Save the file to the given filename.
                playlistFile.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                final Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);

                // This return is the only success exit. A null playlist, a null or empty filename,
                // and an IOException all fall through to the error broadcast below.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set and store the status followed by this service.
     *
     * @param newStatus status to set
     */
    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;

        final SharedPreferences preferences = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);

        if (preferences != null) {

            final SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {

                editor.putString(PREFS_KEY_STATUS, newStatus.name());

                // commit() writes synchronously on the worker thread. Every path sets the status
                // before it broadcasts, so a receiver calling getStoredStatus sees the new value.
                editor.commit();
            }
        }
    }

    /**
     *
     * Broadcasts an error message with the playlist or status that generated this error.
     *
     * @param filename the playlist file name that generated this error
     * @param playlistID the playlist ID that generated this error
     */
    private void broadcastError(String filename, String playlistID) {

        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers can turn this name back into a status with PlaylistStatus.valueOf.
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistID != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }

        sendBroadcast(broadcast);
    }

    /**
     * A CANCEL is handled here rather than in onHandleIntent because intents there run one at a
     * time. A queued CANCEL would only be seen after the operation it was meant to stop had
     * finished.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();

            // In case of ACTION_CANCEL, stop processing.
            if (ACTION_CANCEL.equals(action)) {

                // onStartCommand runs on the main thread while onHandleIntent runs on the worker
                // thread, which is why this flag and the fields it touches are volatile. Nothing
                // in this class clears the flag, so every later load or expand handled by this
                // instance reports cancellation.
                cancelled = true;

                // Cancel current load or save operations.
                if (playlistFile != null) {
                    playlistFile.state = PlaylistFileState.CANCELLED;
                }

                // Cancel current expansion operations.
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf() without a start id stops the service even when other intents are
                // queued. Once onDestroy quits the worker looper, those queued intents are never
                // handled.
                stopSelf();
                // The CANCEL intent is still passed to the superclass, so it is queued like any
                // other. When it reaches onHandleIntent, that branch does nothing.
                return super.onStartCommand(intent, flags, startId);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
