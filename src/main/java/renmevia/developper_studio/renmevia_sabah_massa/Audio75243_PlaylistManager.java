/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time, and picks
 * load, expand, save or cancel by the intent's action string. Load reads a file through
 * PlaylistFile and keeps the playlist only if its timestamp is within a maximum age. Expand builds
 * a new playlist from the current one plus four string-array resources through PlaylistExpander,
 * and can save the result afterwards. The static currentPlaylist passes results from a load or
 * expand to later expand or save requests, and each outcome is sent as a broadcast. Every status
 * change is stored in private SharedPreferences for the static query methods, and a CANCEL intent
 * sets flags in onStartCommand that the worker thread checks after loading and after expanding.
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
public class Audio75243_PlaylistManager extends IntentService {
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
    public Audio75243_PlaylistManager() {
        // The name passed to the superclass names the worker thread that runs onHandleIntent.
        super("Audio75243_PlaylistManager");
    } // Audio75243_PlaylistManager

    /**
     * Get the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        // Static, so callers can reach the playlist without a reference to the service. It stays
        // null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    } // getCurrentPlaylist

    /**
     * Load a playlist.
     */
    private Playlist loadPlaylist(String pFilename, long pMaxAgeMillisecs) {
        // Stays null unless the load finishes without cancel or failure and passes the age check.
        // A null return therefore covers stale, missing, failed and cancelled files, and the
        // status set below tells them apart.
        Playlist playlist = null;

        // load the playlist
        playlistLoader = new PlaylistFile();
        if(playlistLoader != null) {
            try {
                // The age is measured from the moment the load starts, not from when it ends.
                long loadTimeMillisecs = System.currentTimeMillis();

                // The loader is held in a field so onStartCommand or onDestroy, on the main
                // thread, can mark it cancelled while this call runs.
                playlistLoader.load(this,pFilename);
                // On a cancelled or failed load neither FRESH nor STALE is set, so the stored
                // status stays as it was, LOADING when called from onHandleIntent.
                if((!playlistLoader.isCancelled())&&(!playlistLoader.hasFailed())) {
                    // Example: a load started at 1,000,000 ms with a loader timestamp of 900,000
                    // gives an age of 100,000 ms.
                    long playlistAgeMillisecs =
                            loadTimeMillisecs - playlistLoader.timestamp;

                    // A maximum age of zero or less accepts any age. Otherwise the age must lie in
                    // 0..max inclusive, and a negative age (a timestamp later than the load start)
                    // counts as stale. With the one-day default of 86,400,000 ms, an age of
                    // 86,400,000 is fresh and 86,400,001 is stale.
                    if ((pMaxAgeMillisecs <= 0)
                            || ((playlistAgeMillisecs >= 0)
                            &&(playlistAgeMillisecs <= pMaxAgeMillisecs))
                            ) {
                        // The playlist is built only when the file is accepted, so a stale file
                        // always yields null.
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(FRESH);
                    } else {
                        setStatus(STALE);
                    } // if
                } // if
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first;
                // in the other order the code would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Any other I/O error is logged and reported as ERROR_LOADING.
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
        // Works without a running service because it reads only the stored value. It returns
        // UNKNOWN when the STATUS key has never been written.
        PlaylistStatus status = UNKNOWN;

        // The preferences name must match the one in setStatus. MODE_PRIVATE keeps the file private
        // to the app.
        final SharedPreferences settings = pContext.
                getSharedPreferences(
                        "renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager",
                        MODE_PRIVATE
                );
        if((settings != null)&&(settings.contains("STATUS"))){
            // valueOf turns the name stored by setStatus back into the constant. A stored name
            // that no longer matches any constant makes valueOf throw IllegalArgumentException.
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
        // Lets a caller supply the playlist that a later EXPAND or SAVE intent will use.
        currentPlaylist=pPlaylist;
    } // setCurrentPlaylist

    /**
     * Saves a playlist.
     */
    private void savePlaylist(Playlist pPlaylist, String pFilename) {
        // A null playlist, a null filename or an empty filename skips the write and goes straight
        // to ERROR_SAVING and an error broadcast.
        if((pPlaylist != null)
                && (pFilename != null)
                && (!"".equals(pFilename))
                ) {
            // SAVING is set before writing so that onDestroy, which checks this status, leaves the
            // save running instead of flagging it.
            setStatus(SAVING);
            // Replaces any loader from an earlier load, so a cancel from onStartCommand now
            // reaches this save.
            playlistLoader = new PlaylistFile(pPlaylist);
            if(playlistLoader != null) {
                try {
                    // After a successful write the method returns early, so the error path at the
                    // end runs only on bad arguments or an exception.
                    playlistLoader.save(this,pFilename);
                    setStatus(SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction(
                            "renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    );
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                            pFilename
                    );
                    sendBroadcast(broadcast);
                    return;
                } catch (IOException e) {
                    // The failure is logged and control falls through to ERROR_SAVING below.
                    e.printStackTrace();
                } // try
            } // if
        } // if

        setStatus(ERROR_SAVING);
        broadcastError(pFilename,null);
    } // savePlaylist

    /**
     * Sets the status.
     */
    private void setStatus(PlaylistStatus pStatus) {
        // The field is read by onDestroy and broadcastError in this instance. The stored copy
        // under STATUS is for the static getters.
        status=pStatus;

        final SharedPreferences settings = this.
                getSharedPreferences(
                        "renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager",
                        MODE_PRIVATE);
        if(settings != null) {
            final SharedPreferences.Editor settingsEdit = settings.edit();
            if(settingsEdit != null) {
                settingsEdit.putString("STATUS",pStatus.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the next step runs.
                settingsEdit.commit();
            } // if
        } // if
    } // setStatus

    /**
     * Broadcast an error.
     */
    private void broadcastError(String pFilename, String pPlaylistId) {
        // The current status name is always attached, so receivers can tell a cancel from an
        // error. The filename and playlist id are added only when non-null.
        Intent broadcast = new Intent();
        broadcast.setAction(
                "renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.ERROR"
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
        // Reads the stored status, so it reports the last value written even when the service is
        // not running.
        return getStatus(pContext) == EXPANDING;
    } // isExpanding

    /**
     * Is the playlist being loading or expanding?
     */
    static boolean isLoadingOrExpanding(ContextWrapper pContext) {
        // True while a LOAD or EXPAND request is in progress, judged only by the last stored
        // status.
        PlaylistStatus status = getStatus(pContext);
        return (status == LOADING)||(status == EXPANDING);
    } // isLoadingOrExpanding

    /**
     * Is the playlist being saving or expanding?
     */
    static boolean isSavingOrExpanding(ContextWrapper pContext) {
        // Same stored-status check as above, for SAVING or EXPANDING.
        PlaylistStatus status = getStatus(pContext);
        return (status == SAVING)||(status == EXPANDING);
    } // isSavingOrExpanding

    @Override
    public void onCreate() {
        super.onCreate();
    } // onCreate

    /**
     * Runs on the main thread while the worker may still be inside a load, save or expansion. It
     * only sets flags, and the worker checks them once its current step returns.
     */
    @Override
    public void onDestroy() {
        // only cancel when not saving
        if((status != SAVING)&&(playlistLoader != null)) {
            // cancel any load or save
            if(playlistLoader.isLoading() || playlistLoader.isSaving()) {
                // Only a loader that is still loading or saving is flagged; one that has finished
                // keeps its state.
                playlistLoader.state = PlaylistFileState.CANCELLED;
            } // if
        } // if

        // cancel any expanding
        if((playlistExpander != null)
                && (playlistExpander.isLoading() || playlistExpander.isExpanding())) {
            // Flags the expander so the EXPAND branch reports CANCELLED_EXPANDING after build
            // returns.
            playlistExpander.cancel();
        } // if

        super.onDestroy();
    } // onDestroy

    @Override
    protected void onHandleIntent(Intent pIntent) {
        // Intents are handled one by one on a single worker thread, so LOAD, EXPAND and SAVE never
        // overlap within one service instance.
        if(pIntent != null) {
            String action = pIntent.getAction();
            if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.action.LOAD".equals(action)) {
                // load the playlist from file
                setStatus(LOADING);

                String filename = pIntent.getStringExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME"
                );
                // Defaults to one day. A value of 0 or less accepts a playlist of any age.
                long maxAgeMillis = pIntent.getLongExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS
                );

                // A null or empty filename is rejected with ERROR_LOADING before any file is
                // touched.
                if((filename != null)&&(!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(
                            filename,
                            maxAgeMillis
                    );
                    // A cancel wins over a result, so even a loaded playlist is dropped. Because
                    // && binds tighter than ||, the test is: cancelled, or a non-null loader that
                    // is cancelled, or a non-null expander that is cancelled.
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
                                    "renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_LOADED"
                            );
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast is sent, so a receiver
                            // that calls getCurrentPlaylist sees the new playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(
                                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                                    filename
                            );
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // No playlist and no cancel. The status extra carries whatever
                        // loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING, so
                        // receivers can tell why.
                        Intent broadcast = new Intent();
                        broadcast.setAction(
                                "renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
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
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.action.EXPAND".equals(action)) {
                // expand the current playlist
                setStatus(EXPANDING);

                // The static playlist is read once into a local. Without a playlist, the request
                // ends with ERROR_EXPANDING and an error broadcast with no id.
                Playlist loadedPlaylist = currentPlaylist;
                if(loadedPlaylist != null) {
                    String playlistId = loadedPlaylist.getId();

                    // The four resource ids default to 0 when an extra is missing, and each must
                    // name a string-array resource.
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
                    // Saving after expansion is considered only when the filename is not the empty
                    // string. A null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = false;
                    if(!"".equals(filename)) {
                        saveAfterExpanding = pIntent.getBooleanExtra(
                                "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false
                        );
                    } // if

                    Playlist expandedPlaylist = null;

                    // A cancel that arrives before expansion starts ends the request here, so the
                    // cancel checks below cover only a cancel during expansion.
                    if(cancelled){
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null,loadedPlaylist.getId());
                        // Reported once: the checks below are for a cancel during expansion.
                        return;
                    } else if(loadedPlaylist != null) {
                        Resources resources=this.getResources();
                        if(resources != null) {
                            // The new expander replaces the field so that cancel calls from the
                            // main thread reach this expansion.
                            playlistExpander =
                                    new PlaylistExpander(
                                            loadedPlaylist.getId(),
                                            loadedPlaylist.getTitle()
                                    );

                        if (playlistExpander != null) {
                            // Each array is read from the resource id given in the intent.
                            String[] filenames =
                                    resources.getStringArray(filesResId);
                            String[] titles =
                                    resources.getStringArray(titlesResId);
                            String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                            String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);

                            // The expanded playlist keeps the description, type, creation time and
                            // owner of the loaded one and takes its tracks from the four string
                            // arrays.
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

                    // A cancelled expander wins even if build returned a playlist, in which case
                    // the result is dropped and currentPlaylist is left unchanged.
                    if ((playlistExpander != null)
                            && (playlistExpander.isCancelled())) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null,playlistId);
                    } else if(expandedPlaylist != null) {
                        setStatus(EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(
                                    "renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                            );
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing currentPlaylist lets a later SAVE intent, or the save
                            // below, write the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(
                                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId()
                            );
                            sendBroadcast(broadcast);
                        } // if

                        // The save runs after PLAYLIST_EXPANDED is sent, so receivers get that
                        // broadcast before PLAYLIST_SAVED or ERROR, and the status then moves
                        // through SAVING to SAVED or ERROR_SAVING.
                        if(saveAfterExpanding) {
                            savePlaylist(
                                    expandedPlaylist,
                                    filename
                            );
                        } // if
                    } else {
                        // Reached when build returned null or getResources gave null.
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null,playlistId);
                    } // if
                } else {
                    setStatus( ERROR_EXPANDING);
                    broadcastError(null,null);
                } // if
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.action.SAVE".equals(action)) {
                // save the current playlist
                setStatus(SAVING);

                // Saves whatever currentPlaylist holds. With no playlist or no filename,
                // savePlaylist reports ERROR_SAVING.
                String filename = pIntent.getStringExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME"
                );
                savePlaylist(currentPlaylist,filename);
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            } // if
        } // if
    } // onHandleIntent

    @Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
        // Runs on the main thread for each start request before the intent is queued, so a CANCEL
        // takes effect even while the worker is busy with an earlier intent.
        if(pIntent != null) {
            String action = pIntent.getAction();
            if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag stays set for the life of this service instance, so LOAD and EXPAND
                // intents queued behind the cancel are reported as cancelled.
                cancelled = true;
                // cancel any load or save
                if(playlistLoader != null) {
                    // Unlike onDestroy, this flags the loader whatever its state, including during
                    // a save.
                    playlistLoader.state = PlaylistFileState.CANCELLED;
                } // if
                if(playlistExpander != null) {
                    playlistExpander.cancel();
                } // if
                // Calling stopSelf without a start id asks the service to stop regardless of other
                // start requests, which leads to onDestroy.
                stopSelf();
            } // if
        } // if

        // The CANCEL intent is still handed to the superclass and queued for onHandleIntent, where
        // its branch does nothing.
        return super.onStartCommand(pIntent,pFlags,pStartId);
    } // onStartCommand
}
