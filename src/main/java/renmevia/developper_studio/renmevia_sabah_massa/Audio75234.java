/*
 * Shows a fixed playlist of audio tracks as a list with player controls, and drives a separate
 * AudioService through start-service intents while reading its state directly once bound. The
 * playlist is either built straight from resource arrays or, when expandable, loaded from or
 * expanded into a JSON file by Audio75234_PlaylistManager, whose answers arrive through
 * PlaylistManagerReceiver. Playback state and position arrive through AudioServiceReceiver.
 * onStart binds the service and registers three receivers, and onStop saves the playlist, unbinds
 * and unregisters them. Shuffle and repeat modes live in shared preferences and are copied to both
 * the local and the service playlist.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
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

public class Audio75234 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance; onCreate asks it whether the action bar home button should act as
	 * up.
	 */
	private static HomeAsUpResolver themeHelper = new HomeAsUpResolver();
	boolean cacheServiceBound = false;
	boolean serviceConnected = false;
	/**
	 * Set as soon as a bind is requested and cleared in onStop, so onStart does not bind a second
	 * time while the first connection is still pending.
	 */
	private boolean bindRequested = false;
	/**
	 * Whether the track list goes through the playlist manager (load, expand, save) instead of
	 * being built directly in onCreate; kept across recreation.
	 */
	private boolean playlistExpandable;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * Remembers a spinner request made before the refresh menu item existed. onCreateOptionsMenu
	 * replays it, and it is saved across recreation.
	 */
	private boolean progressRunning;
	/**
	 * Keeps the refresh item in the options menu; onCreate sets it from playlistExpandable.
	 */
	private boolean needRefreshAction;
	private Audio75234$AudioServiceReceiver audioServiceReceiver;
	private Audio75234$SetRingtoneReceiver ringtoneReceiver;
	private Audio75234$PlaylistManagerReceiver playlistManagerReceiver;
	private MenuItem refreshItem;
	/**
	 * Added to list positions to get playlist indices, and subtracted again when scrolling to a
	 * track.
	 */
	private int listOffset;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * The list's playlist; the manager receiver replaces it when a playlist is loaded or expanded.
	 */
	Playlist playlist;
	AudioCacheStore cacheStore;
	/**
	 * Read and cleared by refreshList; onCreate starts it as false.
	 */
	boolean refreshPending;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configurationRetained;
	private Parcelable listState;
	/**
	 * Mirror of the title text kept by setTrackTitle. The receivers compare it with the no_track
	 * string, and onSaveInstanceState stores it.
	 */
	String statusText;
	private TextView trackTitleView;
	private TextView timeTotal;
	TextView timeCurrent;
	boolean blinkState;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Toast toast = null;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose track info is being fetched. It is saved under GettingTrackInfo so that a
	 * recreated activity resumes the fetch when dialog 3 is prepared again.
	 */
	AudioItem pendingItem;
	private ImageView backgroundImage;
	/**
	 * The running track info task; onDestroy cancels it.
	 */
	FetchTask loadTask;
	/**
	 * Compared with a live stream URL in hasNewHtml; saved and restored under the LastBad7Html
	 * key.
	 */
	volatile String lastBadHtml;
	AudioService audioService;
	private CacheSyncTask cacheSyncTask;
	/**
	 * Whether the track info dialog is up. When it is restored as true, onCreate loads the
	 * playlist with a zero max age.
	 */
	boolean showingTrackInfo;
	int infoScrollY;
	boolean dialogPending = false;
	AudioCacheService cacheService;
	/**
	 * Created during construction on the UI thread, so Runnables posted to it from task callbacks
	 * run there.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * -1 until onCreate resolves it through ActionBarHelper.getThemeId; onStart and the share
	 * fallback text use it.
	 */
	int themeId = -1;
	private int lastRotation = -1;
	private ServiceConnection playerConnection = new PlayerConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);
	LoadingIndicator loadingIndicator = new LoadingIndicator(new BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);
	
	/**
	 * Builds share text for one item: the listening_to string around the title, a parenthesised
	 * list of the non-empty year, album and artist, and the URI for link items. For example, title
	 * Song, year 1999, no album and artist Band gives Song (1999, Band). Without a title the URI
	 * alone is used, and with neither the result is empty.
	 */
	private String describeItem(AudioItem audioItem) {
		String name = "";
		if (audioItem != null) {
			name = audioItem.getTitle();
			if ((name != null) && (name.length() > 0)) {
				String year = audioItem.getYear();
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				boolean hasYear = ((year != null) && (year.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				if (hasYear || hasAlbum || hasArtist) {
					name += " (";
					if (hasYear) {
						name += year;
						if (hasAlbum) {
							name += ", " + album;
						}
						if (hasArtist) {
							name += ", " + artist;
						}
					}
					else if (hasAlbum) {
						name += album;
						if (hasArtist) {
							name += ", " + artist;
						}
					}
					else if (hasArtist) {
						name += artist;
					}
					name += ")";
				}
				// Only titled items get the URI appended; untitled ones already use it as the
				// whole name.
				if (audioItem.isLink()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += audioItem.getUri();
				}
			}
			else {
				// A null or empty URI becomes the empty name.
				name = audioItem.getUri();
				if ((name != null) && (name.length() > 0)) {
					name = audioItem.getUri();
				}
				else {
					name = "";
				}
			}
		}
		// Empty when there is nothing to name, so that callers fall back to the app title.
		String listeningText = "".equals(name) ? "" : getString(R.string.listening_to, name);
		return listeningText;
	}

	/**
	 * Checks in turn for mounted external storage, a playlist, a valid index, a track that is not
	 * a live stream and, for the ringtone type only, a phone radio; the first failure shows a long
	 * toast. When all checks pass, SetRingtoneService receives the item, the playlist folder and
	 * the RingtoneManager type, and it answers through SetRingtoneReceiver.
	 */
	private void setRingtone(int index, int type) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
		AudioItem audioItem = null;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				audioItem = playlist.getItem(index);
			}
			// An invalid index leaves the item null, which leads to the could-not-get-item toast.
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream,
									ringtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
				}
				else {
					// Notification and alarm sounds are allowed on devices without telephony; only
					// the ringtone type is refused.
					if (!(hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
			}
			else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
	    }
	    else {
		    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    }
		}
		else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
}
		/**
		 * Asks the manager to load the saved JSON playlist no older than msecs. Callers pass
		 * DateUtils.DAY_IN_MILLIS, one day. The answer comes back as PLAYLIST_LOADED, or
		 * as PLAYLIST_NOT_LOADED, which falls back to expandPlaylist.
		 */
		private void loadPlaylist(long msecs) {
			// The manager gets the file name and age limit from extras; the playlist itself comes
			// back through its static current playlist.
			Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.action.LOAD", null, this, Audio75234_PlaylistManager.class);
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", "Audio75234_playlist.json");
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS", msecs);
			startService(intent);
	}

	// Fills the track info dialog fields from the item and, for live streams, its server metadata.
	void fillTrackInfo(AudioItem item, LoadResult metadata) {
		// Metadata is used only when it is present and is not the instance LoadResult.empty()
		// returns, compared by identity.
		if ((metadata != null) && (metadata != LoadResult.empty())) {
			String separator = System.getProperty("line.separator");
			// A non-empty song title is added under the item title after a blank line.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the platform line separator: online or offline from a non-zero
			// status, current and unique listeners, peak, maximum, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so onPrepareDialog hides those
		// sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and pending item first, so a later save no longer stores the item. It then
	 * posts the display work through mainHandler instead of running it on the caller's thread.
	 */
	void applyTrackInfo(AudioItem item, LoadResult info) {
		loadTask = null;
		pendingItem = null;
		if (mainHandler != null) {
			mainHandler.post(new TrackInfoRunnable(this, item, info));
		}
	}

	/**
	 * True only with the cache service bound, a non-empty URI, and an existing file at the
	 * service's path for that URI.
	 */
	boolean isCached(String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getPath(uri)).exists();
	}

	// Hands the given playlist to the service, keeping the service's current track and state.
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareCompare();
				// When the service already holds a playlist equal to the activity's, the index
				// search is skipped and only the state is copied.
				if (!servicePlaylist.equals(playlist)) {
					// A different playlist altogether is left alone: the service keeps it and
					// nothing is handed over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only while the item at it matches the
					// service's current item. Otherwise the current item is looked up in the new
					// playlist, first as an item and then by URI, giving -1 when it is not found.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if ((trackIndex == -1)
							|| !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					// An index of -1 leaves newPlaylist's own current index untouched.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's playback state so the new playlist reports playing or
				// paused as the service does.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist; refresh follows every hand-over.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
		
	static boolean autoResume = true;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon, and nothing is drawn if the layout lacks the
	 * view.
	 */
	private void updateShuffleIcon(PlaylistMode shuffleMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	/**
	 * Applies the mode to the local and the service playlist, reshuffling each for SHUFFLE. It
	 * then updates the icon, stores the mode, and shows the toast if one is given.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				// The service playlist is reshuffled only when there is no local playlist or its
				// order differs from the local one; a matching order is kept as it is.
				if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(shuffleMode);
		// Stored as the enum name under "PLAYLIST_MODE". getShuffleMode reads it back with
		// valueOf, so renaming a PlaylistMode constant makes the stored value throw.
		SharedPreferences prefs = getSharedPreferences("renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	/**
	 * Pushes the mode to the service first, then to the local playlist, the icon, and the
	 * REPEAT_MODE preference that getRepeatMode reads back by enum name.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getSharedPreferences("renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Both icons follow the stored preferences, not the playlist.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}
	
	/**
	 * The adapter is created once; later calls only swap its playlist. A pending refresh starts
	 * track 0 when the service is idle, or when it is paused on a different playlist, and the
	 * flag is then cleared.
	 */
	void refreshList(ListView lv) {
		// Nothing happens without a list view, including the pending refresh below.
		if (lv != null) {
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio75234));
		}
		else {
	        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	        if (adapter != null) {
	        	adapter.setPlaylist(playlist);
	        }
		}
		// getPreferences is the activity's own file, separate from the shared AudioActivity
		// preferences; listIndex and listTop come from savePosition.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int position = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(position, top);
		}
		if (refreshPending) {
			if ((playlist != null) && (audioService != null)) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean isSamePlaylist = playlist.isSamePlaylist(servicePlaylist);
			boolean needRefresh = false;
			// An idle service, or one paused on another playlist, starts track 0. A playing
			// service, or one paused on this playlist, is left alone.
			if (audioService.isIdle()) {
				needRefresh = true;
			}
			else {
				if (audioService.isPaused()) {
					if (!isSamePlaylist) {
						needRefresh = true;
					}
				}
			}
			if (needRefresh) {
				playTrack(0);
			}
			refreshPending = false;
			}
		}
		}
	}
	/**
	 * Pause shows and play hides only when the service is playing and its playlist is this
	 * activity's. The buttons are looked up lazily because the controls come from the stub
	 * inflated in onCreate.
	 */
	void updatePlayButtons(boolean servicePlaying) {
		boolean isPlaying = servicePlaying && (isPlayingPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * True for a non-null URL that differs from lastBadHtml. onPrepareDialog fetches live stream
	 * metadata only then, and otherwise shows empty metadata.
	 */
	boolean hasNewHtml(String badTrackUrl) {
		return (badTrackUrl != null) && !badTrackUrl.equals(lastBadHtml);
	}
	
	/**
	 * Moves the local cursor, hands the playlist to the service, and starts it with a play intent
	 * carrying the index. If the service is not yet bound, it also binds with that same intent.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Requires the list adapter to be set; a null row at the index sends nothing to the
		// service.
		if ((getListAdapter().getItem(index) != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
	        // An explicit play turns off the service's auto resume.
	        audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes updateSeekBar look it up again and reset the
			// title from the service.
			trackTitleView = null;
			if (!serviceConnected) {
				bindRequested = true;
				// bindRequested stops onStart from binding again before the connection arrives.
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}

	}

	/**
	 * One Toast is reused with its text replaced, so quick messages replace each other instead of
	 * queueing.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
	    }
	}

	/**
	 * Names the RingtoneManager type for toasts; any other type throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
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
	 * Acts only once the time view has been looked up, and leaves the label visible whatever state
	 * the blink stopped in.
	 */
	void stopTimeBlink() {
		if ((loadingIndicator != null) && (timeCurrent != null)) {
			loadingIndicator.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Zeroes both the bar and the label, looking the bar up again if onStop dropped it.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	void startTimeBlink() {
		if (loadingIndicator != null) {
			loadingIndicator.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play resends the whole playlist and starts at its current index, or 0 without a
			// playlist, with player type 0.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, it moves the track itself; otherwise only
				// the local cursor moves and the rows are redrawn.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(NextReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two modes based on the stored preference.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its
				// own toast.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}
	
	private void setTimeTotal(String text) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(text);
		}
	}

	final void setTimeCurrent(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * Starts a rebuild from the resource arrays. An empty playlist carrying the name, stored modes
	 * and owner becomes the manager's current one, and the EXPAND intent tells the manager which
	 * arrays to read and to save the result to the JSON file. The answer comes back as
	 * PLAYLIST_EXPANDED or ERROR while the spinner shows. If the builder returns null, the list is
	 * redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio75234_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		String folder = "Audio75234/playlist_506183_532887_75234";
			Playlist newPlaylist = builder.setName(folder).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
			if (newPlaylist != null) {
			// The manager fills this static playlist, so it must be set before the service starts.
			Audio75234_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID", R.array.Audio75234_track_files);
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio75234_track_titles);
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio75234_track_descriptions);
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio75234_track_types);
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", "Audio75234_playlist.json");
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
			}
			else {
				Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
				refreshList(getListView());
			}
	}

	/**
	 * Keeps statusText in step with the label even when the view is not found.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * valueOf never returns null, so while preferences are available the stored name, or OFF by
	 * default, wins. The fallbacks below run only when getSharedPreferences returns null, and an
	 * unknown stored name throws.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(
			prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				}
				else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}
	/**
	 * Same lookup as getRepeatMode, for the PLAYLIST_MODE key with SEQUENTIAL as the default.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = PlaylistMode.valueOf(
			prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			}
			else {
				if (audioService != null) {
					shuffleMode = audioService.getShuffleMode();
				}
				else {
					shuffleMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top (0 when no row is laid out)
	 * for refreshList to restore. With a playlist, its playback state name and current index are
	 * stored too.
	 */
	private void savePosition() {
		int position = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int top = (itemView == null) ? 0 : itemView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The single test for whether the service is playing this activity's playlist; false without a
	 * service reference.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	/**
	 * A missing telephony manager counts as a phone; only PHONE_TYPE_NONE means no phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * With a track in the service, shares listening_to with its now-playing text, skipped when
	 * that is the no_track text, plus the URI for a link item. Without a track, it describes the
	 * local current item. An empty result becomes listening_to with the app title.
	 */
	private Intent buildShareIntent() {
		String message = "";
		if ((audioService != null) && (audioService.hasTrack())) {
			String nowPlayingText = audioService.getNowPlayingText();
			if ((nowPlayingText != null) && (nowPlayingText.length() > 0) && !nowPlayingText.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if ((audioItem != null) && (audioItem.isLink())) {
				if (message.length() > 0) {
					message += " ";
				}
				message += audioItem.getUri();
			}
		}
		else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				message = describeItem(playlist.getCurrentItem());
			}
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
	}

	/**
	 * Without the menu item yet, the request is recorded in progressRunning so onCreateOptionsMenu
	 * can show the spinner later.
	 */
	private void showRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		}
		else {
			progressRunning = true;
		}
	}
	/**
	 * Also clears any recorded spinner request.
	 */
	final void hideRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressRunning = false;
	}

	/**
	 * Looks the bar up afresh on each call and keeps it disabled unless the service plays this
	 * playlist. Otherwise the bar takes the track's duration as its max and the position as its
	 * progress, with -1 shown as 0:00. While the service is playing, it schedules progressUpdater
	 * one second later.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService == null) || !isPlayingPlaylist()) {
			seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is refreshed here only while no title view is cached, as after
					// onStop or playTrack.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPos = audioService.getPosition();
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						String formattedTime = TimeFormatter.format(seekPos);
						setTimeCurrent(formattedTime);
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
					seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				updatePlayButtons(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * The manager saves its static current playlist, so this activity's playlist is placed there
	 * before the SAVE intent starts; PLAYLIST_SAVED is received but ignored.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.action.SAVE", null, this, Audio75234_PlaylistManager.class);
		intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", "Audio75234_playlist.json");
		Audio75234_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	
	/**
	 * Inflates the controls, wires click listeners and the theme, and restores dialog and title
	 * state. It then picks how to get the playlist: leave a running manager job alone, load the
	 * saved JSON for an expandable playlist, or build it straight from the resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated controls keep the ids from their own layout, which the
			// findViewById calls below rely on.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			// If the stub inflates nothing, it is hidden.
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView tv = (TextView) inflated.findViewById(R.id.track_title);
				if (tv != null) {
					// An unparseable colour is ignored and the default colour is kept.
					try {
					tv.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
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
		// Resolved once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView lv = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			Resources res = getResources();
			ImageHelper.loadImage(backgroundImage, res, R.drawable.audio75234_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		boolean isGettingTrackInfo = false;
		// The keys match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a track info fetch was under way.
			if (pendingItem != null) {
				isGettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		refreshPending = false;
		// While the manager is still loading or expanding, no new request is sent; its broadcast
		// will deliver the playlist.
		if (!Audio75234_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio75234_track_types, R.array.Audio75234_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
			    // The max age is 0 instead of one day while track info is shown or being fetched.
			    loadPlaylist(!showingTrackInfo && !isGettingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
			}
			else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				String folder = "Audio75234/playlist_506183_532887_75234";
				// A playlist that is not expandable is built synchronously and shown at once.
				playlist = builder.setName(folder).setTracks(this, R.array.Audio75234_track_files, R.array.Audio75234_track_titles,
				R.array.Audio75234_track_descriptions, R.array.Audio75234_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(lv);
			}
		}
		else {
			// On a fresh start the flags are computed here; after recreation the restored ones
			// stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio75234_track_types, R.array.Audio75234_track_files);
				needRefreshAction = playlistExpandable;
			}
			boolean isExpanding = Audio75234_PlaylistManager.isExpanding(this);
			if (isExpanding) {
				// The spinner shows only for an expansion, not a load.
				showRefreshSpinner();
			}
		}

		// Volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityLifecycleHelper.onCreate(this, mainLayout);
		ActivityTheme.apply(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Cancels a running track info task and drops the service reference and the background image
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Builds the row menu only for a valid playlist index. Each entry's item id is the list
	 * position, and its group selects the action in onContextItemSelected: 1 ringtone, 2
	 * notification, 3 alarm, 4 share, 6 track info.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
			if ((playlist != null) && playlist.isValidIndex(position)) {
				AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Track info appears only for a non-null item; the other entries follow their
				// enabled flags.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires a phone.
			if (ringtoneEnabled && (hasTelephony())) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog ids: 2 shows track info from the trackInfo fields, 3 is a cancellable progress dialog
	 * whose preparation starts the fetch, and 0 is the about box.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept so that onPrepareDialog and onSaveInstanceState can reach its fields and scroll
			// view.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new LegacyResetOnClick(this))
					.setOnCancelListener(new LegacyResetOnCancel(this));
			dialog = builder.create();
			break;
		case 3:
			ProgressDialog trackInfoProgress = new ProgressDialog(this);
			dialog = trackInfoProgress;
			trackInfoProgress.setMessage(getString(R.string.getting_track_info));
			trackInfoProgress.setIndeterminate(true);
			trackInfoProgress.setOnCancelListener(new LegacyCancelTaskOnCancel(this));
			break;
		case 0:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share provider's intent is built once here, from the track playing when the menu is
	 * created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set; a spinner requested earlier
		// is shown now that the item exists.
		if (needRefreshAction) {
	        refreshItem = menu.findItem(R.id.refresh);
			if (progressRunning) {
				showRefreshSpinner();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The item id holds the list position, which becomes a playlist index by adding listOffset;
	 * the group id picks the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
				        if (audioItem != null) {
				        	String message = describeItem(audioItem);
							// An item with nothing to describe shares listening_to with the app
							// title.
							if (message.length() == 0) {
								message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
				            shareIntent = new Intent(Intent.ACTION_SEND);
				            shareIntent.setType("text/plain");
				            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
				        }
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
						}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						pendingItem = audioItem;
						// Preparing dialog 3 reads pendingItem and starts the fetch.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable, non-live items are downloaded: directly with the cache
					// service bound, otherwise through a DOWNLOAD intent. Here autoplay is true;
					// group 12 below is the same with false.
					if ((audioItem != null) && (audioItem.isCacheable()) && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
				    		cacheService.downloadFile(audioItem.getUri(), false, true);
						}
						else {
						Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", true);
						startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if ((audioItem != null) && (audioItem.isCacheable()) && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
				    		cacheService.downloadFile(audioItem.getUri(), false, false);
						}
						else {
						Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", false);
						startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling requires the bound cache service; there is no intent fallback.
				if ((playlist != null) && (cacheService != null)) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
					playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if ((audioService != null) && (playlist != null)) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if (playlist.isSamePlaylist(servicePlaylist)) {
						// Pause (16) and stop (17) act only on the row the service is currently
						// playing from this playlist.
						if (playlist.isCurrentIndex(index)) {
							audioService.refresh();
			                audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null)) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if (playlist.isSamePlaylist(servicePlaylist)) {
						if (playlist.isCurrentIndex(index)) {
							audioService.refresh();
			                audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
				}
				break;
			case 18:
				// Rewinds the service to 0 when the row is the current track, and sets the cached
				// size of the row's URI to 0 whenever the cache service is bound. Rows are redrawn
				// if anything changed.
				boolean needUpdate = false;
				if ((audioService != null) && (playlist != null)) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if (playlist.isSamePlaylist(servicePlaylist)) {
						if (playlist.isCurrentIndex(index)) {
							needUpdate = true;
							audioService.refresh();
			                audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null) {
							cacheService.setSize(playlist.getUriAt(index), 0);
							}
						}
						else {
							if (cacheService != null) {
					    		needUpdate = true;
								cacheService.setSize(playlist.getUriAt(index), 0);
							}
						}
					}
					else {
						if (cacheService != null) {
				    		needUpdate = true;
							cacheService.setSize(playlist.getUriAt(index), 0);
						}
					}
					if (needUpdate) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
				    		// Deletes the cached copy directly, or through a DELETE intent when
				    		// the cache service is not bound.
				    		cacheService.deleteItem(audioItem.getUri());
						}
						else {
							Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups, like an item id of -1, go to the superclass.
				handled = super.onContextItemSelected(item);
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Negative indices are ignored; otherwise a tap plays that row.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle choices leave handled false, so after the mode is applied the item still goes to
	 * ActionBarHelper and the superclass. Repeat choices need a playlist and are passed on as well
	 * without one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
		}
		else if (id == R.id.refresh) {
			// The scroll position is saved before the rebuild so that refreshList can restore it.
			savePosition();
			expandPlaylist();
			handled = true;
		}
		else if (id == R.id.share) {
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
		}
		else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(PlaylistMode.SHUFFLE, null);
		}
		else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
		}
		else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		}
		else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		}
		else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		}
		else if (id == R.id.goto_current_track) {
			int index = -1;
			if (playlist != null) {
					// Requires the service to be playing this playlist; otherwise a toast says
					// there is no current track.
					if (isPlayingPlaylist()) {
						index = playlist.indexOf(audioService.getCurrentItem());
					}
			}
			if (index != -1) {
				// Converts the playlist index back to a list position.
				getListView().setSelection(index - listOffset);
			}
			else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
				handled = true;
			}
		if (!handled) {
			if (ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu submenu = shuffleItem.getSubMenu();
			if (submenu != null) {
				MenuItem itemToCheck = submenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (itemToCheck != null) {
					itemToCheck.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu submenu = repeatItem.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem itemToCheck = submenu.findItem(itemId);
				if (itemToCheck != null) {
					itemToCheck.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Saves the scroll position and playback state to preferences.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		savePosition();
		configurationRetained = false;
	}

	/**
	 * For dialog 2, fills each section and hides its heading, line and text when the value is
	 * empty. For dialog 3, starts the task that fetches track info for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Without showingTrackInfo, the previous contents stay.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						// An empty title shows the track_has_no_title string instead.
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							titleTextView.setText(trackInfoTitle);
						}
						else {
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}
					View headingView = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// Posted so that the scroll runs after the dialog lays out.
								sv.post(new LegacyScrollRunnable(this, sv));
							}
						}
					}
					else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == 3) {
			// Choice of loader: live streams fetch server metadata, assets are read through a file
			// descriptor, and other items are read through their URI. Each task reports to a
			// callback holding this activity and the item.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String url = item.getUri();
					// Otherwise the dialog is completed with empty metadata, which fillTrackInfo
					// reduces to title and description.
					if (hasNewHtml(url)) {
						pendingItem = item;
						LegacyLoadCallback callback = new LegacyLoadCallback(this, item);
						MetadataLoadTask task = new MetadataLoadTask(callback);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
					else {
						applyTrackInfo(item, LoadResult.empty());
					}
				}
				else {
					pendingItem = item;
					LegacyTrackInfoCallback callback = new LegacyTrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						loadTask = task;
						try {
							String filename = item.getUri();
							// With no playlist yet (a turned screen still loading it), the bare
							// name fails in openFd below.
							String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
							String assetPath;
							if ((playlistFolder != null)
									&& !("".equals(playlistFolder))) {
								assetPath = playlistFolder + "/" + filename;
							} else {
								assetPath = filename;
							}
							AssetFileDescriptor descriptor = getAssets()
									.openFd(assetPath);
							task.execute(new AssetFileDescriptor[] { descriptor });
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (mainHandler != null) {
								mainHandler.post(new LegacyTrackStartRunnable(this,
										item));
							}
						}
					} else {
						UrlLoadTask task = new UrlLoadTask(callback);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending item, LegacyUnableToGetInfoRunnable is posted.
				if (mainHandler != null) {
					mainHandler.post(new LegacyUnableToGetInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * For expandable playlists, the manager's last status decides: EXPANDED triggers a new
	 * expansion, SAVED reloads the file if it is under a day old, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Audio75234_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else {
				if (status == PlaylistStatus.SAVED) {
					long allowedAge = DateUtils.DAY_IN_MILLIS;
					loadPlaylist(allowedAge);
				}
			}
		}
	}

	/**
	 * The list state is held until onResume, where it is applied once and cleared.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
		}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}
	/**
	 * Marks that the instance is kept through a configuration change; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back. The track info scroll offset is taken from the live
	 * dialog only while it is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					infoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", infoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressRunning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service once per start, registers the three receivers that onStop removes,
	 * and then syncs the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			// The bind intent carries the START action and player type 0.
			Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.audio.action.START", null, this, AudioService.class);
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED");
			intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED");
			intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED");
			intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio75234$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio75234$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio75234$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
	    // Without a service reference the bar is left disabled.
	    updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is busy saving or expanding. It then cancels
	 * cache sync, unbinds, unregisters every receiver, and drops cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if ((playlistExpandable) && !(Audio75234_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds once a bind was asked for, even if its connection has not arrived yet.
		if (serviceConnected || bindRequested) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping these views makes later calls look them up again in the current layout.
		trackTitleView = null;
		seekBar = null;
		// Also clears any pending spinner request.
		hideRefreshSpinner();
		ActivityLifecycleHelper.onStop(this);
	}

}
