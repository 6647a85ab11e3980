/*
 * Runs the Audio75249 playlist screen: a track list with play, pause, previous, next, shuffle and
 * repeat controls that drive a bound AudioService through startService intents. The playlist is
 * either built at once from bundled resource arrays or, when those arrays make it expandable,
 * loaded or expanded by Audio75249_PlaylistManager. onCreate wires the views and starts the
 * playlist. onStart binds the service and registers the three receivers, which write back into the
 * fields here, and onStop saves, unbinds and unregisters them. Shuffle and repeat modes live in
 * the shared AudioActivity preferences, and the list scroll position lives in the activity's own
 * preferences.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio75249 extends SherlockListActivity implements View.OnClickListener {
	// UI Elements
	private ImageView backgroundImage;
	/**
	 * Looked up lazily by setCurrentTimeText; stopLoadingIndicator acts only once this is
	 * non-null.
	 */
	TextView currentTimeView;
	/**
	 * playTrackAt and onStop reset this to null, and updateSeekBar treats null as the cue to
	 * reload the title from the service.
	 */
	private TextView trackTitleView;
	private TextView totalTimeView;
	/**
	 * Re-found on every updateSeekBar call and cleared in onStop, so the receivers check it for
	 * null before use.
	 */
	SeekBar seekBar;
	private ImageButton playButton, pauseButton;
	private View trackInfoView;
	// Data
	Playlist playlist;
	/**
	 * Holds the last title passed to setTrackTitle; it is saved as "StatusText" so a recreated
	 * screen shows the same title, and the receivers compare it with no_track.
	 */
	String statusText;
	/**
	 * Added to list positions to get playlist indices, and subtracted when scrolling to a playlist
	 * index.
	 */
	private int listOffset;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * True when Playlist.isExpandable says the track arrays need the manager; it gates saving in
	 * onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether the options menu keeps the refresh item; it follows playlistExpandable and
	 * survives recreation in the bundle.
	 */
	private boolean needRefresh;
	// Asynchronous tasks triggered by the activity
	volatile String lastBadHtml;
	boolean pendingStart;
	AudioCacheStore pendingTask;
	private android.os.AsyncTask loadTask;
	FetchTask infoTask;
	/**
	 * The item whose info dialog is being prepared. It is saved as "GettingTrackInfo" and cleared
	 * when results are shown or the asset lookup fails.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Restored from the bundle; onPrepareDialog fills dialog 2 and onSaveInstanceState saves its
	 * scroll offset only while this is set.
	 */
	boolean showingTrackInfo;
	// Properties
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Each of these flags gates both the context-menu entry and its handler; all start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	/**
	 * When set, refreshListAdapter may play track 0 once; onCreate clears it.
	 */
	boolean restorePositionPending;
	boolean startupPendingFlag = false;
	// Receivers and Services
	private Audio75249$AudioServiceReceiver audioServiceReceiver;
	private Audio75249$SetRingtoneReceiver setRingtoneReceiver;
	private Audio75249$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Null until the service connection supplies it, and reset in onDestroy, so each use checks it
	 * first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	// Misc.
	private Toast toast = null;
	private MenuItem refreshMenuItem;
	/**
	 * Records a refresh progress that was requested before the menu item existed.
	 * onCreateOptionsMenu starts it, and the value survives recreation.
	 */
	private boolean progressPending;
	/**
	 * List view state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private boolean retainingConfiguration;
	private static boolean startupPending = true;
	private static HomeAsUpResolver themeHelper = new HomeAsUpResolver();
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * Created with the activity on its main thread, so the runnables posted by showTrackMetadata
	 * and onPrepareDialog run there and may touch views.
	 */
	private final Handler handler = new Handler();
	/**
	 * The text of the track-info dialog: fillTrackInfo writes these fields, onPrepareDialog shows
	 * them and onSaveInstanceState keeps them.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private int displayRotation = -1;

	private ServiceConnection audioServiceConnection = new Audio75249$AudioServiceConnection(
			this);

	private ServiceConnection cacheServiceConnection = new Audio75249$CacheServiceConnection(
			this);

	LoadingIndicator loadingIndicator = new LoadingIndicator(
			new Audio75249$LoadingCallback(this));

	/**
	 * updateSeekBar posts this to run one second later while the service is playing.
	 */
	Runnable seekUpdater = new SeekUpdateRunnable(this);

	/**
	 * Builds the share text for one item. Example: title "T", artist "A", year "Y" and a public
	 * URL "u" give listening_to("T (A, Y) u"). Without a title it falls back to the URI, then to
	 * "", which is returned as it is.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if ((text != null) && (text.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					// Details form: with no artist, album "B" and year "Y" give "T (B, Y)". An
					// artist "A" alone gives "T (A)". With no artist, album or year the text is
					// just "T".
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				if (item.isLink()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		// An empty text is returned unwrapped, so callers can test length() == 0 and substitute
		// the app title.
		return "".equals(text) ? "" : getString(R.string.listening_to, text);
	}

	/**
	 * The type must be one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM,
	 * because getSoundTypeName throws for anything else. Every failure path shows a toast
	 * instead of starting SetRingtoneService.
	 */
	private void setItemAsSound(int index, int type) {
		// External storage must report "mounted"; otherwise the failure toast names the sound
		// type.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem item;
				// An out-of-range index yields a null item and the could-not-get-item toast rather
				// than an exception.
				if (this.playlist.isValidIndex(index)) {
					item = this.playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					// Live streams are refused for every type. Only the ringtone type also needs
					// telephony, so notification and alarm sounds still work on a device without a
					// phone radio.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// SetRingtoneService gets the item, the playlist folder and the
						// RingtoneManager type code.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(
								"renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_FOLDER",
								this.playlist.getFolder());
						intent.putExtra(
								"renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Audio75249_PlaylistManager to load the saved Audio75249_playlist.json, passing
	 * maxAgeMillis through unchanged. onCreate passes one day, or 0 while track info is involved,
	 * and onRestart passes one day. PlaylistManagerReceiver handles the loaded and not-loaded
	 * broadcasts.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent(
				"renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.action.LOAD",
				null, this, Audio75249_PlaylistManager.class);
		intent
				.putExtra(
						"renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
						"Audio75249_playlist.json");
		intent
				.putExtra(
						"renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMillis);
		startService(intent);
	}

	/**
	 * Fills the track-info fields from item and an optional stream result; item must be non-null.
	 * A null result, or the LoadResult.empty() instance (compared by identity), gives the item
	 * title alone and no stream block.
	 */
	static void fillTrackInfo(Audio75249 audio, AudioItem item,
			LoadResult result) {
		if ((result != null) && (result != LoadResult.empty())) {
			String separator = System.getProperty("line.separator");
			// Example: item title "Radio" and song title "Live set" give "Radio", two line
			// separators, then "Live set".
			if (result.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + separator + separator
						+ result.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online; the listener counts,
			// peak, maximum and bitrate follow, one per line.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(result.getStatus() != 0
							? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline))
					.append(separator)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(result.getCurrentListeners()),
							Integer.valueOf(result.getUniqueListeners())))
					.append(separator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(result.getPeakListeners())))
					.append(separator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(result.getMaxListeners())))
					.append(separator)
					.append(audio.getString(R.string.metadata_bitrate,
							Integer.valueOf(result.getBitrate()))).toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked in both branches, so their dialog rows stay hidden
		// whatever the result.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears infoTask and pendingTrackInfoItem before posting, so onSaveInstanceState no longer
	 * records a lookup in progress. The dialog update itself runs later through the handler.
	 */
	void showTrackMetadata(AudioItem item, LoadResult result) {
		this.infoTask = null;
		this.pendingTrackInfoItem = null;
		if (this.handler != null) {
			this.handler.post(new Audio75249$ShowTrackInfoRunnable(this, item, result));
		}
	}

	private void updateShuffleIcon(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setShuffleMode(PlaylistMode mode, String message) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
			// shuffle() is called only for SHUFFLE; SEQUENTIAL just sets the mode.
			if (mode == PlaylistMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service's playlist is shuffled only when hasSameOrder says its order differs
			// from the activity's playlist, or when the activity has no playlist.
			if (mode == PlaylistMode.SHUFFLE
					&& (this.playlist != null ? !servicePlaylist
							.hasSameOrder(this.playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(mode);
		// The mode name goes under PLAYLIST_MODE in the shared AudioActivity preferences, which
		// getShuffleMode reads back first; commit writes synchronously.
		SharedPreferences preferences = getSharedPreferences(
				"renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu callers pass null, so only the shuffle and repeat boxes show a toast.
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sends the mode to the service and the activity playlist, then stores it under REPEAT_MODE.
	 * getRepeatMode reads that preference first, so the stored value wins even when no playlist
	 * exists yet.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences preferences = getSharedPreferences(
				"renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			// The PlaylistAdapter is created once; later calls only swap its playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist,
						R.layout.audio_list_row_audio75249));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}
			// Restores the scroll saved by savePlaylistPosition, defaulting to the top of the list
			// when nothing was saved.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (this.restorePositionPending && this.playlist != null
					&& this.audioService != null) {
				boolean samePlaylist = this.playlist
						.isSamePlaylist(this.audioService.getPlaylist());
				// Precedence makes this isIdle() || (isPaused() && !samePlaylist): an idle service
				// always starts track 0, and a paused one only when it holds another playlist.
				if (this.audioService.isIdle()
						|| this.audioService.isPaused() && !samePlaylist) {
					playTrackAt(0);
				}
				// Cleared once the check has run, so later refreshes do not start playback again.
				this.restorePositionPending = false;
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only while the service is playing this screen's playlist;
		// otherwise play shows, so exactly one of the two is visible.
		boolean showPause = playing && isPlayingPlaylist();
		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.playButton != null) {
			if (showPause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.pauseButton != null) {
			if (showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with the cache service bound, a non-empty URI and an existing file at the path the
	 * cache service maps that URI to.
	 */
	static boolean hasCachedFile(Audio75249 audio, String uri) {
		return audio.audioCacheService != null && uri != null
				&& uri.length() > 0
				&& new File(audio.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * A null lastBadHtml makes every non-null URI new; a null uri is never new.
	 */
	boolean isNewBadHtml(String uri) {
		return uri != null && !uri.equals(this.lastBadHtml);
	}

	/**
	 * Moves the playlist cursor even when no service is bound yet, so a later play uses this
	 * index. The list adapter must already be set, because getListAdapter() is dereferenced.
	 */
	void playTrackAt(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
		if (getListAdapter().getItem(index) != null
				&& this.audioService != null) {
			// The service gets this playlist and auto-resume is turned off before the play intent
			// carries TRACK_INDEX.
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoResume(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null,
					this, this.audioService.getClass());
			intent.putExtra(
					"renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX",
					index);
			startService(intent);
			// Dropping the cached title view makes the next updateSeekBar reload the title from
			// the service.
			this.trackTitleView = null;
			if (!this.serviceBound) {
				this.serviceBindRequested = true;
				// serviceBindRequested stops onStart from binding a second time before the
				// connection callback arrives.
				bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				// Already bound: the seek bar is refreshed now instead of waiting for a connection
				// callback.
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when both playlists hold the same tracks.
	 */
	static void syncServicePlaylist(Audio75249 audio, Playlist playlist) {
		if ((audio.audioService != null) && (playlist != null)) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareCompare();
				// Equal playlists skip the index matching, but the playback state is still copied
				// below.
				if (!servicePlaylist.equals(audio.playlist)) {
					// A playlist that is not the same list is never handed over, so the service
					// keeps playing its own.
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only while it still points at the service's
					// current item. Otherwise that item is looked up in the new playlist, first as
					// an item and then by URI; if the current item now sits at index 5, index
					// becomes 5.
					if (index == -1
							|| !AudioItem.isSameItem(
									servicePlaylist.getItem(index),
									audio.audioService.getCurrentItem())) {
						AudioItem currentItem = audio.audioService
								.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem
										.getUri());
							}
						} else {
							index = -1;
						}
					}
					// A lookup miss (-1) leaves the new playlist's own current index unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setPlaybackState(audio.audioService.getState());
			}
			// Also reached when the service had no playlist, which hands this one over directly.
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refresh();
		}
	}

	/**
	 * A single Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queuing behind it.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Maps the sound type code to its label. Any code other than TYPE_RINGTONE, TYPE_NOTIFICATION
	 * or TYPE_ALARM throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * The time views are looked up lazily and cached; onStop does not clear them.
	 */
	private void setTotalTimeText(String text) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(text);
		}
	}

	final void setCurrentTimeText(String text) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(text);
		}
	}

	/**
	 * Builds a named playlist with the current modes but no tracks and publishes it as the
	 * manager's current playlist. It then sends EXPAND with the four resource array ids, the file
	 * name and SAVE_AFTER_EXPANDING set. The name matches the one onCreate gives the
	 * non-expandable playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio75249_PlaylistManager.class);
		Playlist expandable = new PlaylistBuilder(this)
				.setName("Audio75249/playlist_506183_532887_75249")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (expandable != null) {
			// The playlist is set before startService so it is in place when the manager handles
			// EXPAND.
			Audio75249_PlaylistManager.setCurrentPlaylist(expandable);
			intent.putExtra(
					"renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio75249_track_files);
			intent.putExtra(
					"renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio75249_track_titles);
			intent.putExtra(
					"renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio75249_track_descriptions);
			intent.putExtra(
					"renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio75249_track_types);
			intent.putExtra(
					"renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
					"Audio75249_playlist.json");
			intent.putExtra(
					"renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// Cleared by hideRefreshProgress, which the EXPANDED and ERROR_EXPANDING handlers and
			// onStop call.
			showRefreshProgress();
		} else {
			// A null build keeps the existing playlist and redisplays it after the error toast.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the title is still saved and
	 * compared with no_track.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(text);
		}
	}

	/**
	 * The REPEAT_MODE preference wins, defaulting to OFF when unset. The playlist, the service and
	 * OFF are consulted only if preferences are unavailable. A stored name that is not a
	 * RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences(
				"renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same rule as getRepeatMode, using PLAYLIST_MODE and defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences preferences = getSharedPreferences(
				"renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getShuffleMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Example: if row 7 is the first visible row and its top is 20 pixels above the list,
	 * listIndex 7 and listTop -20 are stored, and setSelectionFromTop(7, -20) restores the view.
	 * Playback state and current track are stored as well when a playlist exists.
	 */
	private void savePlaylistPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist
							.getPlaybackState().name());
					editor.putInt("currentTrack",
							this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Most controls use this test to choose between driving the service and only moving the local
	 * playlist cursor.
	 */
	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null
				&& this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	/**
	 * Does nothing until currentTimeView has been looked up, so the indicator keeps running while
	 * that view is null.
	 */
	static void stopLoadingIndicator(Audio75249 audio) {
		if (audio.loadingIndicator != null && audio.currentTimeView != null) {
			audio.loadingIndicator.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
	 * absent.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
		String text = "";
		// The service's now-playing text is used unless it equals no_track, and a link item's URI
		// is appended after it. Without a track, the playlist's current item goes through
		// buildNowPlayingText.
		if (this.audioService != null && this.audioService.hasTrack()) {
			String nowPlaying = this.audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (this.playlist != null
				&& this.playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(this.playlist.getCurrentItem());
		}
		// When both sources give nothing, the share says the user is listening to the app title.
		String shareText = text.length() == 0 ? getString(
				R.string.listening_to,
				ActionBarHelper.getAppTitle(this, this.themeId)) : text;
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", shareText);
		return intent;
	}

	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			// The indeterminate progress layout replaces the refresh icon until
			// hideRefreshProgress clears the action view.
			this.refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			// the menu is not created yet; start the progress once it is
			this.progressPending = true;
		}
	}

	/**
	 * Looks the seek bar up again when onStop has cleared it, then rewinds it and the time text to
	 * zero.
	 */
	static void resetSeekBar(Audio75249 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTimeText("0:00");
	}

	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.progressPending = false;
	}

	/**
	 * Rebuilds all seek-bar state from the service. The bar stays disabled unless this screen's
	 * playlist is playing, and its max is set to the duration. A -1 position or duration from the
	 * service is shown as 0:00.
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService != null && isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					// The title is pulled from the service only when trackTitleView is null, as
					// after playTrackAt or onStop.
					if (this.trackTitleView == null) {
						setTrackTitle(this.audioService.getNowPlayingText());
					}
					int position = this.audioService.getPosition();
					if (position != -1) {
						this.seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						this.seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = this.audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					// While the service is playing, seekUpdater is posted to run one second later.
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.seekUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				// A new listener is attached on each call and replaces the previous one.
				this.seekBar.setOnSeekBarChangeListener(new Audio75249$SeekBarListener(this));
				updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylistFile() {
		Intent intent = new Intent(
				"renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.action.SAVE",
				null, this, Audio75249_PlaylistManager.class);
		intent.putExtra(
				"renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
				"Audio75249_playlist.json");
		// The playlist is published to the manager's static slot before SAVE is sent, so the
		// manager saves this screen's playlist.
		Audio75249_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	static void startLoadingIndicator(Audio75249 audio) {
		if (audio.loadingIndicator != null) {
			audio.loadingIndicator.start();
		}
	}

	/**
	 * Both icons follow the preference-backed modes, not the playlist's own fields.
	 */
	static void updateModeIcons(Audio75249 audio) {
		audio.updateShuffleIcon(audio.getShuffleMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					// Play hands the activity's playlist to the service, then asks it to play the
					// playlist's current index (0 without a playlist) with player type 0.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();
					Intent intent = new Intent(this.audioService.getPlayAction(),
							null, this, this.audioService.getClass());
					intent
							.putExtra(
									"renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX",
									this.playlist != null ? this.playlist
											.getCurrentIndex() : 0);
					intent
							.putExtra(
									"renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE",
									0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getPauseAction(),
							null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(),
							null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays another list or none, previous and next only move this
				// playlist's cursor and redraw the rows; nothing starts playing.
				if (isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getPrevAction(),
							null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getNextAction(),
							null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.next(NextReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(
							PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(
							PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
				// step.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Context items carry the list row position as their item id and the action as their group id.
	 * Adding listOffset gives the playlist index. A recognised group returns true, while an
	 * unknown group or item id -1 goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		boolean handled;
		if (itemId != -1) {
			int index = this.listOffset + itemId;
			switch (menuItem.getGroupId()) {
			case 1:
				if (this.ringtoneEnabled) {
					setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (this.notificationSoundEnabled) {
					setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (this.alarmSoundEnabled) {
					// Group 3 maps to the alarm sound type.
					setItemAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Builds the same text as the share action, but from this row's item, falling back
				// to the app title.
				if (this.shareEnabled) {
					Intent shareIntent;
					if (this.playlist != null) {
						AudioItem item = this.playlist.getItem(index);
						if (item != null) {
							String text = buildNowPlayingText(item);
							String shareText = text.length() == 0 ? getString(
									R.string.listening_to,
									ActionBarHelper.getAppTitle(this,
											this.themeId)) : text;
							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT",
									shareText);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(index);
					if (item != null) {
						// Storing the item before showDialog(3) lets onPrepareDialog start the
						// lookup for it.
						this.pendingTrackInfoItem = item;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(index);
					// Downloads accept only cacheable, non-live items. A bound cache service is
					// called directly; otherwise a DOWNLOAD intent starts it, and group 11 sets
					// AUTOPLAY true while group 12 sets it false.
					if ((item != null) && item.isCacheable()
							&& !item.getTrackType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.downloadFile(item.getUri(),
									false, true);
							// This break leaves the switch and skips the intent path.
							break;
						}
						Intent intent = new Intent(
								"renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
								item.getUri());
						intent.putExtra(
								"renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY",
								true);
						startService(intent);
					}
				}
				break;
			case 12:
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(index);
					if ((item != null) && item.isCacheable()
							&& !item.getTrackType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.downloadFile(item.getUri(),
									false, false);
							break;
						}
						Intent intent = new Intent(
								"renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
								item.getUri());
						intent.putExtra(
								"renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY",
								false);
						startService(intent);
					}
				}
				break;
			case 13:
				// Cancelling needs the cache service bound; there is no intent fallback.
				if ((this.playlist != null) && (this.audioCacheService != null)) {
					AudioItem item = this.playlist.getItem(index);
					if (item != null) {
						this.audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(index);
				break;
			case 15:
				playTrackAt(index);
				break;
			case 16:
				// Pause and stop act only on the row that is the current track of the playlist the
				// service is playing, after refreshing and turning off auto-resume.
				if ((this.audioService != null) && (this.playlist != null)
						&& this.playlist.isSamePlaylist(this.audioService
								.getPlaylist())
						&& this.playlist.isCurrentIndex(index)) {
					this.audioService.refresh();
					this.audioService.setAutoResume(false);
					startService(new Intent(this.audioService.getPauseAction(),
							null, this, this.audioService.getClass()));
				}
				break;
			case 17:
				if ((this.audioService != null) && (this.playlist != null)
						&& this.playlist.isSamePlaylist(this.audioService
								.getPlaylist())
						&& this.playlist.isCurrentIndex(index)) {
					this.audioService.refresh();
					this.audioService.setAutoResume(false);
					startService(new Intent(this.audioService.getStopAction(),
							null, this, this.audioService.getClass()));
				}
				break;
			case 18:
				// For the service's current track this rewinds to 0, then calls setSize(uri, 0)
				// when the cache service is bound. Any other row gets only setSize, and only with
				// the cache service bound. The rows redraw only when one of these ran.
				if ((this.audioService != null) && (this.playlist != null)) {
					boolean changed;
					if (this.playlist.isSamePlaylist(this.audioService
							.getPlaylist())
							&& this.playlist.isCurrentIndex(index)) {
						this.audioService.refresh();
						this.audioService.setAutoResume(false);
						this.audioService.seekTo(0);
						if (this.audioCacheService != null) {
							this.audioCacheService.setSize(
									this.playlist.getUriAt(index), 0);
						}
						changed = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setSize(
								this.playlist.getUriAt(index), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(index);
					if (item != null) {
						// Deletion uses the bound cache service directly, or a DELETE intent
						// otherwise.
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteItem(item.getUri());
							break;
						}
						Intent intent = new Intent(
								"renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
								item.getUri());
						startService(intent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is inflated into the ViewStub at runtime; if inflation returns null,
		// the stub is hidden.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// The inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// -1 marks an unresolved theme, so it is resolved once per instance here.
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		this.backgroundImage = ((ImageView) findViewById(R.id.background_image));
		if (this.backgroundImage != null) {
			ImageHelper.loadImage(this.backgroundImage, getResources(),
					R.drawable.audio75249_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}
		boolean gettingTrackInfo;
		// Restores the dialog and title state written by onSaveInstanceState. gettingTrackInfo is
		// true when a lookup item was saved or the dialog was showing, and false on a fresh start.
		if (savedInstanceState != null) {
			boolean showing = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = showing;
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingTrackInfoItem = ((AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo"));
			if (this.pendingTrackInfoItem != null) {
				gettingTrackInfo = true;
			} else {
				gettingTrackInfo = showing;
			}
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			this.progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}
		this.restorePositionPending = false;
		// When the manager is not already loading or expanding, an expandable playlist is
		// requested from it. Otherwise the playlist is built here from the four resource arrays
		// and shown at once.
		if (!Audio75249_PlaylistManager.isLoadingOrExpanding(this)) {
			boolean expandable = Playlist.isExpandable(this,
					R.array.Audio75249_track_types,
					R.array.Audio75249_track_files);
			this.playlistExpandable = expandable;
			if (expandable) {
				this.needRefresh = true;
				// accept a saved playlist up to one day old
				long maxAge = DateUtils.DAY_IN_MILLIS;
				if ((this.showingTrackInfo) || (gettingTrackInfo)) {
					// While track info is showing or being fetched, 0 is passed as the max age
					// instead of one day.
					maxAge = 0L;
				}
				requestPlaylistLoad(maxAge);
			} else {
				String playlistName = "Audio75249/playlist_506183_532887_75249";
				PlaylistBuilder builder = new PlaylistBuilder(this)
						.setName(playlistName);
				int filesRes = R.array.Audio75249_track_files;
				int titlesRes = R.array.Audio75249_track_titles;
				int descriptionsRes = R.array.Audio75249_track_descriptions;
				int typesRes = R.array.Audio75249_track_types;
				this.playlist = builder
						.setTracks(this, filesRes, titlesRes, descriptionsRes,
								typesRes)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			// A load or expansion is already running. On a fresh start the two flags are
			// recomputed; after recreation they came from the bundle. The refresh progress is
			// restored while an expansion runs.
			if (savedInstanceState == null) {
				boolean expandable = Playlist
						.isExpandable(this, R.array.Audio75249_track_types,
								R.array.Audio75249_track_files);
				this.playlistExpandable = expandable;
				this.needRefresh = expandable;
			}
			if (Audio75249_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The volume keys change media volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityLifecycleHelper.onCreate(this, contentLayout);
		ActivityTheme.apply(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view,
				menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row position is passed to menu.add as the item id, and onContextItemSelected adds
		// listOffset again. Entries appear only for a valid index, and the track-info entry also
		// needs a non-null item.
		int index = adapterMenuInfo.position + this.listOffset;
		if ((this.playlist != null) && (this.playlist.isValidIndex(index))) {
			AudioItem item = this.playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu
						.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry appears only when hasTelephony() returns true.
			if ((this.ringtoneEnabled) && (hasTelephony())) {
				menu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationSoundEnabled) {
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmSoundEnabled) {
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 keeps its view in trackInfoView for onPrepareDialog and onSaveInstanceState. Dialog
	 * 3 is an indeterminate progress whose cancel goes to GettingInfoCancelListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case 2:
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio75249$TrackInfoOkListener(this))
					.setOnCancelListener(new Audio75249$TrackInfoCancelListener(this))
					.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new GettingInfoCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu,
				menu);
		// The share intent is built once, when the menu is created, so it reflects the track
		// playing at that moment.
		if (this.showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu,
				menu);
		// The refresh item is kept only for an expandable playlist; a pending progress starts now
		// that the item exists.
		if (this.needRefresh) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending) {
				showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		// A running info lookup is cancelled, references are dropped, and the background image's
		// drawables are cleared from the view.
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingTrackInfoItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view,
			int position, long id) {
		int index = position + this.listOffset;
		// Only a non-negative index starts playback; the click still reaches the superclass.
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null,
						this, this.audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshListAdapter can restore it after the
			// expansion.
			savePlaylistPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			// The shuffle items report false, so ActionBarHelper and the superclass still see
			// them.
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		// Scrolls to the service's current track of this playlist; without one it shows the
		// no_current_track toast.
		case R.id.goto_current_track:
			if (this.playlist != null) {
				int index = isPlayingPlaylist() ? this.playlist.indexOf(this.audioService.getCurrentItem()) : -1;
				if (index != -1) {
					getListView().setSelection(index - this.listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// A handled item short-circuits; otherwise ActionBarHelper gets it before the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, menuItem)
				|| super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Saving on every pause means refreshListAdapter restores the scroll when the activity
		// returns or is recreated.
		savePlaylistPosition();
		this.retainingConfiguration = false;
	}

	/**
	 * Fills dialog 2 from the saved track-info fields, or starts the lookup behind dialog 3.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Only a showing dialog with an inflated view is filled. Each of the five optional
			// sections below shows its heading, divider and text when its field is non-empty, and
			// hides all three otherwise.
			if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
				TextView titleText = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((this.trackInfoTitle != null)
							&& (this.trackInfoTitle.length() > 0)) {
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText
								.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = this.trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) this.trackInfoView
						.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist != null)
						&& (this.trackInfoArtist.length() > 0)) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = this.trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) this.trackInfoView
						.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum != null)
						&& (this.trackInfoAlbum.length() > 0)) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {

					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = this.trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) this.trackInfoView
						.findViewById(R.id.year_text);
				if ((this.trackInfoYear != null)
						&& (this.trackInfoYear.length() > 0)) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast != null)
						&& (this.trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = this.trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if ((this.trackInfoDescription != null)
						&& (this.trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Audio75249$ScrollRunnable is posted, so it runs later on the UI
							// thread, after this pass has set the text.
							scrollView.post(new Audio75249$ScrollRunnable(this,
									scrollView));
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}

		} else if (id == 3) {
			// With no pending item, UnableToGetInfoToast is posted instead of starting a lookup.
			AudioItem item = this.pendingTrackInfoItem;
			if (item != null) {
				// A live stream goes to MetadataLoadTask only when isNewBadHtml says its URI
				// differs from lastBadHtml; otherwise an empty result is shown at once.
				if (item.getTrackType().isLiveStream()) {
					if (isNewBadHtml(item.getUri())) {
						this.pendingTrackInfoItem = item;
						TrackMetadataListener metadataListener = new TrackMetadataListener(
								this, item);
						MetadataLoadTask metadataLoadTask = new MetadataLoadTask(
								metadataListener);
						this.infoTask = metadataLoadTask;
						metadataLoadTask.execute(new String[] { item.getUri() });
					} else {
						showTrackMetadata(item, LoadResult.empty());
					}
				} else {
					this.pendingTrackInfoItem = item;
					Audio75249$TrackInfoCallback trackInfoCallback = new Audio75249$TrackInfoCallback(
							this, item);
					if (item.isAsset()) {
						AssetInfoTask metadataLoader = new AssetInfoTask(
								trackInfoCallback);
						this.infoTask = metadataLoader;
						try {
							String path = item.getUri();
							String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
							// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3" from the
							// assets; a null or empty folder opens the URI as it is.
							if ((folder != null) && (!"".equals(folder))) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(
									path);
							metadataLoader.execute(new AssetFileDescriptor[] { assetFileDescriptor });
						} catch (IOException e) {
							// A missing asset clears the lookup state and posts ErrorRunnable
							// through the handler.
							e.printStackTrace();
							this.infoTask = null;
							this.pendingTrackInfoItem = null;
							if (this.handler != null) {
								this.handler.post(new ErrorRunnable(this,
										item));
							}
						}
					} else {
						// Other items go through UrlLoadTask. Each task is stored in infoTask so
						// onDestroy can cancel it.
						UrlLoadTask urlLoadTask = new UrlLoadTask(
								trackInfoCallback);
						this.infoTask = urlLoadTask;
						urlLoadTask.execute(new String[] { item
								.getUri() });
					}
				}
			} else if (this.handler != null) {
				this.handler.post(new UnableToGetInfoToast(this));
			}
		}

	}

	/**
	 * Checks the submenu entries matching the preference-backed shuffle and repeat modes each time
	 * the menu is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				MenuItem checkedItem;
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					checkedItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
				} else {
					checkedItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
				}
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				switch (repeatMode) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = repeatMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed. An EXPANDED status expands again, SAVED
		// reloads the file with a one-day max age, and any other status leaves the list alone.
		if (this.playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio75249_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (playlistStatus == PlaylistStatus.SAVED) {
				long maxAge = DateUtils.DAY_IN_MILLIS;
				requestPlaylistLoad(maxAge);
			}

		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is only stashed here; onResume applies it to the list and clears it.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		// The keys must match those read in onCreate and onRestoreInstanceState. GettingTrackInfo
		// is written only while a lookup item is pending, and the scroll offset only while the
		// dialog shows.
		if (this.pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo",
					this.pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription",
				this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefresh);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);

	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences
				.getPlayerType(this);
		// The service is bound at most once per start cycle; BIND_AUTO_CREATE creates it if
		// needed, using the START intent with player type 0.
		if ((!this.serviceBound) && (!this.serviceBindRequested)) {
			this.serviceBindRequested = true;
			Intent startIntent = new Intent(
					"renmevia.developper_studio.renmevia_sabah_massa.audio.action.START", null, this,
					AudioService.class);
			startIntent
					.putExtra(
							"renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE",
							0);
			bindService(startIntent, this.audioServiceConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is null after onStop, so every start creates and registers a fresh one
		// with its action filter.
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED");
			filter
					.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter
					.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED");
			filter
					.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED");
			filter
					.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR");
			filter
					.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Audio75249$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver,
						filter);
			}
		}
		if (this.setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET");
			filter
					.addAction("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR");
			filter
					.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new Audio75249$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				registerReceiver(this.setRingtoneReceiver,
						filter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter
					.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter
					.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter
					.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter
					.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.ERROR");
			filter
					.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Audio75249$PlaylistManagerReceiver(
					this);
			if (this.playlistManagerReceiver != null)
				registerReceiver(this.playlistManagerReceiver,
						filter);
		}
		// Re-syncs the seek bar with the service, since onStop cleared the cached views.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if ((this.playlistExpandable)
				&& (!Audio75249_PlaylistManager.isSavingOrExpanding(this)))
			savePlaylistFile();
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		// The service is unbound whenever a bind was requested, even before the connection
		// arrived, and both flags are reset so the next onStart binds again.
		if (this.serviceBound || this.serviceBindRequested) {
			unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.serviceBindRequested = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// The cached views are dropped so the next start looks them up again, and updateSeekBar
		// reloads the title from the service.
		this.trackTitleView = null;
		this.seekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

}
