/*
 * Drives a list screen for a fixed playlist built from array resources: it shows the tracks, binds
 * to AudioService for playback, and keeps the play/pause buttons, seek bar, time labels, title and
 * mode icons in step with the service. A non-expandable playlist is built directly from the
 * arrays; an expandable one comes from Audio75256_PlaylistManager, which is asked to load a saved
 * JSON file or to expand the arrays and answers through broadcasts that call back into this class.
 * Repeat and shuffle modes persist in shared preferences and are copied onto both the local and
 * the service's playlist. onStart binds and registers the receivers, onStop unbinds, unregisters
 * and saves, and track-info dialog data survive configuration changes through the saved instance
 * state.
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
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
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

public class Audio75256 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by every instance; onCreate asks it whether the home button acts as up.
	 */
	private static HomeAsUpResolver themeHelper = new HomeAsUpResolver();
	private static boolean themeHelperReady = true;
	
	/**
	 * -1 means not resolved yet; onCreate fills it once, and it then feeds the action bar theme
	 * and the app title used as the share fallback.
	 */
	int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * The list shown on screen. It can differ from the service's playlist, which isPlaylistPlaying
	 * checks; the playlist receiver replaces it after a load or expansion.
	 */
	Playlist playlist;
	
	/**
	 * Last text passed to setTrackTitle. It is saved with the instance state and compared with the
	 * no_track string by the service receiver.
	 */
	String statusText;
	
	/**
	 * Null until assigned by the connection, and cleared again in onDestroy.
	 */
	AudioService audioService;
	
	AudioCacheService audioCacheService;
	
	private Toast toast = null;
	
	boolean connected;
	
	/**
	 * serviceConnected marks an established connection and bindRequested a bindService call;
	 * together they stop onStart from binding twice, and onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	
	private boolean bindRequested = false;
	
	/**
	 * True when the track resources need the playlist manager. It decides in onCreate, onRestart
	 * and onStop whether the manager is used, and survives restarts through saved state.
	 */
	private boolean playlistExpandable;
	
	/**
	 * These four flags and shareMenuEnabled gate the matching context-menu entries and actions;
	 * all start true and no code here changes them.
	 */
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;
	
	private boolean shareEnabled = true;
	
	private boolean shareMenuEnabled = true;
	
	/**
	 * Whether the options menu keeps the refresh item; it is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	
	/**
	 * True while the track info dialog is up; saved and restored so the dialog comes back after
	 * rotation.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Null until the menu is built with a refresh item; showProgress falls back to progressPending
	 * while it is null.
	 */
	private MenuItem refreshMenuItem;

	boolean trackInfoShown = false;
	
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Added to list positions to get playlist indices; it starts at 0 and no code here changes it.
	 */
	private int listOffset;
	
	/**
	 * Set when the spinner was asked for before the refresh item existed; onCreateOptionsMenu
	 * applies it.
	 */
	private boolean progressPending;
	
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
	 */
	private Parcelable listState;
	
	/**
	 * Created with the activity, so posted runnables run on its main thread.
	 */
	private final Handler mainHandler = new Handler();
	
	private Audio75256$AudioServiceReceiver audioServiceReceiver;
	
	private Audio75256$SetRingtoneReceiver ringtoneReceiver;
	
	private Audio75256$PlaylistManagerReceiver playlistReceiver;
	
	private android.os.AsyncTask<?, ?, ?> loadTask;
	
	private View trackInfoView;
	
	/**
	 * Track whose info is being fetched; set by the context menu before the progress dialog opens
	 * and cleared once results are handed to showTrackInfoAsync.
	 */
	AudioItem pendingItem;
	
	/**
	 * The running info fetch; cancelled in onDestroy.
	 */
	FetchTask infoTask;
	
	/**
	 * Compared by hasNewHtml; a live-stream URI equal to it skips the fetch. Being volatile, a
	 * write from any thread is seen by the next read.
	 */
	volatile String lastBadHtml;
	
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int displayRotation = -1;
	
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;
	
	AudioCacheStore cacheStore;

	/**
	 * The same connection object must be passed to bindService and unbindService, so it is created
	 * once with the activity.
	 */
	private ServiceConnection audioConnection = new Audio75256$AudioConnection(this);

	private ServiceConnection cacheConnection = new Audio75256$CacheConnection(this);
	
	LoadingIndicator progressIndicator = new LoadingIndicator(new Audio75256$LoadingCallback(this));

	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new Audio75256$SeekUpdater(this);
	
	private ImageView backgroundImage;
	
	TextView currentTimeView;
	
	private TextView totalTimeView;
	
	SeekBar seekBar;
	
	/**
	 * Looked up lazily. playTrackAt and onStop null it, and updateSeekBar treats null as the cue
	 * to reload the title from the service.
	 */
	private TextView trackTitleView;

	/**
	 * When true, the next refreshListAdapter with a service may start track 0; onCreate clears it.
	 */
	boolean listNeedsUpdate;
	
	/**
	 * Builds "title (artist, album, genre)" from only the non-empty parts. For example, title "A"
	 * with an empty artist, album "B" and genre "C" gives "A (B, C)". With no title, the URI alone
	 * is used. A null item gives an empty text.
	 */
	private String getNowPlayingText(AudioItem audioItem) {
		String text = "";

		if (audioItem != null) {
			String title = audioItem.getTitle();

			if (title != null && title.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String genre = audioItem.getGenre();
				text = title;

				boolean showArtist = artist != null && artist.length() > 0;
				boolean showAlbum = album != null && album.length() > 0;
				boolean showGenre = genre != null && genre.length() > 0;

				if (showArtist || showAlbum || showGenre) {
					text += " (";
					if (showArtist) {
						text += artist;

						if (showAlbum) {
							text += ", " + album;
						}

						if (showGenre) {
							text += ", " + genre;
						}
					} else if (showAlbum) {
						text += album;

						if (showGenre) {
							text += ", " + genre;
						}
					} else if (showGenre) {
						text += genre;
					}

					text += ")";
				}
				
				// Link items get a space and their URI after the text built so far.
				if (audioItem.isLink()) {
					if (text.length() > 0) {
						text += " ";
					}
					
					text += audioItem.getUri();
				}
			} else {
				String uri = audioItem.getUri();

				if (uri != null && uri.length() > 0) {
					text = audioItem.getUri();
				}
			}
		}

		// The composed text is wrapped in the listening_to format string; an item with neither
		// title nor URI gives "" instead.
		return "".equals(text) ? "" : getString(R.string.listening_to, text);
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the position is valid,
	 * the track is not a live stream, and, for a ringtone, that the device is a phone. Each
	 * failure shows a long toast; success hands item, folder and type to SetRingtoneService.
	 * getRingtoneTypeName throws for any type other than the three RingtoneManager types.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;

			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.class);
						intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the JSON file, passing maxAgeMillis as the MAX_AGE extra:
	 * 0 from onCreate while track info is pending, 86,400,000 (one day) otherwise. The answer
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.action.LOAD",
				null, this, Audio75256_PlaylistManager.class);
		intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
				"Audio75256_playlist.json");
		intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	// Fills the track info fields, adding the stream status when metadata is available.
	void setTrackInfo(AudioItem item, LoadResult metadata) {
		// Compared with !=, so only the exact object returned by empty() counts as no metadata.
		if (metadata != null && metadata != LoadResult.empty()) {
			String newline = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				// A song title goes two line breaks below the item title.
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// Status 0 reads as offline and any other value as online; listener, peak, maximum and
			// bitrate lines follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// These three are blanked for every track, so the dialog hides their rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears infoTask and pendingItem to mark the fetch finished, then posts the display through
	 * mainHandler, so the caller may be on any thread.
	 */
	void showTrackInfoAsync(AudioItem item, LoadResult loadResult) {
		infoTask = null;
		pendingItem = null;

		if (mainHandler != null) {
			mainHandler.post(new Audio75256$ShowTrackInfoRunnable(this, item, loadResult));
		}
	}

	private void updateShuffleIcon(PlaylistMode playlistMode) {
		ImageView iconView = (ImageView) findViewById(R.id.indicator_shuffle);

		if (iconView != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the mode on the local playlist and on the service's playlist, shuffling only when
	 * switching to SHUFFLE. The service's list is left in place when hasSameOrder says it matches
	 * the local one, and always shuffled when there is no local list. The mode is then stored and
	 * an optional toast shown.
	 */
	private void setShuffleMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);

			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);

			if (playlistMode == PlaylistMode.SHUFFLE) {
				if (playlist != null) {
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(playlistMode);

		// commit writes synchronously; the stored enum name is what getPlaylistMode reads back.
		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(SETTING_PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView iconView = (ImageView) findViewById(R.id.indicator_repeat);

		if (iconView != null) {
			switch (repeatMode) {
			case OFF:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the local playlist, updates the icon, stores the name
	 * for getRepeatMode, and shows the toast only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(SETTING_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, then
	 * restores the scroll position saveListPosition stored (row 0, offset 0 if none).
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			PlaylistAdapter adapter;

			if (this.getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio75256);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, top);
			}

			// An idle service starts track 0; a paused one does so only if it holds a different
			// playlist; a playing one is left alone. The flag is cleared only when both playlist
			// and service exist.
			if (listNeedsUpdate && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isIdle()) {
					playTrackAt(0);
				} else if (audioService.isPaused()) {
					if (!playingPlaylist) {
						playTrackAt(0);
					}
				}

				listNeedsUpdate = false;
			}
		}
	}

	/**
	 * True for any non-null string other than lastBadHtml; null gives false.
	 */
	boolean hasNewHtml(String newHtml) {
		return newHtml != null && !newHtml.equals(lastBadHtml);
	}

	/**
	 * Exactly one of the two buttons is visible: pause when isPlaying is true and this screen's
	 * playlist is the service's, play otherwise. A button missing from the layout is skipped.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		final boolean showPauseButton = isPlaying && isPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service gives for it.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Moves the playlist's current index, hands the playlist to the service and starts its play
	 * action with TRACK_INDEX. The item is read from the list adapter, so the adapter must already
	 * be set and position must be a playlist index. Without a connection it also binds; otherwise
	 * it refreshes the seek bar.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem) this.getListAdapter().getItem(position);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX", position);
			startService(intent);

			// Forces the next updateSeekBar to reload the title from the service.
			trackTitleView = null;

			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands the playlist to the service, keeping the service's current track selected when possible.
	void applyPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.prepareCompare();

				// When the service's list differs from the local one, the new list is used only if
				// it has the same tracks; otherwise the method returns and the service keeps its
				// own list.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Keeps the service's index if the item there is still its current item;
					// otherwise looks the current item up in the new list by item, then by URI,
					// staying -1 when absent. E.g. the service playing X while its index 3 holds Y
					// leads to a search for X.
					int index = servicePlaylist.getCurrentIndex();

					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);

							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Copied from the service even when the two lists are equal.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Creates one Toast lazily and reuses it, changing its text for each message.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display strings; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;

		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return typeName;
	}

	/**
	 * The label is looked up lazily; a layout without it turns the call into a no-op, as in
	 * setCurrentTime.
	 */
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Builds a template playlist with the same name, modes and owner but no tracks set, publishes
	 * it as the manager's current playlist, then asks the manager to fill it from the four
	 * resource arrays and save it to the JSON file. The spinner starts and is cleared by the
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast. If the builder returns null, a toast shows
	 * and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		String baseName = "Audio75256/playlist_506183_532887_75256";

		Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio75256_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this)
				.setName(baseName).setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName());

		Playlist templatePlaylist = builder.build();
		if (templatePlaylist != null) {
			Audio75256_PlaylistManager.setCurrentPlaylist(templatePlaylist);

			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio75256_track_files);
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio75256_track_titles);
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio75256_track_descriptions);
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio75256_track_types);
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
					"Audio75256_playlist.json");
			intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(intent);

			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshListAdapter(getListView());
		}
	}

	/**
	 * statusText is recorded even when the view is missing, so the saved state keeps it.
	 */
	final void setTrackTitle(String currentTitle) {
		statusText = currentTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(currentTitle);
		}
	}

	/**
	 * Reads the stored repeat name, defaulting to OFF when none is stored; RepeatMode.valueOf
	 * throws if the stored text is not a constant name.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFS_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(SETTING_REPEAT_MODE,
					RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Reads the stored shuffle name, defaulting to SEQUENTIAL when none is stored; valueOf throws
	 * on a name that is not a constant.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFS_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString(SETTING_PLAYLIST_MODE,
					PlaylistMode.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getShuffleMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top offset, e.g. row 5 scrolled 12 pixels up is saved
	 * as 5 and -12, for refreshListAdapter to restore with setSelectionFromTop. Playback state and
	 * current index are stored too when a playlist exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * Does not look at the playback state, so a paused or stopped service with this playlist also
	 * counts.
	 */
	final boolean isPlaylistPlaying() {
		return (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Does nothing, not even stopping the indicator, until currentTimeView has been looked up.
	 */
	void stopProgressIndicator() {
		if (progressIndicator != null && currentTimeView != null) {
			progressIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing telephony service counts as a phone; only PHONE_TYPE_NONE counts as not.
	 */
	private boolean isCellularPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's current track: its now-playing text unless that is no_track, plus the
	 * URI for link items. Without a service track it uses the local current item through
	 * getNowPlayingText. If neither yields text, the listening_to string with the app title is
	 * shared.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";

		if (audioService != null && audioService.hasTrack()) {
			String currentTitle = audioService.getNowPlayingText();

			if (currentTitle != null && currentTitle.length() > 0 &&
					!currentTitle.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, currentTitle);
			}

			AudioItem audioItem = audioService.getCurrentItem();

			if (audioItem != null && audioItem.isLink()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}

				nowPlayingText += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			nowPlayingText = getNowPlayingText(audioItem);
		}

		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return intent;
	}

	/**
	 * Puts the indeterminate progress view into the refresh item, or, while the menu is not built,
	 * sets progressPending so onCreateOptionsMenu does it later.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Unlike updateSeekBar, keeps an already found seek bar.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Also clears progressPending, so a menu built afterwards shows no spinner.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * Re-queries the seek bar on every call because onStop nulls it. The bar is enabled only while
	 * the service holds this playlist; its maximum is the duration, and -1 for position or
	 * duration shows 0:00. While playing, seekUpdater is posted one second ahead, and a new
	 * SeekBarListener is attached each time.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// A null title view means it was reset, so the title is refreshed from the
					// service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new Audio75256$SeekBarListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands the local playlist to the manager through setCurrentPlaylist, the same static slot
	 * expandPlaylist uses, before starting the SAVE request.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.action.SAVE",
				null, this, Audio75256_PlaylistManager.class);
		intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
				"Audio75256_playlist.json");
		Audio75256_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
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
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			// Play re-hands the playlist to the service and plays its current index, or 0 without
			// a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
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
				// Prev and Next go to the service only while it holds this playlist; otherwise
				// they move the local current index and redraw the list.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(NextReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a click switches to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each.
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

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// The item id holds the list position set by onCreateContextMenu and the group id picks
		// the action; listOffset turns the position into a playlist index.
		final int itemId = item.getItemId();
		boolean handled = false;

		if (itemId != ListView.INVALID_POSITION) {
			final int adjustedPosition = listOffset + itemId;
			final int groupId = item.getGroupId();

			switch (groupId) {
			// Play and restart both go through playTrackAt.
			case CONTEXT_MENU_GROUP_PLAY:
				playTrackAt(adjustedPosition);
				break;

			case CONTEXT_MENU_GROUP_RESTART:
				playTrackAt(adjustedPosition);
				break;

			case CONTEXT_MENU_GROUP_STOP:
				// Stop and pause act only on the track the service is on, and only while it holds
				// this playlist.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(adjustedPosition)) {
					audioService.refresh();
					audioService.setAutoResume(false);

					final Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case CONTEXT_MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(adjustedPosition)) {
					audioService.refresh();
					audioService.setAutoResume(false);

					final Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;

			case CONTEXT_MENU_GROUP_REWIND:
				// Seeks to 0 when that track is playing here; in both cases a bound cache service
				// has the cached size for its URI set to 0. The list redraws only if one of these
				// happened.
				if (audioService != null && playlist != null) {
					boolean updateList = false;

					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjustedPosition)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getUriAt(adjustedPosition), 0);
						}

						updateList = true;
					} else if (audioCacheService != null) {
						audioCacheService.setSize(playlist.getUriAt(adjustedPosition), 0);

						updateList = true;
					}

					if (updateList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case CONTEXT_MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(adjustedPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case CONTEXT_MENU_GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(adjustedPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case CONTEXT_MENU_GROUP_ALARM:
				if (alarmEnabled) {
					setAsRingtone(adjustedPosition, RingtoneManager.TYPE_ALARM);
				}
				break;

			case CONTEXT_MENU_GROUP_TRACK_INFO:
				// Stores the item and opens the progress dialog; onPrepareDialog then starts the
				// fetch.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);

					if (audioItem != null) {
						pendingItem = audioItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;

			case CONTEXT_MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(adjustedPosition);

						if (audioItem != null) {
							// Falls back to the listening_to string with the app title when the
							// item yields no text.
							String nowPlayingText = getNowPlayingText(audioItem);

							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							Toast.makeText(Audio75256.this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio75256.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Only cacheable, non-live items are downloaded: through the bound cache service, or
			// else via a DOWNLOAD intent. The autoplay flag is true here and false in the next
			// group.
			case CONTEXT_MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);

					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.downloadFile(
											audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent(
											"renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD", null,
											this.getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				break;

			case CONTEXT_MENU_GROUP_DOWNLOAD_NO_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);

					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.downloadFile(
											audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent(
											"renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD", null,
											this.getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;

			case CONTEXT_MENU_GROUP_DELETE_DOWNLOAD:
				// Without a bound cache service this does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);

					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			// Uses the bound cache service when present, else sends a DELETE intent.
			case CONTEXT_MENU_GROUP_DELETE_DOWNLOAD_NO_BROADCAST:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(adjustedPosition);

					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DELETE", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Unknown groups return the superclass result directly.
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout comes first: the controls stub is inflated, then the buttons and mode boxes get
		// this activity as click listener.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated view's own id instead of the stub's.
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();

			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleText = (TextView) inflated.findViewById(R.id.track_title);

				if (trackTitleText != null) {
					// A colour parse failure is ignored and the title keeps its layout colour.
					try {
						trackTitleText.setTextColor(
								android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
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

		ImageButton btn;

		btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

		View view;

		view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();

		if (bar != null) {
			ActionBarHelper.setupHomeButton(bar, false, themeHelper.shouldUseHomeAsUp(this,
					"classic"));

			ActionBarHelper.applyTheme(this, bar, themeId);
		}

		ListView listView = this.getListView();

		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageHelper.loadImage(backgroundImage, getResources(),
					R.drawable.audio75256_background_image);
		}

		View frostingLayer = findViewById(R.id.background_frosting);

		if (frostingLayer != null) {
			frostingLayer.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoDialogPending = false;

		// Restores the track-info fields, title, spinner flag and refresh and expandable flags
		// written by onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(CONFIG_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(CONFIG_LAST_BAD_7_HTML);

			pendingItem = savedInstanceState.getParcelable(CONFIG_FETCHING_TRACK);
			// A pending fetch or an open dialog both count as pending.
			trackInfoDialogPending = pendingItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString(CONFIG_TITLE);
			trackInfoAlbum = savedInstanceState.getString(CONFIG_ALBUM);
			trackInfoArtist = savedInstanceState.getString(CONFIG_ARTIST);
			trackInfoYear = savedInstanceState.getString(CONFIG_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(CONFIG_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(CONFIG_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(CONFIG_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(CONFIG_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean(CONFIG_PENDING_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(CONFIG_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(CONFIG_PLAYLIST_EXPANDABLE);
		}

		listNeedsUpdate = false;

		// With the manager idle, an expandable playlist is requested from it, with max age 0 while
		// track info is pending and one day otherwise; a non-expandable one is built from the
		// arrays at once.
		if (!Audio75256_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio75256_track_types,
					R.array.Audio75256_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				long maxAgeMillis = 0;

				if (!showingTrackInfo && !trackInfoDialogPending) {
					maxAgeMillis = 24 * 60 * 60 * 1000;
				}

				requestPlaylistLoad(maxAgeMillis);
			} else {
				playlist = new PlaylistBuilder(this).setName("Audio75256/playlist_506183_532887_75256").setTracks(this, R.array.Audio75256_track_files, R.array.Audio75256_track_titles, R.array.Audio75256_track_descriptions, R.array.Audio75256_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

				refreshListAdapter(listView);
			}
		} else {
			// While the manager is busy, a fresh start only recomputes the flags, a running
			// expansion shows the spinner, and the result arrives through the receiver registered
			// in onStart.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio75256_track_types, R.array.Audio75256_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio75256_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		
		ActivityTheme.apply(this);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Each entry stores info.position, not the offset index, as its id, and
		// onContextItemSelected adds listOffset again. Nothing is added for an invalid index, and
		// the ringtone entry appears only on phones.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int adjustedPosition = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(adjustedPosition)) {
			AudioItem audioItem = playlist.getItem(adjustedPosition);
			if (audioItem != null) {
				String title = audioItem.getTitle();
				menu.setHeaderTitle(title);

				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isCellularPhone()) {
				menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_GROUP_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_GROUP_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_ABOUT: {
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		}

		case DIALOG_TRACK_INFO: {
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio75256$TrackInfoOkListener(this))
					.setOnCancelListener(new Audio75256$TrackInfoCancelListener(this));

			dialog = builder.create();
			break;
		}
		case DIALOG_GET_TRACK_INFO: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);

			progressDialog.setOnCancelListener(new Audio75256$ProgressCancelListener(this));
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				// The share intent is built now, so it reflects the track at menu creation.
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// A spinner requested before the menu existed is applied here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		// Cancelling the fetch and dropping pendingItem keep late results from reaching a
		// destroyed screen.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		long adjustedPosition = listOffset + position;

		// Negative adjusted positions are ignored.
		if (adjustedPosition >= 0) {
			playTrackAt((int) adjustedPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}

			handled = true;
			break;
		}

		case R.id.refresh: {
			// The scroll position is saved first so refreshListAdapter can restore it after the
			// expansion.
			saveListPosition();

			expandPlaylist();
			handled = true;
			break;
		}

		case R.id.share: {
			final Intent intent = createShareIntent();
			startActivity(intent);

			handled = true;
			break;
		}

		// Shuffle items leave handled false, so ActionBarHelper and the superclass also see them.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Repeat items count as handled only with a playlist.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			// Found only while the service holds this playlist; the playlist index becomes a list
			// row by subtracting listOffset.
			int currentIndex = -1;

			if (playlist != null) {
				AudioService service = audioService;

				if (service != null && isPlaylistPlaying()) {
					currentIndex = playlist.indexOf(service.getCurrentItem());
				}
			}

			if (currentIndex != -1) {
				getListView().setSelection(currentIndex - listOffset);
			} else {
				Toast.makeText(Audio75256.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}

			handled = true;
			break;

		default:
			break;
		}

		return handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		// Saves the scroll position and playback state on every pause.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The title always shows, with a fallback string; the artist, album, year, stream status
		// and description sections each show heading, divider and text only when their field is
		// non-empty.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text;
				View heading, line;

				text = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posted so the scroll restore runs after the dialog has been laid
							// out.
							scrollView.post(new Audio75256$ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_TRACK_INFO) {
			// Live streams use a metadata task unless their URI equals lastBadHtml, which shows
			// empty info at once; assets open from the playlist folder; anything else loads by
			// URI. With no pending item a toast is posted.
			final AudioItem item = pendingItem;

			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (!hasNewHtml(item.getUri())) {

						showTrackInfoAsync(item, LoadResult.empty());
					} else {
						pendingItem = item;
						CacheLoadListener listener = new CacheLoadListener(Audio75256.this, item);

						MetadataLoadTask task = new MetadataLoadTask(listener);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				} else {
					pendingItem = item;
					TrackInfoListener listener = new TrackInfoListener(this, item);

					if (item.isAsset()) {
						AssetInfoTask loader = new AssetInfoTask(listener);
						infoTask = loader;

						try {
							String assetName = item.getUri();
							String baseDir = (playlist != null) ? playlist.getFolder() : null;

							if (baseDir != null && !"".equals(baseDir)) {
								// E.g. folder "audio" and URI "a.mp3" open "audio/a.mp3".
								assetName = baseDir + "/" + assetName;
							}

							AssetManager assets = getAssets();
							AssetFileDescriptor afd = assets.openFd(assetName);

							loader.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException ex) {
							ex.printStackTrace();
							infoTask = null;
							pendingItem = null;

							if (mainHandler != null) {
								mainHandler.post(new ShowErrorRunnable(this, item));
							}
						}
					} else {
						UrlLoadTask task = new UrlLoadTask(listener);
						infoTask = task;
						String uri = item.getUri();
						task.execute(new String[] { uri });
					}
				}
			} else {
				if (mainHandler != null) {
					mainHandler.post(new UnableToGetInfoToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries matching the stored modes each time the menu opens.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		SubMenu subMenu = item != null ? item.getSubMenu() : null;

		if (subMenu != null) {
			PlaylistMode playlistMode = getPlaylistMode();
			int selectedId;

			if (playlistMode == PlaylistMode.SEQUENTIAL) {
				selectedId = R.id.shuffle_mode_off;
			} else {
				selectedId = R.id.shuffle_mode_on;
			}

			item = subMenu.findItem(selectedId);
			if (item != null) {
				item.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		subMenu = item != null ? item.getSubMenu() : null;

		if (subMenu != null) {
			RepeatMode repeatMode = getRepeatMode();
			int selectedId;
			switch (repeatMode) {
			case OFF:
				selectedId = R.id.repeat_mode_off;
				break;

			case ONE_TRACK:
				selectedId = R.id.repeat_mode_single;
				break;

			case ALL_TRACKS:
				selectedId = R.id.repeat_mode_all;
				break;

			default:
				selectedId = R.id.repeat_mode_off;
				break;
			}

			item = subMenu.findItem(selectedId);
			if (item != null) {
				item.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// An EXPANDED status expands again and SAVED reloads with a one-day max age; other
		// statuses do nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();

			PlaylistStatus status = Audio75256_PlaylistManager.getStoredStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume applies it to the list view.
		listState = savedInstanceState.getParcelable(CONFIG_LIST_STATE);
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(CONFIG_LIST_STATE, listState);

		if (pendingItem != null) {
			outState.putParcelable(CONFIG_FETCHING_TRACK, pendingItem);
		}

		outState.putString(CONFIG_LAST_BAD_7_HTML, lastBadHtml);
		outState.putBoolean(CONFIG_TRACK_INFO, showingTrackInfo);

		// The scroll offset is written only while the dialog is showing; otherwise onCreate reads
		// the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(CONFIG_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(CONFIG_TITLE, trackInfoTitle);
		outState.putString(CONFIG_ALBUM, trackInfoAlbum);
		outState.putString(CONFIG_ARTIST, trackInfoArtist);
		outState.putString(CONFIG_YEAR, trackInfoYear);
		outState.putString(CONFIG_SHOUTCAST, trackInfoShoutcast);
		outState.putString(CONFIG_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(CONFIG_PENDING_PROGRESS, progressPending);
		outState.putBoolean(CONFIG_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(CONFIG_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(CONFIG_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getPlayerType(this);

		// Binds with a START intent unless already connected or waiting; BIND_AUTO_CREATE creates
		// the service when needed.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;

			Intent serviceIntent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null; onStop unregisters and nulls
		// them so the next start registers them again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio75256$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio75256$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio75256$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Brings the seek bar and buttons up to date with the service as it is now.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves an expandable playlist unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio75256_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// A connection, or a bind still waiting for it, is unbound, and both flags are reset so the
		// next onStart binds again.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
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

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Nulled so that the next lookups find the views afresh.
		trackTitleView = null;
		seekBar = null;

		hideProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	/**
	 * One preference file for both modes, holding their enum names.
	 */
	private static final String SHARED_PREFS_NAME = "renmevia.developper_studio.renmevia_sabah_massa.AudioActivity";

	private static final String SETTING_REPEAT_MODE = "REPEAT_MODE";

	private static final String SETTING_PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate.
	 */
	private static final String CONFIG_LAST_BAD_7_HTML = "LastBad7Html";

	private static final String CONFIG_FETCHING_TRACK = "GettingTrackInfo";

	private static final String CONFIG_TRACK_INFO = "ShowingTrackInfo";

	private static final String CONFIG_TITLE = "TrackInfoTitle";

	private static final String CONFIG_ALBUM = "TrackInfoAlbum";

	private static final String CONFIG_ARTIST = "TrackInfoArtist";

	private static final String CONFIG_YEAR = "TrackInfoYear";

	private static final String CONFIG_SHOUTCAST = "TrackInfoShoutcast";

	private static final String CONFIG_DESCRIPTION = "TrackInfoDescription";

	private static final String CONFIG_SCROLL_Y = "TrackInfoScrollY";

	private static final String CONFIG_STATUS_TEXT = "StatusText";

	private static final String CONFIG_PENDING_PROGRESS = "StartProgressWhenActionReady";

	private static final String CONFIG_NEED_REFRESH_ACTION = "NeedRefreshAction";

	private static final String CONFIG_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	private static final String CONFIG_LIST_STATE = "listState";

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;

	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * Context menu group ids that onContextItemSelected switches on.
	 */
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;

	private static final int CONTEXT_MENU_GROUP_NOTIFICATION = 2;

	private static final int CONTEXT_MENU_GROUP_ALARM = 3;

	private static final int CONTEXT_MENU_GROUP_SHARE = 4;

	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;

	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 11;

	private static final int CONTEXT_MENU_GROUP_DOWNLOAD_NO_PLAY = 12;

	private static final int CONTEXT_MENU_GROUP_DELETE_DOWNLOAD = 13;

	private static final int CONTEXT_MENU_GROUP_PLAY = 14;

	private static final int CONTEXT_MENU_GROUP_RESTART = 15;

	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;

	private static final int CONTEXT_MENU_GROUP_STOP = 17;

	private static final int CONTEXT_MENU_GROUP_REWIND = 18;

	private static final int CONTEXT_MENU_GROUP_DELETE_DOWNLOAD_NO_BROADCAST = 19;

}
