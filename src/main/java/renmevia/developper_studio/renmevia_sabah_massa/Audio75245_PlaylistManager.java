/*
 * Handles playlist requests in the background: an IntentService thread takes queued intents one by
 * one and branches on the action string for load, expand, save or cancel. A load goes through
 * PlaylistFile and is accepted only when its timestamp falls within a maximum age. An expand feeds
 * the current playlist and four string-array resources into PlaylistExpander, and may then save
 * the result. The static currentPlaylist carries a loaded or expanded playlist to later requests,
 * and outcomes are reported by broadcasts. Status is kept in a volatile field and mirrored to
 * private SharedPreferences for the static getters, while a cancel sets flags from the main thread
 * that the worker checks once loading or expansion returns.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

import static renmevia.developper_studio.renmevia_sabah_massa.PlaylistStatus.*;

/**
 * This class is the background IntentService that handles loading, expanding
 * and saving playlists in the background.
 *
 * @see IntentService
 */
public class Audio75245_PlaylistManager extends IntentService {
    /**
     * The current playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * The file loader.
     */
    private volatile PlaylistFile playlistLoader;

    /**
     * The playlist expander.
     */
    private volatile PlaylistExpander playlistExpander;

    /**
     * Was cancelled?
     */
    private volatile boolean cancelled;

    /**
     * The playlist manager status.
     */
    private volatile PlaylistStatus status = UNKNOWN;


    /**
     * Constructor.
     */
    public Audio75245_PlaylistManager() {
        // This string becomes the name of the worker thread that processes queued intents.
        super("Audio75245_PlaylistManager");
    } // Audio75245_PlaylistManager

    /**
     * Get the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        // Lets other components reach the playlist without a service reference. It is null until a
        // LOAD or EXPAND succeeds or setCurrentPlaylist supplies one.
        return currentPlaylist;
    } // getCurrentPlaylist

    /**
     * Load a playlist.
     */
    private Playlist loadPlaylist(String pFilename, long pMaxAgeMillisecs) {
        // Remains null unless loading finishes uncancelled and without failure and the file is
        // young enough. The status written below says which case led to a null result.
        Playlist playlist = null;

        // load the playlist
        playlistLoader = new PlaylistFile();
        if(playlistLoader != null) {
            try {
                // The reference time for the age is taken when the load begins.
                long loadTimeMillisecs = System.currentTimeMillis();

                // The loader is stored in a field so the main thread can flag it cancelled during
                // this blocking call.
                playlistLoader.load(this,pFilename);
                // A cancelled or failed load writes no status here, so the status remains LOADING
                // as set by onHandleIntent.
                if((!playlistLoader.isCancelled())&&(!playlistLoader.hasFailed())) {
                    // For example, a start time of 5,000,000 ms and a loader timestamp of
                    // 4,200,000 ms give an age of 800,000 ms.
                    long playlistAgeMillisecs =
                            loadTimeMillisecs - playlistLoader.timestamp;

                    // A maximum of zero or less accepts the file at any age. Otherwise the age
                    // must be between 0 and the maximum inclusive, so a timestamp later than the
                    // start time makes the file stale. With a maximum of 3,600,000 ms, an age of
                    // 800,000 ms is fresh and an age of 3,600,001 ms is stale.
                    if ((pMaxAgeMillisecs <= 0)
                            || ((playlistAgeMillisecs >= 0)
                            &&(playlistAgeMillisecs <= pMaxAgeMillisecs))
                            ) {
                        // The playlist object is built only for an accepted file, so STALE always
                        // returns null.
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(FRESH);
                    } else {
                        setStatus(STALE);
                    } // if
                } // if
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException catch because FileNotFoundException
                // extends IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Any other read error is printed and mapped to ERROR_LOADING.
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            } // try
        } // if

        return playlist;
    } // loadPlaylist

    /**
     * Read the status from the shared preferences.
     */
    static PlaylistStatus getStatus(ContextWrapper pContext) {
        // UNKNOWN is the result when STATUS has not been written yet. Only the stored value is
        // read, so no running service is needed.
        PlaylistStatus status = UNKNOWN;

        // The name must match the one used in setStatus.
        final SharedPreferences settings = pContext.
                getSharedPreferences(
                        "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager",
                        MODE_PRIVATE
                );
        if((settings != null)&&(settings.contains("STATUS"))){
            // valueOf reverses the name() written by setStatus. A stored name that no longer
            // matches any constant makes valueOf throw IllegalArgumentException.
            status =
                    PlaylistStatus.valueOf(
                            settings.getString(
                                    "STATUS",
                                    PlaylistStatus.UNKNOWN.name()
                            )
                    );
        } // if

        return status;
    } // getStatus

    /**
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist pPlaylist) {
        // A caller can set the playlist that the next EXPAND or SAVE intent works on.
        currentPlaylist=pPlaylist;
    } // setCurrentPlaylist

    /**
     * Saves a playlist.
     */
    private void savePlaylist(Playlist pPlaylist, String pFilename) {
        // Without a playlist, or with a null or empty filename, nothing is written, and the method
        // ends in ERROR_SAVING with an error broadcast.
        if((pPlaylist != null)
                && (pFilename != null)
                && (!"".equals(pFilename))
                ) {
            // Writing SAVING first tells onDestroy to let this save finish rather than flag the
            // loader.
            setStatus(SAVING);
            // Replacing the loader field lets a CANCEL from onStartCommand reach the save in
            // progress.
            playlistLoader = new PlaylistFile(pPlaylist);
            if(playlistLoader != null) {
                try {
                    // When the write succeeds, the early return skips the error path at the end of
                    // the method.
                    playlistLoader.save(this,pFilename);
                    setStatus(SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction(
                            "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    );
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                            pFilename
                    );
                    sendBroadcast(broadcast);
                    return;
                } catch (IOException e) {
                    // A write failure is printed and falls through to the error path below.
                    e.printStackTrace();
                } // try
            } // if
        } // if

        // Reached for invalid arguments or for an IOException during the write.
        setStatus(ERROR_SAVING);
        broadcastError(pFilename,null);
    } // savePlaylist

    /**
     * Sets the status.
     */
    private void setStatus(PlaylistStatus pStatus) {
        // The field serves onDestroy and broadcastError within this instance. The stored STATUS
        // value serves the static getters.
        status=pStatus;

        final SharedPreferences settings = this.
                getSharedPreferences(
                        "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager",
                        MODE_PRIVATE);
        if(settings != null) {
            final SharedPreferences.Editor settingsEdit = settings.edit();
            if(settingsEdit != null) {
                settingsEdit.putString("STATUS",pStatus.name());
                // commit blocks until the value is written, so it is stored before the worker
                // moves on.
                settingsEdit.commit();
            } // if
        } // if
    } // setStatus

    /**
     * Broadcast an error.
     */
    private void broadcastError(String pFilename, String pPlaylistId) {
        // Always includes the current status name. The filename and playlist id are included only
        // when present.
        Intent broadcast = new Intent();
        broadcast.setAction(
                "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.ERROR"
        );
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(
                "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS",
                status.name()
        );
        if(pFilename != null) {
            broadcast.putExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                    pFilename
            );
        } // if
        if(pPlaylistId != null) {
            broadcast.putExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.PLAYLIST_ID",
                    pPlaylistId
            );
        } // if
        sendBroadcast(broadcast);
    } // broadcastError

    /**
     * Is the playlist being expanding.
     */
    static boolean isExpanding(ContextWrapper pContext) {
        // Based only on the stored status, so it works whether or not the service is alive.
        return getStatus(pContext) == EXPANDING;
    } // isExpanding

    /**
     * Is the playlist being loading or expanding?
     */
    static boolean isLoadingOrExpanding(ContextWrapper pContext) {
        // True after LOADING or EXPANDING was the last status written.
        PlaylistStatus status = getStatus(pContext);
        return (status == LOADING)||(status == EXPANDING);
    } // isLoadingOrExpanding

    /**
     * Is the playlist being saving or expanding?
     */
    static boolean isSavingOrExpanding(ContextWrapper pContext) {
        // True after SAVING or EXPANDING was the last status written.
        PlaylistStatus status = getStatus(pContext);
        return (status == SAVING)||(status == EXPANDING);
    } // isSavingOrExpanding

    @Override
    public void onCreate() {
        super.onCreate();
    } // onCreate

    /**
     * onDestroy runs on the main thread and may overlap work on the worker thread. It only sets
     * flags, which the worker checks once its blocking call returns.
     */
    @Override
    public void onDestroy() {
        // only cancel when not saving
        if((status != SAVING)&&(playlistLoader != null)) {
            // cancel any load or save
            if(playlistLoader.isLoading() || playlistLoader.isSaving()) {
                // A loader that is no longer loading or saving is left alone.
                playlistLoader.state = PlaylistFileState.CANCELLED;
            } // if
        } // if

        // cancel any expanding
        if((playlistExpander != null)
                && (playlistExpander.isLoading() || playlistExpander.isExpanding())) {
            // Covers an expander fetching a playlist file as well as one mid-expansion.
            playlistExpander.cancel();
        } // if

        super.onDestroy();
    } // onDestroy

    /**
     * A single worker thread takes the intents in order, so the LOAD, EXPAND and SAVE branches
     * never run at the same time in one instance.
     */
    @Override
    protected void onHandleIntent(Intent pIntent) {
        if(pIntent != null) {
            String action = pIntent.getAction();
            if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.action.LOAD".equals(action)) {
                // load the playlist from file
                setStatus(LOADING);

                String filename = pIntent.getStringExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME"
                );
                // Without the extra, the max age is one day. Zero or less disables
                // the age check.
                long maxAgeMillis = pIntent.getLongExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS
                );

                // An absent or empty filename ends the request with ERROR_LOADING and no file
                // access.
                if((filename != null)&&(!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(
                            filename,
                            maxAgeMillis
                    );
                    // Cancellation takes priority over a loaded playlist. Since && binds tighter
                    // than ||, any one of three conditions is enough: the cancelled flag, a loader
                    // that reports cancelled, or an expander that reports cancelled.
                    if(cancelled
                            || (playlistLoader != null)
                            && playlistLoader.isCancelled()
                            || (playlistExpander != null)
                            && playlistExpander.isCancelled()
                            ) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename,null);
                    } else if(playlist != null) {
                        // pass the playlist back
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(
                                    "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_LOADED"
                            );
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is updated before the broadcast goes out, so
                            // receivers reading getCurrentPlaylist find the new playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(
                                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                                    filename
                            );
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // Reached when the load was not cancelled but returned null. The attached
                        // status is what loadPlaylist recorded, for example STALE or NOT_FOUND.
                        Intent broadcast = new Intent();
                        broadcast.setAction(
                                "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                        );
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(
                                "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS",
                                status.name()
                        );
                        broadcast.putExtra(
                                "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                                filename
                        );
                        sendBroadcast(broadcast);
                    }// if
                }  else {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename,null);
                } // if
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.action.EXPAND".equals(action)) {
                // expand the current playlist
                setStatus(EXPANDING);

                // A single read of the static playlist. When none exists, the request fails with
                // ERROR_EXPANDING and an error broadcast without an id.
                Playlist loadedPlaylist = currentPlaylist;
                if(loadedPlaylist != null) {
                    String playlistId = loadedPlaylist.getId();

                    // Missing extras leave a resource id of 0, and every id must name a
                    // string-array resource.
                    int filesResId = pIntent.getIntExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID",
                            0
                    );
                    int titlesResId = pIntent.getIntExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID",
                            0
                    );
                    int descriptionsResId = pIntent.getIntExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0
                    );
                    int trackTypesResId = pIntent.getIntExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0
                    );
                    String filename = pIntent.getStringExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME"
                    );
                    // Saving after expansion is read only for a filename other than the empty
                    // string. A null filename still enters this branch, and the later save then
                    // fails with ERROR_SAVING.
                    boolean saveAfterExpanding = false;
                    if(!"".equals(filename)) {
                        saveAfterExpanding = pIntent.getBooleanExtra(
                                "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false
                        );
                    } // if

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before expansion started is reported here and the
                    // request returns at once.
                    if(cancelled){
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null,loadedPlaylist.getId());
                        // Reported once: the checks below are for a cancel during expansion.
                        return;
                    } else if(loadedPlaylist != null) {
                        Resources resources=this.getResources();
                        if(resources != null) {
                            // Storing the new expander in the field lets onStartCommand or
                            // onDestroy cancel this expansion.
                            playlistExpander =
                                    new PlaylistExpander(
                                            loadedPlaylist.getId(),
                                            loadedPlaylist.getTitle()
                                    );

                        if (playlistExpander != null) {
                            // Each of the four arrays comes from the matching resource id in the
                            // intent.
                            String[] filenames =
                                    resources.getStringArray(filesResId);
                            String[] titles =
                                    resources.getStringArray(titlesResId);
                            String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                            String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);

                            // Copies description, type, creation time and owner from the loaded
                            // playlist and adds tracks from the four string arrays.
                            expandedPlaylist =
                                    playlistExpander
                                            .withDescription(loadedPlaylist.getDescription())
                                            .withType(loadedPlaylist.getType())
                                            .withCreatedAt(loadedPlaylist.getCreatedAt())
                                            .withOwner(loadedPlaylist.getOwner())
                                            .expandTracks(
                                                    filenames,
                                                    titles,
                                                    descriptions,
                                                    trackTypes
                                            )
                                            .build();
                        } // if
                        } // if
                    } // if

                    // If the expander was cancelled, any built playlist is discarded and
                    // currentPlaylist keeps the loaded one.
                    if ((playlistExpander != null)
                            && (playlistExpander.isCancelled())) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null,playlistId);
                    } else if(expandedPlaylist != null) {
                        setStatus(EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(
                                    "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                            );
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one, so a following SAVE
                            // intent writes it.
                            currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(
                                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId()
                            );
                            sendBroadcast(broadcast);
                        } // if

                        // The save follows the PLAYLIST_EXPANDED broadcast, so receivers see the
                        // expansion first, and the status then moves on through SAVING to SAVED or
                        // ERROR_SAVING.
                        if(saveAfterExpanding) {
                            savePlaylist(
                                    expandedPlaylist,
                                    filename
                            );
                        } // if
                    } else {
                        // Covers a null result from build and a null Resources object.
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null,playlistId);
                    } // if
                } else {
                    setStatus( ERROR_EXPANDING);
                    broadcastError(null,null);
                } // if
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.action.SAVE".equals(action)) {
                // save the current playlist
                setStatus(SAVING);

                // Writes the current playlist. A missing playlist or filename ends in ERROR_SAVING
                // inside savePlaylist.
                String filename = pIntent.getStringExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME"
                );
                savePlaylist(currentPlaylist,filename);
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            } // if
        } // if
    } // onHandleIntent

    @Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
        // Called on the main thread for every start request before the intent is queued, so a
        // CANCEL acts while an earlier intent is still being handled.
        if(pIntent != null) {
            String action = pIntent.getAction();
            if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag is never cleared in this instance, so LOAD and EXPAND intents already
                // queued after the cancel also end as cancelled.
                cancelled = true;
                // cancel any load or save
                if(playlistLoader != null) {
                    // The loader is flagged in any state, a save included, unlike the check in
                    // onDestroy.
                    playlistLoader.state = PlaylistFileState.CANCELLED;
                } // if
                if(playlistExpander != null) {
                    playlistExpander.cancel();
                } // if
                // stopSelf with no id stops the service even if other start requests are pending,
                // which triggers onDestroy.
                stopSelf();
            } // if
        } // if

        // The superclass still queues this CANCEL intent for onHandleIntent, whose CANCEL branch
        // does nothing.
        return super.onStartCommand(pIntent,pFlags,pStartId);
    } // onStartCommand
} // class Audio75245_PlaylistManager
