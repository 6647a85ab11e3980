package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio75253_PlaylistManager extends IntentService {

	/**
	 * Action names carry this class's own segment, so only intents built for this manager match.
	 * CANCEL is acted on in onStartCommand; onHandleIntent lets it pass.
	 */
	private static final String ACTION_LOAD_PLAYLIST = "renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = "renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = "renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_ERROR = "renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Unlike the action and broadcast names, the extra keys carry no per-class segment.
	 */
	private static final String EXTRA_STATUS = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLIS = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Status lives in a preference file of its own, so readStatus works without an instance.
	 */
	private static final String STATUS_PREFERENCE_FILE_NAME = "renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager";
	private static final String STATUS_PREFERENCE_NAME = "STATUS";

	/**
	 * Static, so the loaded or expanded playlist outlives the service instance and a later EXPAND
	 * or SAVE intent can use what LOAD left here.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile boolean cancelled;

	/**
	 * Keeps the state of the Audio Playlist Manager
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile PlaylistFile store;

	private volatile PlaylistExpander expander;

	/**
	 * Returns the currently cached playlist.
	 *
	 * @return the currently loaded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Caches the loaded playlist in the memory,
	 * so that it can be fetched via {@link #getCurrentPlaylist()}.
	 *
	 * @param playlist the playlist to cache
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	/**
	 * Reads the status of the Audio Playlist Manager
	 * without needing an instance
	 *
	 * @param context the context to use to get the preferences file
	 *
	 * @return the status (UNKNOWN by default)
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {

		// With no stored key the result is UNKNOWN. A stored string naming no constant makes
		// valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences preferences = context.getSharedPreferences(STATUS_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		if ((preferences != null)) {

			if (preferences.contains(STATUS_PREFERENCE_NAME)) {
				status = PlaylistStatus
						.valueOf( preferences.getString(STATUS_PREFERENCE_NAME, PlaylistStatus.UNKNOWN.name()) );
			}

		}

		return status;

	}

	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {

		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));

	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {

		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));

	}


	public Audio75253_PlaylistManager() {

		super("Audio75253_PlaylistManager");

	}

	@Override
	public void onCreate() {

		super.onCreate();

	}

	@Override
	public void onDestroy() {

		// While status is SAVING the store is left as it is, so destroying the service does not
		// mark a save in progress as cancelled.
		if (status != PlaylistStatus.SAVING) {

			/* Just in case ... cancel the store if it is still loading or saving */
			if ((store != null) && (store.isLoading() || store.isSaving()))
				store.state = PlaylistFileState.CANCELLED;

		}

		/* Just in case ... cancel the playlist expander */
		if ((expander != null) && (expander.isLoading() || expander.isExpanding()))
			expander.cancel();

		super.onDestroy();

	}

	/**
	 * Runs on the worker thread, one intent at a time. Each branch sets the status before
	 * broadcasting, since the broadcasts carry it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_LOAD_PLAYLIST.equals(action)) {

				// Persisted first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default age limit is one day.
				final long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, DateUtils.DAY_IN_MILLIS);

				// A missing name gives an ERROR broadcast without a FILENAME extra; an empty one
				// is sent back as "".
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {

					/* Try to load the playlist from the cache */
					final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeInMillis);

					/* Stop if the task was cancelled either here or in onStartCommand() */
					if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {

						// A null result goes out as NOT_LOADED with the status loadPlaylist left:
						// STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the store was
						// invalid.
						if (loadedPlaylist != null) {

							/* Publish the result - fire a PLAYLIST_LOADED intent */
							if (loadedPlaylist != null) {

								Intent loadResult = new Intent();

								loadResult.setAction(BROADCAST_PLAYLIST_LOADED);
								loadResult.addCategory(Intent.CATEGORY_DEFAULT);

								// The cache is set before the broadcast, so a receiver calling
								// getCurrentPlaylist() gets this playlist.
								setCurrentPlaylist(loadedPlaylist);
								loadResult.putExtra(EXTRA_FILENAME, filename);

								sendBroadcast(loadResult);

							}

						} else {

							Intent loadResult = new Intent();

							loadResult.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							loadResult.addCategory(Intent.CATEGORY_DEFAULT);

							loadResult.putExtra(EXTRA_STATUS, status.name());
							loadResult.putExtra(EXTRA_FILENAME, filename);

							sendBroadcast(loadResult);

						}

					}

				}

			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {

				// EXPAND works on the cached playlist, so a LOAD or earlier EXPAND must have
				// filled it. Otherwise the outer else reports ERROR_EXPANDING with no IDs.
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = getCurrentPlaylist();

				if (playlist != null) {

					/* Get the playlist ID so it can be passed to the broadcast later if needed */
					final String playlistId = playlist.getId();

					/* Get the string array resource IDs */
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					// An ID left out of the intent stays 0, and getStringArray throws
					// Resources.NotFoundException for it. All four must be supplied.
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String savedPlaylistFileName = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty name is excluded here. A null name with the flag set still
					// reaches savePlaylist, which reports ERROR_SAVING after the EXPANDED
					// broadcast.
					final boolean saveExpandedPlaylist = (!"".equals(savedPlaylistFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) ;

					Playlist expandedPlaylist = null;

					/* Stop if the task was cancelled either here or in onStartCommand() */
					if (cancelled) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						// Reported once: the checks below are for a cancel during expansion.
						return;

					} else if (playlist != null) {

						/* Expand the playlist */
						final Resources resources = getResources();
						if (resources != null) {



							// Stored in the field before expanding so a CANCEL arriving in
							// onStartCommand can reach this expander.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {

								final String[] files = resources.getStringArray(filesResID);
								final String[] titles = resources.getStringArray(titlesResID);
								final String[] descriptions = resources.getStringArray(descriptionsResID);
								final String[] trackTypes = resources.getStringArray(trackTypesResID);

								// Existing description, type, tracks, creation time and owner are
								// copied in first; the tracks from the four arrays are added after them.
								expandedPlaylist =
										expander
												.withDescription(playlist.getDescription())
												.withType(playlist.getType())
												.withTracks(playlist.getTracks())
												.withCreatedAt(playlist.getCreatedAt())
												.withOwner(playlist.getOwner())
												.expandTracks(files, titles, descriptions, trackTypes)
												.build();

							}

						}

					}

					// Checked after build() returns, since a cancel may land while it runs; a
					// cancelled expander takes precedence over any result.
					if ((expander != null) && expander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					} else if (expandedPlaylist != null) {

						// The save runs after the EXPANDED broadcast, so status then moves on to
						// SAVING and SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						/* Publish the result - fire a PLAYLIST_EXPANDED intent */
						if (expandedPlaylist != null) {

							Intent expansionResult = new Intent();

							expansionResult.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expansionResult.addCategory(Intent.CATEGORY_DEFAULT);

							setCurrentPlaylist(expandedPlaylist);
							expansionResult.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

							sendBroadcast(expansionResult);

						}

						/* Save the expanded playlist if asked to do so */
						if (saveExpandedPlaylist)
							savePlaylist(expandedPlaylist, savedPlaylistFileName);

					} else {

						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);

					}

				} else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);

				}

			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {

				// Saves whatever playlist is cached. With none, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlistToSave = getCurrentPlaylist();
				final String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);

				/* Save the playlist */
				savePlaylist(playlistToSave, filenameToSave);

			} else if (ACTION_CANCEL.equals(action)) {

				/* This action is handled in onStartCommand() */

			}

		}

	}

	/**
	 * Loads the playlist (from a cached version if available)
	 * @param filename the file that contains the playlist
	 * @param maxAgeInMillis the maximum age in milliseconds before considering the cache is stale and needs to be refreshed
	 * @return the loaded playlist or null if it could not be loaded
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeInMillis) {

		// Returns null for a missing, stale, unreadable, invalid or cancelled store; the status
		// set here tells which.
		Playlist loadedPlaylist = null;

		/* Create a new store */
		this.store = new PlaylistFile();
		if (this.store != null) {

			try {

				// Taken before load() so time spent loading does not add to the age.
				final long loadStartTime = System.currentTimeMillis();

				/* Try to load the store from the cache */
				this.store.load(this, filename);

				/* Not cancelled or in an invalid status: load the playlist if it's fresh */
				if (!this.store.isCancelled() && !this.store.hasFailed()) {

					// Example: start 1,000,000,000 and timestamp 900,000,000 give age 100,000,000
					// > 86,400,000, so STALE. A timestamp after the start (negative age) is stale
					// too. maxAgeInMillis <= 0 skips the check.
					final long ageInMillis = (loadStartTime - this.store.timestamp);
					if ((maxAgeInMillis > 0) && ((ageInMillis < 0) || (ageInMillis > maxAgeInMillis))) {

						/* The store is found but stale */
						setStatus(PlaylistStatus.STALE);

					} else {

						/* Otherwise: read the playlist from the store */
						loadedPlaylist = this.store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

					}

				}

			} catch (FileNotFoundException ex) {

				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException ex) {

				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);

			}

		}

		return loadedPlaylist;

	}

	/**
	 * Saves the playlist to the disk
	 * @param playlistToSave the playlist to save
	 * @param filename the file name to use to save the playlist
	 */
	private void savePlaylist(final Playlist playlistToSave, final String filename) {

		if ((playlistToSave == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {

			// Set again because the expand path arrives here with status EXPANDED.
			setStatus(PlaylistStatus.SAVING);

			// Replaces the field so a CANCEL reaches the store doing this save.
			this.store = new PlaylistFile(playlistToSave);
			if (this.store != null) {

				try {

					this.store.save(this, filename);

					/* Confirm to user by setting the status to SAVED */
					setStatus(PlaylistStatus.SAVED);

					/* Broadcast to any interested receiver that the playlist was saved */
					Intent saveResult = new Intent();

					saveResult.setAction(BROADCAST_PLAYLIST_SAVED);
					saveResult.addCategory(Intent.CATEGORY_DEFAULT);

					saveResult.putExtra(EXTRA_FILENAME, filename);

					sendBroadcast(saveResult);

					// Skips the error tail; falling through means save() threw.
					return ;

				} catch (IOException ex) {

					ex.printStackTrace();

				}

			}

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

		}

	}

	/**
	 * Modifies the status of the Audio Playlist Manager
	 *
	 * @param newStatus the new status of the Audio Playlist Manager
	 */
	private void setStatus(PlaylistStatus newStatus) {

		// The field is set first because broadcastError reads it. commit() writes synchronously,
		// so readStatus elsewhere sees the value once this returns.
		this.status = newStatus;

		final SharedPreferences preferences = getSharedPreferences(STATUS_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {

			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(STATUS_PREFERENCE_NAME, newStatus.name());
				editor.commit();
			}

		}

	}

	/**
	 * Sends the current status field, so callers set the status first. A null filename or ID
	 * leaves that extra out.
	 */
	private void broadcastError(final String filename, final String playlistID) {

		Intent errorResult = new Intent();

		errorResult.setAction(BROADCAST_PLAYLIST_ERROR);
		errorResult.addCategory(Intent.CATEGORY_DEFAULT);

		errorResult.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			errorResult.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			errorResult.putExtra(EXTRA_PLAYLIST_ID, playlistID);

		sendBroadcast(errorResult);

	}

	/**
	 * Runs on the main thread before the intent is queued, so flags set here reach a task already
	 * running in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {

				/* Allow cancellation of the task */
				cancelled = true;

				/* Ask the store to stop */
				if (store != null)
					store.state = PlaylistFileState.CANCELLED;

				/* Ask the expander to stop loading and expanding */
				if (expander != null)
					expander.cancel();

				stopSelf();

			}

		}

		// CANCEL is still queued here; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);

	}

}
