/*
 * Performs playlist work on a background thread. LOAD reads a saved playlist and keeps it only
 * when its age is within a limit, EXPAND derives a new playlist from the current one and four
 * string-array resources, and SAVE writes the current playlist to a file. The result is held in a
 * static field that survives the service instance. Each status change goes to a private
 * SharedPreferences file that readStatus exposes to other components, and each outcome is
 * broadcast. CANCEL is handled on the main thread in onStartCommand and reaches the running job
 * through volatile fields. EXPAND and SAVE end in an error unless LOAD or setCurrentPlaylist
 * supplied a playlist.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Queued intents run one at a time on the IntentService worker thread, so jobs within an instance
 * never overlap. onStartCommand and onDestroy run on the main thread while a job may still be
 * running.
 */
public class Audio75249_PlaylistManager extends IntentService {

    //============================================================================================
    // Static members
    //============================================================================================

    private static Playlist currentPlaylist;

    //============================================================================================
    // Members
    //============================================================================================

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written by the job on the worker thread and read or cancelled from the main thread, hence
     * volatile. The status field above works the same way and guides onDestroy.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * A new instance is created for each load or save, so a cancel marks only the most recent one.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Set by CANCEL and never reset, so later LOAD or EXPAND jobs in this instance take their
     * cancelled branch when they reach the check.
     */
    private volatile boolean cancelled;

    //============================================================================================

    public Audio75249_PlaylistManager() {
        // Becomes the name of the worker thread IntentService starts.
        super("Audio75249_PlaylistManager");
    }

    //============================================================================================

    static Playlist getCurrentPlaylist() {return currentPlaylist;}

    //============================================================================================

    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        // UNKNOWN is returned when the preferences are unavailable or nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                "renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager",
                Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                // Expects the name of a PlaylistStatus constant as written by setStatus; any other
                // text makes valueOf throw IllegalArgumentException. The file name and key must
                // match those in setStatus.
                status = PlaylistStatus.valueOf(
                        sharedPreferences.getString("STATUS",
                                PlaylistStatus.UNKNOWN.name())
                );
            }
        }

        return status;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // A single read keeps both comparisons on the same value even if the service writes a new
        // status in between.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Installs the playlist that EXPAND and SAVE will use without a LOAD; being static, it is
     * shared by all instances.
     */
    static void setCurrentPlaylist(final Playlist playlist) {currentPlaylist = playlist;}

    //============================================================================================

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before queuing, so CANCEL reaches a job already running on the
        // worker thread instead of waiting its turn.
        if (intent != null) {
            final String action = intent.getAction();
            if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // The flag is checked by LOAD and EXPAND, the file state by loadPlaylist through
                // isCancelled, and the expander state after expansion.
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state = PlaylistFileState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Asks the service to stop; onDestroy then cancels any load or expansion still
                // running.
                stopSelf();
            }
        }

        // The superclass queues every intent for onHandleIntent, CANCEL included, whose branch
        // there does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The action string selects the job; an intent with an unknown or null action is
            // ignored.
            final String action = intent.getAction();
            if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // ACTION_LOAD

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME");
                // The default 24 × 60 × 60 × 1000 is 86,400,000 ms and fits in an int. Zero or a
                // negative value turns the age check off in loadPlaylist.
                final long maxAgeMilliseconds = intent.getLongExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        24 * 60 * 60 * 1000 /* 1 day */);

                // No file is touched; broadcastError leaves out a null filename but puts an empty
                // one.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Null when the file is missing, stale or unreadable, with the status set to
                    // match inside loadPlaylist.
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

                    // A cancel can show up in the flag, the file state or an expander from an
                    // earlier EXPAND, so all three are tested once the load returns. A cancelled
                    // load drops even a fresh playlist.
                    boolean loadingCancelled = cancelled ||
                            (playlistFile != null && playlistFile.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled());

                    if (loadingCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                        "renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set before sendBroadcast, so receivers reading
                                // getCurrentPlaylist get the loaded playlist.
                                currentPlaylist = playlist;

                                broadcastIntent.putExtra(
                                        "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                                        filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // The STATUS extra separates NOT_FOUND, STALE and ERROR_LOADING; a
                            // load that fails without throwing leaves LOADING. currentPlaylist
                            // stays as it was.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(
                                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS",
                                    status.name());
                            broadcastIntent.putExtra(
                                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }


            } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                // ACTION_EXPAND

                setStatus(PlaylistStatus.EXPANDING);

                // Read once, so the job keeps working on the same object if setCurrentPlaylist
                // runs meanwhile.
                final Playlist originalPlaylist = currentPlaylist;
                final Playlist expandedPlaylist;

                // Declared here so the error broadcasts after expansion can include the playlist
                // id.
                String playlistId = null;

                // No playlist to expand gives ERROR_EXPANDING and an ERROR broadcast with no
                // filename or id.
                if (originalPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = originalPlaylist.getId();

                    // Ids of four string-array resources. A missing extra yields 0, which is not a
                    // valid resource id for getStringArray.
                    final int filesIds = intent.getIntExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesIds = intent.getIntExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsIds = intent.getIntExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesIds = intent.getIntExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME");
                    // A null filename is not the empty string, so with the flag set a save is
                    // tried and ends in ERROR_SAVING after the EXPANDED broadcast. An empty
                    // filename skips saving.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(
                                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false);

                    // Handles a cancel that came in before expansion began.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());

                        expandedPlaylist = null;
                        // Reported once: the checks below are for a cancel during expansion.
                        return;
                    } else if (originalPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before expanding, so CANCEL or onDestroy on the
                            // main thread can cancel it midway.
                            playlistExpander = new PlaylistExpander(originalPlaylist.getId(),
                                    originalPlaylist.getTitle());
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesIds);
                                final String[] titles = resources.getStringArray(titlesIds);
                                final String[] descriptions =
                                        resources.getStringArray(descriptionsIds);
                                final String[] trackTypes = resources.getStringArray(trackTypesIds);

                                // Gives the expander the original's description, type, creation
                                // time, owner and tracks under the same id and title, feeds the
                                // four arrays to expandTracks, and build() yields the new
                                // playlist.
                                expandedPlaylist = playlistExpander
                                        .withDescription(originalPlaylist.getDescription())
                                        .withType(originalPlaylist.getType())
                                        .withCreatedAt(originalPlaylist.getCreatedAt())
                                        .withOwner(originalPlaylist.getOwner())
                                        .withTracks(originalPlaylist.getTracks())
                                        .expandTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }

                    // Checked ahead of the result, so a cancel during expansion reports
                    // CANCELLED_EXPANDING even when build() returned a playlist, and the original
                    // stays current.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Replaced only on success and before sending, so receivers see the
                            // expanded playlist.
                            currentPlaylist = expandedPlaylist;

                            broadcastIntent.putExtra(
                                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // The save follows the EXPANDED broadcast and moves the status through
                        // SAVING to SAVED or ERROR_SAVING, each broadcast separately.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Reached when build() gave null or resources were unavailable; the
                        // original playlist stays current.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // ACTION_SAVE

                setStatus(PlaylistStatus.SAVING);

                // A null currentPlaylist or a null or empty filename makes savePlaylist broadcast
                // ERROR with ERROR_SAVING.
                final String filename = intent.getStringExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // ACTION_CANCEL is handled in onStartCommand
            }
        }
    }

    @Override
    public void onDestroy() {
        // A save under way is spared while the status is SAVING. Otherwise a running load or save
        // is marked CANCELLED.
        if(status != PlaylistStatus.SAVING) {
            if(playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
                playlistFile.state = PlaylistFileState.CANCELLED;
            }
        }


        // A running expansion is cancelled, so the worker reports CANCELLED_EXPANDING rather than
        // storing a result.
        if(playlistExpander != null && (playlistExpander.isExpanding() ||
                playlistExpander.isLoading())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    //============================================================================================

    private Playlist loadPlaylist(final String filename, final long maxAgeInMilliseconds) {
        Playlist playlist = null;

        // A fresh PlaylistFile per load, held in the field so CANCEL can mark it during load.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before load, so age counts from the start of loading.
                final long now = System.currentTimeMillis();

                playlistFile.load(this, filename);

                // On cancel or failure this returns null with the status left at LOADING, and the
                // caller decides which it was.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // Example: now 100,000,000 and timestamp 20,000,000 give an age of 80,000,000
                    // ms, within the one-day default of 86,400,000, so the playlist is FRESH. A
                    // negative age, from a timestamp ahead of the clock, counts as STALE.
                    final long ageInMilliseconds = now - playlistFile.timestamp;

                    // A limit of zero or less accepts any timestamp, even one ahead of the clock.
                    if (maxAgeInMilliseconds <= 0 || (ageInMilliseconds >= 0 &&
                            ageInMilliseconds <= maxAgeInMilliseconds)) {
                        // Only the fresh branch turns the file into a Playlist; STALE leaves the
                        // result null.
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnf) {
                // Caught before its superclass IOException, so a missing file reports NOT_FOUND
                // instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Non-null only when the FRESH branch ran.
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename skips to ERROR_SAVING and an ERROR
        // broadcast, with the filename included only when non-null.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Already set by ACTION_SAVE, but EXPAND calls this method directly and needs it set
            // here.
            setStatus(PlaylistStatus.SAVING);

            // Replaces the field, so CANCEL and onDestroy act on this save rather than on an
            // earlier load.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);

                // Reached only when save returned without an exception.
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        "renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                        filename);
                sendBroadcast(broadcastIntent);

                // Keeps a successful save from running into the error reporting below.
                return;
            } catch (IOException e) {
                // The exception falls through to ERROR_SAVING below.
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Builds a single ERROR broadcast from the current status, so callers must set the failure
     * status before calling.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                "renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(
                "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS",
                status.name());

        // A null filename or id is left out, so only applicable extras are sent.
        if (filename != null) {
            broadcastIntent.putExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                    filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * Sets the in-memory field read by broadcasts and onDestroy, then persists it under the same
     * file name and STATUS key that readStatus uses.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        final SharedPreferences sharedPreferences = getSharedPreferences(
                "renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager",
                Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so readStatus sees the new value as soon as this
                // returns.
                editor.commit();
            }
        }
    }
}
