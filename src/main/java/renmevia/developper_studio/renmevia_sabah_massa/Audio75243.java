/*
 * Shows a list of audio tracks and drives their playback through a bound AudioService. The list
 * comes straight from resource arrays or, when those arrays name expandable sources, from the
 * Audio75243_PlaylistManager service, which loads, expands and saves it and answers by broadcast.
 * onStart binds the service and registers three receivers, onStop undoes both, and the receivers
 * call back into package-visible methods here to update the seek bar, buttons, title and list.
 * Commands reach the service as startService intents built from action strings it supplies.
 * Shuffle and repeat modes live in shared preferences.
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

public class Audio75243 extends SherlockListActivity
        implements View.OnClickListener {
    static boolean autoResume = true;
    private static HomeAsUpResolver themeResolver = new HomeAsUpResolver();
    private Audio75243$AudioServiceReceiver serviceReceiver;
    private Audio75243$SetRingtoneReceiver ringtoneReceiver;
    private Audio75243$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * -1 means the theme is not resolved yet; onCreate fills it once from ActionBarHelper and
     * later calls reuse it.
     */
    int themeId = -1;
    private PlayerType streamType = PlayerType.STREAM;
    Playlist playlist;
    AudioService audioService;
    /**
     * Bound cache service; while it is null, downloads and deletes are sent as intents to
     * AudioCacheService instead.
     */
    AudioCacheService cacheService;
    private Toast toast = null;
    boolean cacheServiceBound;
    /**
     * serviceConnected and serviceBinding together keep onStart and playTrackAt from binding
     * twice; onStop unbinds if either is set and clears both.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    private ServiceConnection playerConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * seekBar and the view fields below are looked up lazily and cached; onStop sets seekBar and
     * trackTitleView back to null so they are found again after the next start.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private TextView totalTimeView;
    /**
     * Last text given to setTrackTitle; saved in instance state and compared against the no_track
     * string by the service receiver.
     */
    String statusText;
    private ImageView backgroundImage;
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareMenuVisible = true;
    boolean restoring = false;
    /**
     * Added to list positions to get playlist indexes, and subtracted when selecting a row for a
     * playlist index.
     */
    private int listOffset;
    private final Handler uiHandler = new Handler();
    private int rotation = -1;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show the refresh spinner made before the options menu existed;
     * onCreateOptionsMenu replays it.
     */
    private boolean progressPending;
    /**
     * When set, refreshListAdapter may start the first track once the adapter is ready, and then
     * clears it; onCreate resets it to false.
     */
    boolean listNeedsRefresh;
    /**
     * Whether the options menu keeps its refresh item; set only when the playlist is expandable.
     */
    private boolean needRefreshAction;
    int trackInfoScrollY;
    /**
     * Compared by hasNewHtml; volatile, so a write made on another thread is seen by the UI
     * thread.
     */
    volatile String lastBadHtml;
    /**
     * Whether the resource arrays name sources that need expansion; it picks loading or building
     * in onCreate and gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    boolean showingTrackInfo;
    /**
     * The running track info task; cleared when results are shown and cancelled in onDestroy. The
     * task itself is not saved across recreation, but trackInfoItem is.
     */
    FetchTask trackInfoLoader;
    /**
     * Cancelled and cleared in onStop.
     */
    private PlayerStateSyncTask stateSyncTask;
    AudioCacheStore cacheStore;

	/**
	 * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_REFRESH_PENDING = "StartProgressWhenActionReady";
    private static final String STATE_STATUS_TEXT = "StatusText";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String LIST_STATE = "listState";
    private static final String PLAYLIST_FILENAME = "Audio75243_playlist.json";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PREFERENCES_NAME = "renmevia.developper_studio.renmevia_sabah_massa.AudioActivity";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), the age passed to the playlist manager when
     * loading a saved playlist.
     */
    private static final long DEFAULT_MAX_AGE = 86400000;
    private static final String MUSIC_SHARE_HISTORY_FILE_NAME = "share_history.xml";
    private static final String TIME_DEFAULT = "0:00";
    /**
     * Name given to the playlist that expandPlaylist builds; onCreate uses an identical literal
     * for the playlist built from resources.
     */
    private static final String URL = "Audio75243/playlist_506183_532887_75243";
    /**
     * Texts for the info dialog sections, filled by setTrackInfo and saved across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog fills it
     * every time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAITING_FOR_TRACK_INFO = 3;
    private View trackInfoView;
    /**
     * Item whose info is being fetched; non-null means a retrieval is pending, and it is saved so
     * onCreate can resume it.
     */
    AudioItem trackInfoItem;
    private static final String PLAYER_STATE = "playerState";
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean activityRetained;
    /**
     * List scroll state from the saved bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;

	/**
	 * Builds "title (artist, album, year)" with absent parts left out. For example, title "T",
	 * artist "A" and year "Y" give "T (A, Y)". With no title the URL is used instead. The result
	 * is wrapped in the listening_to string, and is empty when there is nothing to name.
	 */
	private String buildNowPlayingText (AudioItem item) {
		String text = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                text = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                if (haveArtist || haveAlbum || haveYear) {
                    text += " (";
                    if (haveArtist) {
                        text += artist;
                        if (haveAlbum) {
                            text += ", " + album;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveAlbum) {
                        text += album;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    text += ")";
                }
                // Link items append their URI after the title part, separated by a space: title
                // "T" with no other details gives "T " followed by the URI.
                if (item.isLink()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    text = item.getUri();
                }
            }
        }
        return "".equals(text) ? "" : Audio75243.this.getString(R.string.listening_to, text);
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, a track that is not a
	 * live stream, and, for ringtones only, a phone radio. Each failure shows its own toast. On
	 * success SetRingtoneService does the work from the item, the playlist folder and the
	 * RingtoneManager type; its answer comes back to SetRingtoneReceiver.
	 */
	private void setAsSound (int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                // An invalid position leaves item null and gives the could-not-get-item toast.
                if (item != null) {
                    boolean live = item.getTrackType().isLiveStream();
                    if (live) {
                        Toast.makeText(this, Audio75243.this.getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, Audio75243.this.getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to read the saved playlist file, with maxAge in milliseconds;
	 * onCreate passes 0 while track info is involved and a day otherwise. The answer arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver turns the latter into
	 * expandPlaylist.
	 */
	private void loadPlaylistWithMaxAge (long maxAge) {
        Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.action.LOAD", null, this, Audio75243_PlaylistManager.class);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
	}

	// Fills the track info fields from the item and, for live streams, its server status.
	final void setTrackInfo (AudioItem item, LoadResult loadResult) {
        // Compared by identity with LoadResult.empty(), so only that shared value counts as no
        // result; a null loadResult is treated the same way.
        if (loadResult != null && loadResult != LoadResult.empty()) {
            String separator = System.getProperty("line.separator");
            // A current song title goes under the track title after a blank line: "Station" and
            // "Song" give "Station", two line separators, then "Song".
            if (loadResult.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + loadResult.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Status, listener counts, peak, maximum and bitrate, one per line; any nonzero status
            // counts as online.
            trackInfoShoutcast = new StringBuilder()
                    .append(loadResult.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(loadResult.getCurrentListeners()), Integer.valueOf(loadResult.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(loadResult.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(loadResult.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(loadResult.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those three
        // rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
	}

	/**
	 * Ends a track info retrieval: with trackInfoLoader and trackInfoItem cleared,
	 * onSaveInstanceState no longer saves a pending retrieval. The display work is posted through
	 * uiHandler, which belongs to the thread that built the activity.
	 */
	void showTrackInfo (AudioItem item, LoadResult loadResult) {
        trackInfoLoader = null;
        trackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlayTrackRunnable(this, item, loadResult));
        }
	}

	private void updatePlaylistModeIcon (PlaylistMode playlistMode) {
		ImageView shuffleMode = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleMode != null) {
            // Any mode other than SHUFFLE shows the off icon.
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
	}

	/**
	 * Sets the mode on both the screen's playlist and the service's, shuffling when switching to
	 * SHUFFLE. The service copy is shuffled only if its order differs from the screen's or there
	 * is no screen playlist, so a service playlist that is the same list as the screen's keeps the
	 * order just made.
	 */
	private void setPlaylistMode (PlaylistMode playlistMode, String toastText) {
		Playlist servicePlaylist = null;
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updatePlaylistModeIcon(playlistMode);
        // The name is written with commit, which writes before returning, and getPlaylistMode
        // reads it back with valueOf, which needs the exact enum name.
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(PLAYLIST_MODE_KEY, playlistMode.name());
                ed.commit();
            }
        }
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateRepeatIcon (RepeatMode repeatMode) {
		ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			switch (repeatMode) {
				case OFF:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the service and the screen playlist when each exists, then updates the
	 * icon and stores the name under REPEAT_MODE_KEY.
	 */
	private void setRepeatMode (RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
        if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(REPEAT_MODE_KEY, repeatMode.name());
				ed.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the scroll position saved by saveListPosition. With listNeedsRefresh set, it starts track 0
     * when the service is idle, or paused on a different playlist, and clears the flag. A null
     * listView does nothing.
     */
    void refreshListAdapter (ListView listView) {
        if (listView != null) {
            if (Audio75243.this.getListAdapter() == null) {
                Audio75243.this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio75243));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)Audio75243.this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Index 0 and offset 0 when nothing was saved, which is the top of the list.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                Audio75243.this.getListView().setSelectionFromTop(index, top);
            }
            if (listNeedsRefresh && playlist != null && audioService != null) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !sameList)) {
                    playTrackAt(0);
                }
                listNeedsRefresh = false;
            }
        }
    }

    void updatePlayPauseButtons (boolean playing) {
        // ANDed with isPlayingPlaylist, so while the service plays another playlist this screen
        // shows play; when both buttons exist exactly one is visible.
        playing = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * True only when the cache service is bound, the url is non-empty and a file exists at the
	 * path the service maps it to.
	 */
	final boolean isCached (String url) {
        return cacheService != null && url != null && url.length() > 0 && new File(cacheService.getPath(url)).exists();
	}

	/**
	 * Null html gives false; with lastBadHtml null any non-null html gives true. onPrepareDialog
	 * passes a live stream's URI here to decide whether to fetch its metadata.
	 */
	boolean hasNewHtml (String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

	/**
	 * Moves the playlist cursor, hands the playlist to the service with auto-resume off, and sends
	 * a play intent carrying trackIndex. The item is read from the adapter at trackIndex, so the
	 * adapter must already be set; with no item or no service nothing is sent.
	 */
	void playTrackAt (int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
		AudioItem clickedItem = (AudioItem)Audio75243.this.getListAdapter().getItem(trackIndex);
		if (clickedItem != null) {
			if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                final Intent intent = new Intent(audioService.getPlayAction(), null, Audio75243.this, audioService.getClass());
                intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Dropping the cached title view makes the next updateSeekBar set the title from
                // the service's now-playing text.
                trackTitleView = null;
				// Not bound yet: bind with the same intent; otherwise the seek bar is refreshed
				// right away.
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	// Brings the service's playlist in line with a freshly loaded one, keeping the current track.
	final void syncServicePlaylist (Playlist newPlaylist) {
        // With no service or no new playlist nothing changes.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareCompare();
                // If the service already holds a playlist equal to the screen's, the index search
                // is skipped and only the playback state is copied.
                if (!servicePlaylist.equals(playlist)) {
                    // A service playing some other playlist keeps it: the method returns before
                    // setPlaylist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only while it still points at the current
                    // item; otherwise the item is looked up in the new list, first by equality,
                    // then by URI. A current item now sixth in the new list gives 5, and one not
                    // found gives -1.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    // An index of -1 or out of range leaves the new playlist's cursor as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service had no playlist, which then simply receives the new
            // one.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
	}

	/**
	 * One Toast is created and reused, so quick successive messages replace its text instead of
	 * queueing separate toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio75243.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display strings; any other value throws
	 * IllegalArgumentException, and the callers here pass only those constants.
	 */
	private String ringtoneTypeName (int type) {
		String name = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
					name = Audio75243.this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
					name = Audio75243.this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
					name = Audio75243.this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Looks the label up once and caches it; setCurrentTime works the same way.
	 */
	private void setTotalTime (String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	final void setCurrentTime (String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Starts an expansion from the resource arrays. The empty named playlist, carrying the stored
	 * modes, is placed in the manager's static slot before the intent is sent, and the receiver
	 * later reads the result from that same slot. The spinner stays until PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING arrives. If the builder returns null, a toast is shown and the old playlist
	 * is displayed again.
	 */
	final void expandPlaylist () {
        Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio75243_PlaylistManager.class);
        // The local shadows the field; the field changes only when the receiver handles the
        // result.
        Playlist playlist = new PlaylistBuilder(this).setName(URL).setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (playlist != null) {
            Audio75243_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID", R.array.Audio75243_track_files);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio75243_track_titles);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio75243_track_descriptions);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio75243_track_types);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
	}

	/**
	 * The text is stored even when the view is missing, so onSaveInstanceState and the receivers
	 * still see it.
	 */
	final void setTrackTitle (String text) {
        statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The stored name wins, and it defaults to OFF when absent; valueOf throws if the stored
	 * string is not a RepeatMode name. The playlist, service and OFF fallbacks run only if
	 * getSharedPreferences returned null.
	 */
	final RepeatMode getRepeatMode () {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			String value = prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(value);
		}
		if (mode == null) {
			if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same pattern as getRepeatMode: stored name, SEQUENTIAL by default, and fallbacks only
	 * without preferences.
	 */
	final PlaylistMode getPlaylistMode () {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			String value = prefs.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(value);
		}
		if (mode == null) {
			if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Records the first visible row and its pixel offset from the top (0 when the list has no
	 * children) for refreshListAdapter, plus the playlist's playback state and current index.
	 */
	private void saveListPosition () {
        int index = Audio75243.this.getListView().getFirstVisiblePosition();
        View view = Audio75243.this.getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    ed.putString(PLAYER_STATE, playlist.getPlaybackState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
	}

	/**
	 * The gate most UI updates use: true only when a service is bound and its playlist is the same
	 * one this screen shows.
	 */
	final boolean isPlayingPlaylist () {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

	/**
	 * Does nothing until the time label has been looked up; then it stops the blinking indicator
	 * and makes the label visible again.
	 */
	final void hideProgressIndicator () {
        if (progressIndicator != null && currentTimeView != null) {
            progressIndicator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Assumes a phone when the telephony service is unavailable; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasTelephony () {
		boolean hasPhone = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			hasPhone = false;
		}
		return hasPhone;
	}

	/**
	 * Picks the text in order: the service's now-playing text (unless it is the no_track
	 * placeholder) plus a link item's URI; else the playlist's current item through
	 * buildNowPlayingText; else listening_to with the app title. With no service track and no
	 * current index, the app title is used.
	 */
	private Intent buildShareIntent () {
        String nowPlayingText = "";
        Intent shareIntent;
        if (audioService != null && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(Audio75243.this.getString(R.string.no_track))) {
                nowPlayingText = Audio75243.this.getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0) {
            nowPlayingText = Audio75243.this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return shareIntent;
	}

	/**
	 * Before the menu exists there is no item to hold the spinner, so the request is kept in
	 * progressPending.
	 */
	private void showRefreshIndicator () {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

	final void resetSeekBar () {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime(TIME_DEFAULT);
	}

	/**
	 * Also clears any pending request, so a later menu creation shows no spinner.
	 */
	final void hideRefreshIndicator () {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

	/**
	 * Always looks the seek bar up again because onStop clears it. While the service plays this
	 * playlist, max is the duration and progress and label follow the position, with -1 giving 0
	 * and 0:00. The total label follows the duration, and while playing seekUpdater is posted to
	 * run after 1000 ms. Otherwise the bar is disabled.
	 */
	final void updateSeekBar () {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // Sets the title only when the title view was cleared, as playTrackAt and
                    // onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime(TIME_DEFAULT);
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime(TIME_DEFAULT);
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

	/**
	 * Places the screen's playlist in the manager's static slot, then asks the manager to write it
	 * to PLAYLIST_FILENAME; completion is broadcast as PLAYLIST_SAVED.
	 */
	final void savePlaylist () {
        Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.action.SAVE", null, this, Audio75243_PlaylistManager.class);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio75243_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

	/**
	 * Started when the service reports Paused and stopped by hideProgressIndicator.
	 */
	final void showProgressIndicator () {
        if (progressIndicator != null) {
            progressIndicator.start();
        }
	}

	final void updateModeIcons () {
        updatePlaylistModeIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed () {
		// The helper runs before the default back handling.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick (View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                // Play resumes the playlist's current index, or 0 without a playlist, after giving
                // the service this playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, Audio75243.this, audioService.getClass());
                    int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, Audio75243.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, Audio75243.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, prev and next go to the service;
                // otherwise only the screen's cursor moves and the list redraws.
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getPrevAction(), null, Audio75243.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)Audio75243.this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null, Audio75243.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(NextReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)Audio75243.this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, Audio75243.this.getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, Audio75243.this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // naming the new mode.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, Audio75243.this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, Audio75243.this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, Audio75243.this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
	}

	/**
	 * Items carry the adapter position as their id and the action as their group, as added in
	 * onCreateContextMenu, and listOffset turns the id into a playlist index. Items with id -1 and
	 * groups without a case go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected (android.view.MenuItem item) {
        boolean retVal = true;
        final int actionId = item.getItemId();
        if (actionId != -1) {
            int position = actionId + listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // The enabled flags are checked again here, not only when the menu is built.
                    if (ringtoneMenuEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares one track's text, or the app title when buildNowPlayingText returns
                    // empty.
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    text = Audio75243.this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // The item is stored before showDialog so that onPrepareDialog can
                            // start the matching loader.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_WAITING_FOR_TRACK_INFO);
                        }
                    }
                    break;
                // Groups 11 and 12 download a cacheable, non-live track through the bound cache
                // service or, when unbound, a DOWNLOAD intent; 11 asks for autoplay and 12 does
                // not.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()) {
                            boolean live = audioItem.getTrackType().isLiveStream();
                            if (!live) {
                                if (cacheService != null) {
                                    cacheService.downloadFile(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()) {
                            boolean live = audioItem.getTrackType().isLiveStream();
                            if (!live) {
                                if (cacheService != null) {
                                    cacheService.downloadFile(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the track at the position.
                case 14:
                    playTrackAt(position);
                    break;
                case 15:
                    playTrackAt(position);
                    break;
                // Pause here and stop in group 17 act only when the position is the current track
                // of the playlist the service holds.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the current track, playback seeks to 0. In every case a bound cache service
                // has the cached size for the URI set to 0, and the list redraws only if something
                // was done.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean modified = false;
                        boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getUriAt(position), 0);
                            }
                            modified = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getUriAt(position), 0);
                                modified = true;
                            }
                        }
                        if (modified) {
                            BaseAdapter adapter = (BaseAdapter)Audio75243.this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the bound service or, when unbound, a DELETE
                // intent.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    retVal = super.onContextItemSelected(item);
                    break;
            }
        } else {
            retVal = super.onContextItemSelected(item);
        }
        return retVal;
	}

	/**
	 * Builds the screen, restores track info state and picks where the playlist comes from. If the
	 * manager is idle, an expandable playlist is loaded from its saved file, and the result
	 * arrives by broadcast once onStart registers the receiver. A fixed one is built from the
	 * resource arrays and shown at once. If the manager is busy, only the flags are set, plus the
	 * spinner while it expands.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
		String url = "Audio75243/playlist_506183_532887_75243";
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated control bar keeps the id from its own layout.
			stub.setInflatedId(ViewStub.NO_ID);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing here
					}
				}
			}
		}
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
            box.setOnClickListener(this);
        }
        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }
        // Resolved only once, since themeId starts at -1.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, themeResolver.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.audio75243_background_image);
        }
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }
		// retrieveInfo is true when a retrieval was in progress, because its item was saved, or
		// when the info dialog was showing.
		boolean retrieveInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                retrieveInfo = true;
            } else {
                retrieveInfo = showingTrackInfo;
            }
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(STATE_REFRESH_PENDING);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }
        listNeedsRefresh = false;
        if (!Audio75243_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio75243_track_types, R.array.Audio75243_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of 0 is passed instead of a day while track info is involved.
                loadPlaylistWithMaxAge(showingTrackInfo || retrieveInfo ? 0 : DEFAULT_MAX_AGE);
            } else {
                playlist = new PlaylistBuilder(this).setName(url)
                        .setTracks(this, R.array.Audio75243_track_files, R.array.Audio75243_track_titles, R.array.Audio75243_track_descriptions, R.array.Audio75243_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        } else {
            // On recreation the restored flags are kept; a fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio75243_track_types, R.array.Audio75243_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio75243_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityTheme.apply(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
	}

	/**
	 * Item ids are the raw adapter position, and onContextItemSelected adds listOffset to them.
	 * Nothing is added for an index outside the playlist. Track info needs a non-null item, and
	 * the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Called once per id before the dialog is first shown; the info view is kept in trackInfoView
	 * so onPrepareDialog can fill it.
	 */
	@Override
	protected Dialog onCreateDialog (int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater trackInfoFactory = LayoutInflater.from(this);
				trackInfoView = trackInfoFactory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new PlayerResetOnClick(this))
					.setOnCancelListener(new PlayerResetOnCancel(this)).create();
				break;
			case DIALOG_WAITING_FOR_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new PlayerCancelTaskOnCancel(this));
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built now from the current track. The refresh item is kept
	 * only when needRefreshAction is set, and a spinner requested earlier appears once the item
	 * exists. Otherwise refreshMenuItem is null, so spinner requests stay pending.
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName(MUSIC_SHARE_HISTORY_FILE_NAME);
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy () {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Turns the row into a playlist index; negative results are ignored.
	 */
	@Override
	protected void onListItemClick (ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items set the mode and still fall through to ActionBarHelper and the superclass;
	 * repeat items fall through only when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean handled = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, Audio75243.this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.refresh:
                // The list position is saved first so refreshListAdapter can put it back once the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            // Finds the service's current item in this playlist and scrolls to its row; a toast
            // appears when the service is not on this playlist or the item is absent.
            case R.id.goto_current_track:
                int currentIndex = -1;
                if (playlist != null) {
                    final AudioService service = audioService;
                    if (service != null && isPlayingPlaylist()) {
                        currentIndex = playlist.indexOf(service.getCurrentItem());
                    }
                }
                if (currentIndex != -1) {
                    getListView().setSelection(currentIndex - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                handled = false;
                break;
        }
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause () {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
        // The list position is saved each time the screen leaves the foreground.
        saveListPosition();
        activityRetained = false;
	}

	/**
	 * For the info dialog, each section (artist, album, year, server status, description) shows
	 * its heading, divider and text only when its text is non-empty and hides all three otherwise.
	 * For the waiting dialog, it starts the loader that fits trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Fields are applied only while showingTrackInfo is set.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(Audio75243.this.getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View verticalLine = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (verticalLine != null) {
						verticalLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (verticalLine != null) {
						verticalLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				verticalLine = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (verticalLine != null) {
						verticalLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (verticalLine != null) {
						verticalLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				verticalLine = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (verticalLine != null) {
						verticalLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (verticalLine != null) {
						verticalLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				verticalLine = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (verticalLine != null) {
						verticalLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (verticalLine != null) {
						verticalLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				verticalLine = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (verticalLine != null) {
						verticalLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted, so the scroll runs later on the UI thread, after the new
							// text is set.
							scrollView.post(new PlayerScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (verticalLine != null) {
						verticalLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_WAITING_FOR_TRACK_INFO) {
            AudioItem item = trackInfoItem;
			if (item != null) {
				boolean live = item.getTrackType().isLiveStream();
				if (live) {
					// A live stream's metadata is fetched only when its URI differs from
					// lastBadHtml; otherwise the dialog shows with an empty result.
					if (hasNewHtml(item.getUri())) {
                        trackInfoItem = item;
                        PlayerLoadCallback callback = new PlayerLoadCallback(this, item);
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoLoader = task;
                        task.execute(new String[]{ item.getUri() });
					} else {
                        showTrackInfo(item, LoadResult.empty());
                    }
				} else {
                    trackInfoItem = item;
                    PlayerTrackInfoCallback callback = new PlayerTrackInfoCallback(this, item);
					if (item.isAsset()) {
                        AssetInfoTask loader = new AssetInfoTask(callback);
                        trackInfoLoader = loader;
						try {
							String url = item.getUri();
							// Asset paths are relative to the playlist folder: folder "a" and URI
							// "b.mp3" open "a/b.mp3", and an empty or null folder uses the URI
							// alone.
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
                            }
							loader.execute(new AssetFileDescriptor[] {
								getAssets().openFd(url)
							});
						} catch (IOException e) {
							// A missing asset clears the retrieval state and posts
							// PlayerTrackStartRunnable instead.
							e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new PlayerTrackStartRunnable(this, item));
                            }
						}
					} else {
                        UrlLoadTask task = new UrlLoadTask(callback);
                        trackInfoLoader = task;
                        task.execute(new String[]{ item.getUri() });
                    }
				}
			} else {
                // With no item to look up, the handler posts the unable-to-get-info runnable.
                if (uiHandler != null) {
                    uiHandler.post(new PlayerUnableToGetInfoRunnable(this));
                }
            }
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes; an unknown repeat
	 * mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		MenuItem modeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (modeMenuItem != null) {
            SubMenu subMenu = modeMenuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem subItem = null;
                PlaylistMode playlistMode = getPlaylistMode();
                subItem = subMenu.findItem(playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        modeMenuItem = menu.findItem(R.id.repeat_mode);
		if (modeMenuItem != null) {
			SubMenu subMenu = modeMenuItem.getSubMenu();
			if (subMenu != null) {
				MenuItem subItem = null;
				RepeatMode repeatMode = getRepeatMode();
				int checkedItemId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
						checkedItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkedItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedItemId = R.id.repeat_mode_all;
						break;
					default:
						checkedItemId = R.id.repeat_mode_off;
						break;
				}
				subItem = subMenu.findItem(checkedItemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: it re-expands if the manager last finished an expansion,
	 * reloads the saved file with the one-day age if it last saved, and does nothing for other
	 * statuses.
	 */
	@Override
	protected void onRestart () {
		super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio75243_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(DEFAULT_MAX_AGE);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Kept here and applied to the list in onResume.
        listState = savedInstanceState.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume () {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance () {
        // Marks the instance as retained across a configuration change; onPause clears it.
        activityRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state and everything onCreate restores. The info dialog's scroll
	 * offset is written only while the dialog is showing; otherwise no offset is saved and
	 * onCreate restores 0.
	 */
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);
		// A pending retrieval is saved as its item, which makes onCreate set retrieveInfo.
		if (trackInfoItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
        }
		outState.putString(STATE_LAST_BAD_7_HTML, lastBadHtml);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(STATE_REFRESH_PENDING, progressPending);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service unless it is connected or binding, and registers the three
	 * receivers. Each receiver is created only if null, which onStop ensures after unregistering.
	 * updateSeekBar runs last to show the current state.
	 */
	@Override
	protected void onStart () {
		super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
        // The player type is read again on every start.
        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            final Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.audio.action.START", null, this, AudioService.class);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
		if (serviceReceiver == null) {
			IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Audio75243$AudioServiceReceiver(this);
			if (serviceReceiver != null) {
				registerReceiver(serviceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET");
			filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio75243$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio75243$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. Then it
	 * cancels the state sync task, unbinds, unregisters the receivers and drops cached views so
	 * they are looked up again after the next start.
	 */
	@Override
	protected void onStop () {
		super.onStop();
        if (playlistExpandable && !Audio75243_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (stateSyncTask != null) {
            stateSyncTask.cancel(true);
            stateSyncTask = null;
        }
		if (serviceConnected || serviceBinding) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
		trackTitleView = null;
		seekBar = null;
		// Also clears progressPending, so a spinner request does not survive the stop.
		hideRefreshIndicator();
		ActivityLifecycleHelper.onStop(this);
	}

	/**
	 * Started by showProgressIndicator on Paused and stopped by hideProgressIndicator;
	 * BlinkRunnable2 is given this activity.
	 */
	LoadingIndicator progressIndicator = new LoadingIndicator(new BlinkRunnable2(this));
	/**
	 * Posted on the seek bar 1000 ms ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable(this);
}
