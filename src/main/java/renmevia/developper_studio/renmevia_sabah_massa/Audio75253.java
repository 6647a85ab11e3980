/*
 * Shows a playlist in a list with play, pause, previous and next controls, a seek bar, and shuffle
 * and repeat indicators, and drives a bound AudioService through intents. onStart binds the
 * service and registers three broadcast receivers that push service state, playlist-manager
 * results and ringtone results back into this activity's fields; onStop saves the playlist,
 * unbinds and unregisters them. The playlist is either built directly from resource arrays or,
 * when expandable, loaded, expanded and saved by Audio75253_PlaylistManager, which shares it
 * through a static slot and answers by broadcast. Shuffle and repeat modes live in a private
 * preferences file and are copied onto both mPlaylist and the service. Long-pressing a row offers
 * tone, share, caching and track info actions, the last fetched in the background behind dialog 3
 * and shown in dialog 2.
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

/**
 * Registered as the click listener of the control buttons and indicator boxes, all dispatched by
 * view id in onClick.
 */
public class Audio75253 extends SherlockListActivity implements View.OnClickListener {

    private static boolean mUseHomeAsUp = true;

    /**
     * Asked in onCreate, with the "classic" key, whether the home button acts as Up.
     */
    private static HomeAsUpResolver sHomeAsUpResolver = new HomeAsUpResolver();

    /**
     * -1 means no theme chosen yet; onCreate resolves it once through ActionBarHelper, and the
     * same id is reused for theme refreshes in onStart and for the app title in share texts.
     */
    int mThemeId = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType mPlayerType = PlayerType.STREAM;

    /**
     * Created with the activity, so runnables posted to it run on the thread that built the
     * activity, the main thread, where views may be touched.
     */
    private final Handler mHandler = new Handler();

    /**
     * Playlist shown in the list; it can differ from the playlist the service is playing, which is
     * what isPlayingPlaylist checks.
     */
    Playlist mPlaylist;
    AudioService mService;
    boolean mServiceBound = false;
    /**
     * Set before the bind in onStart so a second onStart does not bind again while the connection
     * is pending; onStop unbinds when either this or mServiceBound is set and clears both.
     */
    private boolean mBindRequested = false;
    boolean mCacheServiceBound;
    boolean mPlayRequested = false;

    /**
     * Null while the cache service is not bound; the download and delete actions then start
     * AudioCacheService with intents instead of calling it.
     */
    AudioCacheService mCacheService;

    /**
     * These views are looked up lazily on first use; onStop nulls mTrackTitle and mSeekBar so the
     * next start finds them again.
     */
    private TextView mTimeTotal;
    TextView mTimeCurrent;
    SeekBar mSeekBar;
    private TextView mTrackTitle;
    private View mTrackInfoView;
    private ImageView mBackgroundImage;

    /**
     * List scroll state kept from onRestoreInstanceState until the next onResume, which applies it
     * once and clears it.
     */
    private Parcelable mListState;

    // The name of the preferences file used for shuffle and repeat modes.

    private static final String PREFERENCES_FILE = "renmevia.developper_studio.renmevia_sabah_massa.AudioActivity";

    // The key value that is used to save the current player state to
    // SharedPreferences
    private static final String PLAYER_STATE = "playerState";

    // The key value that is used to save the current playlist position to
    // SharedPreferences
    private static final String PLAYLIST_POSITION = "currentTrack";

    // The key value that is used to save the current playlist shuffle mode to
    // SharedPreferences
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

    // The key value that is used to save the current playlist repeat mode to
    // SharedPreferences
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Refresh action item, null before the options menu exists or when the menu has no refresh
     * action; showRefreshProgress defers through mIsRefreshing while it is null.
     */
    private MenuItem mRefreshMenuItem;

    // mConfigChanging indicates that the activity is being kept across a
    // configuration change.

    private boolean mConfigChanging;

    // ActionBar menu items
    private boolean mIsRefreshing;
    /**
     * True when the playlist is expandable; keeps the refresh action in the options menu and is
     * saved across rotation.
     */
    private boolean mNeedRefreshAction;

    /**
     * Chooses in onCreate between loading through the playlist manager and building from
     * resources, and gates the reload in onRestart and the save in onStop.
     */
    private boolean mPlaylistExpandable;

    /**
     * When true, the next refreshList that finds both a playlist and a service may start track 0,
     * and only then clears the flag.
     */
    boolean mNeedsRefresh;

    /**
     * Whether track info dialog 2 should be filled; onPrepareDialog fills it only when true, and
     * the flag is saved and restored with the instance state.
     */
    boolean mShowingTrackInfo;
    /**
     * Added to list positions to get playlist indexes, and subtracted when a playlist index is
     * selected in the list.
     */
    private int mListOffset;

    AudioCacheStore mPlaylistTask;

    // Cancelled when the activity stops.
    private android.os.AsyncTask mMetadataTask;

    /**
     * Item whose info is being fetched for dialog 3; saved in the instance state while set, and
     * cleared by showMetadata or by a failed asset open.
     */
    AudioItem mTrackInfoItem;

    // The async task that gets track metadata. If the task exists, it is
    // cancelled when the activity is destroyed.
    FetchTask mPendingTask;

    // Compared with an item's address to decide whether its metadata has to
    // be fetched again.

    volatile String mLastHtml;

    // The key used to preserve mListState
    private static final String LIST_STATE_KEY = "listState";

    // The keys used to preserve the track info dialog contents

    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * Vertical scroll of the track info dialog, read when saving state and restored in onCreate
     * for the scroll runnable that onPrepareDialog posts.
     */
    int mTrackInfoScrollY;
    /**
     * Track info dialog contents, filled by loadTrackInfo and shown by onPrepareDialog; a null or
     * empty field hides its row.
     */
    String mTrackInfoTitle;
    String mTrackInfoAlbum;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;

    // The key for the current status text, used to restore that status text
    // when the screen rotates.

    private static final String STATUS_TEXT = "StatusText";

    // The key that is used to preserve whether the progress indicator should
    // be started when the refresh action is ready.

    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";

    // The keys that are used to preserve whether the refresh action is needed
    // and whether the playlist is expandable.

    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    // The text that is displayed in the track title view.
    String mStatusText;

    // The toast that is reused for short prompts.

    private Toast mToast = null;

    /**
     * Each flag gates one context menu entry both when the menu is built and when its choice is
     * handled; mShareMenuEnabled instead keeps or removes the share action in the options menu.
     */
    private boolean mRingtoneEnabled = true;
    private boolean mNotificationEnabled = true;
    private boolean mAlarmEnabled = true;
    private boolean mShareEnabled = true;
    private boolean mShareMenuEnabled = true;

    /**
     * Only one of the play and pause buttons is visible at a time, as chosen by
     * updatePlayPauseButtons.
     */
    private ImageButton mPlayButton;

    private ImageButton mPauseButton;

    // This private object is a connection to the audio service.
    private ServiceConnection mAudioConnection = new PlaybackServiceConnection(
                Audio75253.this);

    // This private object is a connection to the audio cache service.
    private ServiceConnection mCacheConnection = new CacheServiceConnection3(
            Audio75253.this);

    // Makes the elapsed time blink while playback is paused.
    LoadingIndicator mProgressHelper = new LoadingIndicator(
            new BlinkRunnable4(Audio75253.this));

    // Updates the seek bar position during playback.
    Runnable mProgressUpdater = new ProgressUpdateRunnable2(Audio75253.this);
    /**
     * Each receiver is created and registered in onStart only when null, then unregistered and
     * nulled in onStop, so one start registers each receiver at most once.
     */
    private Audio75253$SetRingtoneReceiver mRingtoneReceiver;
    private Audio75253$PlaylistManagerReceiver mPlaylistManagerReceiver;
    private Audio75253$AudioServiceReceiver mServiceReceiver;

    // This private method clears the pending metadata request and posts the
    // passed item and its stream metadata to the UI thread.


    void showMetadata(AudioItem item, LoadResult metadata) {

        // Clearing both first means a later onSaveInstanceState no longer stores the item, so a
        // recreated activity does not treat the fetch as still pending.
        mPendingTask = null;
        mTrackInfoItem = null;

        if (mHandler != null) {
            // The display work is posted to the main thread's queue whichever thread calls this
            // method.
            mHandler.post(new ShowLoadedTrackRunnable(Audio75253.this, item, metadata));
        }
    }

    // This private method gets a string with the now-playing text for the given AudioItem object.
    private String getNowPlayingText(AudioItem item) {
        // Builds "title (album, artist, year)", leaving out empty parts. For example, title
        // "Dawn", album "A", no artist and year "1990" give "Dawn (A, 1990)". When
        // includeUriInText() is set, a space and the address follow. The result is passed through
        // the listening_to format string, and left empty when there is nothing to name.
        String text = "";

        // A null item leaves the text empty, which returns an empty string instead of a
        // listening_to text.
        if (item != null) {
            text = item.getTitle();

            // Check to see if we have metadata in addition to the current title.
            if (text != null && text.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum =(album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";

                    if (hasAlbum) {
                        text += album;

                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        text += artist;

                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                // Link items get their address appended even when the title has no metadata, e.g.
                // "Dawn", a space, then the address.
                if (item.isLink()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
            else {

                // Without a title the address alone is used, with no metadata and no second copy
                // of the address.
                String url = item.getUri();

                if (url != null && url.length() > 0) {
                    text = item.getUri();
                }
                else {
                    text = "";
                }
            }
        }
        // Empty text is returned unformatted, so callers can test for length 0 and substitute the
        // app title.
        return "".equals(text) ? "" : getString(R.string.listening_to, text);
    }

    // This private method attempts to set the passed playlist item as a
    // system ringtone for a phone, a notification tone, or an alarm tone
    // based on the passed int value.

    private void setAsRingtone(int position, int ringtoneType) {
    	
    	// Setting a tone needs mounted external storage; otherwise a toast names the requested
    	// tone type, and getRingtoneTypeName throws for any type but the three RingtoneManager
    	// ones.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if (mPlaylist != null) {
                AudioItem item = null;

                // An out-of-range position leaves item null and ends in the could-not-get-item
                // toast.
                if (mPlaylist.isValidIndex(position)) {
                    item = mPlaylist.getItem(position);
                }
                if (item != null) {
                	// Live streams cannot become tones, so they are refused before any service is
                	// started.
                	if (item.getTrackType().isLiveStream()) {
                		Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                				getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                	}
                	else if ((hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
		                // SetRingtoneService does the work from the item, the playlist folder and
		                // the tone type, and broadcasts RINGTONE_SET or ERROR to
		                // SetRingtoneReceiver.
		                Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
		                ringtoneIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_ITEM", item);
		                ringtoneIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
		                ringtoneIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		                startService(ringtoneIntent);
                	}
                	else {
                		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                	}
                }
                else {
                	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
    		else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	}
    	else {
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * age is the largest age in milliseconds of a saved playlist file the manager should accept.
     * onCreate passes DateUtils.DAY_IN_MILLIS (one day), or 0 when a track info dialog is
     * being restored. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
     * Audio75253$PlaylistManagerReceiver.
     */
    private void loadPlaylist(long age) {
	    // The manager answers by broadcast, so mPlaylist does not change here;
	    // Audio75253$PlaylistManagerReceiver applies the result later.
	    Intent loadIntent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.action.LOAD", null, this, Audio75253_PlaylistManager.class);
	    // savePlaylist and expandPlaylist pass the same file name, so loading, saving and
	    // expanding all work on one stored playlist.
	    loadIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", "Audio75253_playlist.json");
	    loadIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
	    startService(loadIntent);
    }

    // Fills the track info fields from the item and, for a stream, from its
    // metadata.
    void loadTrackInfo(AudioItem item, LoadResult metadata) {
        // item must not be null. metadata is compared by reference with the shared
        // LoadResult.empty() instance, so an empty result is treated like no metadata. With a
        // song title, the title becomes item title, two line separators, then the song title, e.g.
        // "Station\n\nSong".
        if (metadata != null && metadata != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // getSongTitle must not return null, since its length is read directly.
            if (metadata.getSongTitle().length() > 0) {
                mTrackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                mTrackInfoTitle = item.getTitle();
            }
            // The stream block has five lines: online or offline status (any nonzero status counts
            // as online), current and unique listeners, peak listeners, maximum listeners and
            // bitrate.
            mTrackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            mTrackInfoTitle = item.getTitle();
            mTrackInfoShoutcast = "";
        }
        // Artist, album and year are blanked for every item loaded here, so onPrepareDialog hides
        // those three rows.
        mTrackInfoArtist = "";
        mTrackInfoAlbum = "";
        mTrackInfoYear = "";
        // A null or empty description hides the description row and skips the scroll restore.
        mTrackInfoDescription = item.getDescription();
    }

    private void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
		
		// The indicator may be absent from the layout, in which case nothing changes; any mode
		// other than SHUFFLE shows the off drawable.
		if (shuffleImage != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
    }

    private void setShuffleMode(PlaylistMode shuffleMode, String prompt) {
    	if (mPlaylist != null) {
    		// Choosing SHUFFLE reshuffles the local playlist on every call, even when it is
    		// already in shuffle mode.
    		mPlaylist.setPlaylistMode(shuffleMode);
    		if (shuffleMode == PlaylistMode.SHUFFLE) {
    			mPlaylist.shuffle();
    		}
    	}
		// The service's playlist gets the same mode; with SHUFFLE it is shuffled only when
		// hasSameOrder reports an order different from mPlaylist, or when there is no local
		// playlist.
		if (mService != null) {
			Playlist playlist = mService.getPlaylist();
			if (playlist != null) {
				playlist.setPlaylistMode(shuffleMode);
				if (shuffleMode == PlaylistMode.SHUFFLE) {
					boolean needsShuffle;
					if (mPlaylist != null) {
						needsShuffle = !playlist.hasSameOrder(mPlaylist);
					}
					else {
						needsShuffle = true;
					}
					if (needsShuffle) {
						playlist.shuffle();
					}
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		
		// Change the shared preferences value
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
        // The options menu passes null, so only the indicator-box taps in onClick show a toast.
        if (prompt != null && prompt.length() > 0) {
            showToast(prompt);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		
		// The indicator may be absent from the layout; any mode not matched below falls back to
		// the off drawable like OFF.
		if (repeatImage != null) {
			switch (repeatMode) {
				case OFF:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
    }
    
    private void setRepeatMode(RepeatMode repeatMode, String prompt) {
    	// Unlike the shuffle mode, the repeat mode is set on the service itself as well as on the
    	// local playlist.
    	if (mService != null) {
    		mService.setRepeatMode(repeatMode); 
    	}
		if (mPlaylist != null) {
			mPlaylist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		
		// Change the shared preferences value
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored by constant name and read back with valueOf in getRepeatMode.
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
        if (prompt != null && prompt.length() > 0) {
            showToast(prompt);
        }
    }

    // This method fills the list from the playlist and restores its saved scroll position.

    void refreshList(ListView targetList) {
    	if (targetList != null) {
            // Create a list adapter from the playlist
	        if (getListAdapter() == null) {  
	        	setListAdapter(new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_audio75253));
	        }
	        else {
	        	PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
	        	if (listAdapter != null) {
	        		listAdapter.setPlaylist(mPlaylist);
	        	}
	        }
	        // Activity-private preferences, separate from PREFERENCES_FILE; listIndex and listTop
	        // are written by saveListPosition and default to 0, the top of the list.
	        SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
	        
	        if (settings != null) {
		        int listIndex = settings.getInt("listIndex", 0);
		        int listTop = settings.getInt("listTop", 0);
		        ListView listView = getListView();
		        listView.setSelectionFromTop(listIndex, listTop);
	        }

        	if (mNeedsRefresh) {
            	if (mPlaylist != null && mService != null) {
	                boolean samePlaylist = mPlaylist.isSamePlaylist(mService.getPlaylist());
	
	                // Track 0 starts when the service is idle, or paused on a different playlist;
	                // a service playing, or paused on this playlist, is left alone.
	                if (mService.isIdle() || (mService.isPaused() && !samePlaylist)) {
	                    playTrack(0);
	                }
	                // Cleared only when both the playlist and the service exist, so the request
	                // waits for a later call otherwise.
	                mNeedsRefresh = false;
            	}
        	}
    	}
    }

    // This method updates the pause and play buttons based on whether
    // the current track is playing.

    void updatePlayPauseButtons(boolean isPlaying) {

        // Only show the pause button if the service is playing this playlist.

        boolean playing = isPlaying;

        // A playing service shows the pause button only for this playlist; e.g. isPlaying true
        // while the service plays another playlist still shows the play button.
        if (playing) {
            playing = isPlayingPlaylist();
        }
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setVisibility(playing? View.GONE : View.VISIBLE);
        }

        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (mPauseButton != null) {
            mPauseButton.setVisibility(playing? View.VISIBLE : View.GONE);
        }
    }

    // Returns whether the cache service holds a file for the given address.
    boolean isCached(String uri) {
        // Needs a bound cache service and a non-empty address; the answer is whether a file exists
        // at the path the service gives for that address.
        return mCacheService != null && uri != null && uri.length() > 0
                && new File(mCacheService.getPath(uri)).exists();
    }

    boolean hasNewHtml(String url) {
        // A null address never counts as new, so a live item without an address gets empty
        // metadata in onPrepareDialog instead of a fetch.
        return (url != null && !url.equals(mLastHtml));
    }

    // This method tells the audio service to play the track at the given index.

	void playTrack(int position) {
        // Make the requested track the current one in the playlist.
    	if (mPlaylist != null) {
    		mPlaylist.setCurrentIndex(position);
    	}
        // The item is read from the list adapter at the same position, so position must be a valid
        // index and the adapter must already be set.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null && mService != null) {
	        // The service gets this playlist before the play intent, so TRACK_INDEX refers to an
	        // index in it.
	        mService.setPlaylist(mPlaylist);
	        mService.refresh();
	        mService.setAutoResume(false);
	        Intent serviceIntent = new Intent(mService.getPlayAction(), null, this, mService.getClass());
	        serviceIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX", position);
	        startService(serviceIntent);
	        // Dropping the cached title view makes updateSeekBar take the service's now-playing
	        // text as the title again.
	        mTrackTitle = null;
	        
	        // An unbound activity binds with the same intent; a bound one updates the seek bar at
	        // once.
	        if (!mServiceBound) {
	        	mBindRequested = true;
	        	bindService(serviceIntent,
	        			mAudioConnection, Context.BIND_AUTO_CREATE);
	        }
	        else {
	        	updateSeekBar();
	        }
        }
    }

    // Hands the new playlist to the audio service, keeping the service's
    // current track when the new playlist contains it.
    void updateServicePlaylist(Playlist playlist) {
        if (mService != null && playlist != null) {
            Playlist oldPlaylist = mService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepareCompare();
                // When the service's playlist equals mPlaylist no index is carried over; only the
                // playback state copy and the hand-over below remain.
                if (!oldPlaylist.equals(mPlaylist)) {
                    // A service playing an unrelated playlist keeps it, and the new playlist is
                    // not handed over at all.
                    if (!oldPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int oldServiceIndex = oldPlaylist.getCurrentIndex();
                    // The service's own index is trusted only if it points at the item the service
                    // is playing; otherwise that item is looked up in the new playlist, first as
                    // an item and then by address.
                    if (oldServiceIndex == -1
                            || !AudioItem.isSameItem(oldPlaylist.getItem(oldServiceIndex), mService.getCurrentItem())) {
                        AudioItem oldServiceItem = mService.getCurrentItem();
                        if (oldServiceItem != null) {
                            oldServiceIndex = playlist.indexOf(oldServiceItem);
                            if (oldServiceIndex == -1) {
                                oldServiceIndex = playlist.indexOfUri(oldServiceItem.getUri());
                            }
                        }
                        else {
                            oldServiceIndex = -1;
                        }
                    }
                    // Example: the service plays item X, which sits at index 5 of the new
                    // playlist, so the new current index becomes 5; if X is not found the loaded
                    // index stays.
                    if (playlist.isValidIndex(oldServiceIndex)) {
                        playlist.setCurrentIndex(oldServiceIndex);
                    }
                }
                // The new playlist takes the service's playback state whenever the service already
                // held a playlist.
                playlist.setPlaybackState(mService.getState());
            }
            mService.setPlaylist(playlist);
            mService.refresh();
        }
    }

    // This method updates the track title.
    final void setTrackTitle(String trackTitle) {
        // mStatusText is saved across rotation and compared with the no_track text by the service
        // receiver, so it has to follow what the view shows.
        mStatusText = trackTitle;

        if (mTrackTitle == null) {
        	mTrackTitle = (TextView)findViewById(R.id.track_title);
        }
        if (mTrackTitle != null) {
        	mTrackTitle.setText(trackTitle);
        }
    }

    // This method shows the given message in a reused toast.

    private void showToast(String message) {
          if (message != null && message.length() > 0) {
              // One toast is reused, so rapid prompts replace its text instead of queuing several
              // toasts.
              if (mToast == null) {
                  mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
              }
              if (mToast != null) {
                  mToast.setText(message);
                  mToast.show();
              }
          }
      }

    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneName;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneName = getString(R.string.alarm_sound);
                break;
            default:
                // Callers pass RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM; any
                // other value throws.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneName;
    }

    // This private method sets the text view containing the total
    // time of the currently playing song to the passed string.
    private void setTimeTotal(final String totalTime) {
    	if (mTimeTotal == null) {
    		mTimeTotal = (TextView) findViewById(R.id.time_total);
    	}
    	if (mTimeTotal != null) {
    		mTimeTotal.setText(totalTime);
    	}
    }
    
    // This method sets the text view containing the elapsed time
    // of the currently playing song to the passed string.
    final void setTimeCurrent(final String currentTime) {
    	if (mTimeCurrent == null) {
			mTimeCurrent = (TextView) findViewById(R.id.time_current);
    	}
    	if (mTimeCurrent != null) {
    		mTimeCurrent.setText(currentTime);
    	}
    }

    // This method asks the playlist manager to expand the playlist from the track resources.
    final void expandPlaylist() {
        Intent expandIntent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio75253_PlaylistManager.class);

        // Built without setTracks, unlike in onCreate; the manager fills it from the four resource
        // arrays sent below.
        Playlist playlist = new PlaylistBuilder(this)
            .setName("Audio75253" + '/' + "playlist_506183_532887_75253")
        	.setExpandMode(ExpandMode.AUTOMATIC)
	    	.setPlaylistMode(getShuffleMode())
	    	.setRepeatMode(getRepeatMode())
	    	.setOwner(getClass().getName()).build();

    	if (playlist != null) {
    		// Put in the manager's static slot before the service starts; the receiver later reads
    		// the expanded result from the same slot.
    		Audio75253_PlaylistManager.setCurrentPlaylist(playlist);
	        expandIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID", R.array.Audio75253_track_files);
	        expandIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio75253_track_titles);
	        expandIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio75253_track_descriptions);
	        expandIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio75253_track_types);
	        expandIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", "Audio75253_playlist.json");
	    	// The manager saves after expanding, so the receiver's PLAYLIST_EXPANDED branch does
	    	// not save again.
	    	expandIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(expandIntent);
	    	// The spinner stays until the receiver handles PLAYLIST_EXPANDED or an ERROR_EXPANDING
	    	// status.
	    	showRefreshProgress();
    	}
    	else {
    		// Without a playlist the list is refilled from whatever mPlaylist already holds.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		refreshList(getListView());
    	}
    }

    // This method returns the repeat mode that is currently set or
    // the default repeat mode.

    final RepeatMode getRepeatMode() {
    	RepeatMode repeatMode = null;
    	SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    	
    	if (preferences != null) {
    		// A missing key gives OFF; valueOf never returns null but throws for an unknown stored
    		// name, so the fallbacks below run only when no preferences object is returned.
    		repeatMode = RepeatMode.valueOf(preferences.getString(REPEAT_MODE, RepeatMode.OFF.name()));
    	}
    	if (repeatMode == null) {
			if (mPlaylist != null) {
				repeatMode = mPlaylist.getRepeatMode();
			}
			else if (mService != null) {
				repeatMode = mService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
    	}
		return repeatMode;
    }

    // This method returns the shuffle mode that is currently set or
    // the default shuffle mode.

    final PlaylistMode getShuffleMode() {
    	PlaylistMode shuffleMode = null;
    	SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    	
    	if (preferences != null) {
    		// A missing key gives SEQUENTIAL; the fallbacks below follow the same rule as in
    		// getRepeatMode.
    		shuffleMode = PlaylistMode.valueOf(preferences.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
    	}
    	if (shuffleMode == null) {
			if (mPlaylist != null) {
				shuffleMode = mPlaylist.getPlaylistMode();
			}
			else if (mService != null) {
				shuffleMode = mService.getShuffleMode();
			}
			else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
    	}
		return shuffleMode;
    }

    // This method gets the position of a list view and saves it to the preferences.

    private void saveListPosition() {
        // Stored as the first visible row plus its top pixel offset; e.g. row 12 scrolled 30
        // pixels up gives listIndex 12 and listTop -30, which refreshList passes to
        // setSelectionFromTop.
        int listIndex = getListView().getFirstVisiblePosition();

        // We want to keep the top edge of the entire top item when we restore it.
        View topView = getListView().getChildAt(0);
        int listTop = (topView == null? 0 : topView.getTop());
        SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
        
        if (settings != null) {
	        SharedPreferences.Editor preferenceEditor = settings.edit();

	        if (preferenceEditor != null) {
		        preferenceEditor.putInt("listIndex", listIndex);
		        preferenceEditor.putInt("listTop", listTop);

		    	// This will be used for saving the playlist position and the name
		    	// of the current player state.
		    	if (mPlaylist != null) {
		    		// The playlist's state name and current index go into the same activity
		    		// preferences.
		    		preferenceEditor.putString(PLAYER_STATE, mPlaylist.getPlaybackState().name());
		    		preferenceEditor.putInt(PLAYLIST_POSITION, mPlaylist.getCurrentIndex());
		    	}

		        // commit writes synchronously, so the values are on disk before onPause or the
		        // refresh action continues.
		        preferenceEditor.commit();
	        }
        }
    }

    // This method determines whether the media player is assigned to the current playlist.

    final boolean isPlayingPlaylist() {
        // False when unbound or without a playlist; otherwise whatever isSamePlaylist decides for
        // mPlaylist and the service's playlist.
        return mService != null && mPlaylist != null && mPlaylist.isSamePlaylist(mService.getPlaylist());
    }

    // Stops the blinking of the elapsed time and shows it.
    void stopTimeBlink() {
        // Nothing happens until mTimeCurrent has been looked up by setTimeCurrent; after that the
        // view is made visible once the blink stops.
        if (mProgressHelper != null && mTimeCurrent != null) {
            mProgressHelper.stop();
            mTimeCurrent.setVisibility(View.VISIBLE);
        }
    }

    // This method determines if the device has telephony features.

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE, a device without a
        // phone radio, returns false.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent buildShareIntent() {
        String nowPlaying = "";

        // With a track in the service its now-playing text is used, skipping an empty or no_track
        // text, and link items add their address after a space.
        if (mService != null && mService.hasTrack()){
        	String trackTitle = mService.getNowPlayingText();

            if (trackTitle != null && trackTitle.length() > 0
                && !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying += getString(R.string.listening_to, trackTitle);
            }

        	AudioItem item = mService.getCurrentItem();

        	if (item != null) { 
	            if (item.isLink()) {
	                if (nowPlaying.length() > 0) {
	                    nowPlaying += " ";
	                }
	                nowPlaying += item.getUri();
	            }
        	}
        }
        else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
        	nowPlaying = getNowPlayingText(mPlaylist.getCurrentItem());
        }

        // Nothing to name falls back to listening to the app title for the current theme.
        if (nowPlaying.length() == 0) {
        	nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, mThemeId));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    // showRefreshProgress shows an indeterminate progress indicator in the
    // refresh action, or remembers to show it once the action exists.

    private void showRefreshProgress() {
    	// With the action present the spinner shows at once; otherwise mIsRefreshing records the
    	// request and onCreateOptionsMenu calls back here.
    	if (mRefreshMenuItem != null) {
    		mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		mIsRefreshing = false;
    	}
    	else {
    		mIsRefreshing = true;
    	}
    }

    // The hideRefreshProgress method removes the progress indicator from the
    // refresh action.

    final void hideRefreshProgress() {
    	if (mRefreshMenuItem != null) {
    		mRefreshMenuItem.setActionView(null);
    	}
        // The pending flag is cleared even without an action, so a later menu creation does not
        // restart the spinner.
        mIsRefreshing = false;
    }

    // Resets the seek bar and the elapsed time.
    void resetSeekBar() {
        if (mSeekBar == null) {
            mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    // This method updates the seek bar so that it matches the playing position
    // of the currently playing song. 
    final void updateSeekBar() {

    	// Unlike the other views, the seek bar is looked up again on every call.
    	mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        if (mSeekBar != null) {
        	
        	// Only a service playing this playlist enables seeking; otherwise the bar is disabled
        	// and left as it is.
        	if (mService != null && isPlayingPlaylist()) {
	            mSeekBar.setEnabled(true);
	
	            if (mService.hasTrack()) {
	        		// Max is the duration, in the same units as the position set as progress and
	        		// formatted by TimeFormatter.
	        		mSeekBar.setMax(mService.getDuration());

		        	// The title comes from the service only when no title view is cached, e.g.
		        	// right after playTrack.
		        	if (mTrackTitle == null) {
			            setTrackTitle(mService.getNowPlayingText());
		        	}
	        		int seekPosition = mService.getPosition();
	        		// -1 marks an unknown position, shown as 0:00; duration follows the same rule
	        		// below.
	        		if (seekPosition != -1) {
	        			mSeekBar.setProgress(seekPosition);
	                    setTimeCurrent(TimeFormatter.format(seekPosition));
	                }
	        		else {
	        			mSeekBar.setProgress(0);
	        			setTimeCurrent("0:00");
	        		}
	                int duration = mService.getDuration();
	                if (duration != -1) {
	                    setTimeTotal(TimeFormatter.format(duration));
	                }
	                else {
	                	setTimeTotal("0:00");
	                }
	        		// Set the SeekBar to update itself periodically
	        		if (mService.isPlaying()) {
		            	// mProgressUpdater runs one second later while playing; each call of this
		            	// method posts one more run.
		            	mSeekBar.postDelayed(mProgressUpdater, 1000L);
	        		}
	            }
	            else {
	            	mSeekBar.setProgress(0);
	            }
	            // A new listener object replaces the previous one on every call.
	            mSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(Audio75253.this));

	            updatePlayPauseButtons(mService.isPlaying());
	        }
        	else {
        		mSeekBar.setEnabled(false);
        	}
        }
    }

    // This method saves the current playlist.
    final void savePlaylist() {
	    Intent saveIntent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.action.SAVE", null, this, Audio75253_PlaylistManager.class);
	    saveIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", "Audio75253_playlist.json");
	    // The slot must hold mPlaylist before the service starts; the PLAYLIST_SAVED answer is
	    // ignored by the receiver.
	    Audio75253_PlaylistManager.setCurrentPlaylist(mPlaylist);
	    startService(saveIntent);
    }

    // Starts the blinking of the elapsed time.
    void startTimeBlink() {
        if (mProgressHelper != null) {
            mProgressHelper.start();
        }
    }

    // Shows the stored shuffle and repeat modes.
    void updateModeIndicators() {
        // Reads the stored modes, not the playlist's, so the indicators match preferences.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	// The helper runs before the superclass handles the back press.
    	ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
            	if (mService != null) {
            		// The service is given mPlaylist on every play tap, so play continues this
            		// playlist rather than whatever it held.
            		mService.setPlaylist(mPlaylist);
            		mService.refresh();
            		// Songs can start at the top of the list or from the middle.
            		Intent intent = new Intent(mService.getPlayAction(), null, Audio75253.this, mService.getClass());
            		// Starts at the playlist's current index, or 0 without a playlist; PLAYER_TYPE
            		// 0 matches the bind intent in onStart.
            		intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX", (mPlaylist != null ? mPlaylist.getCurrentIndex() : 0));
                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE", 0);
            		startService(intent);
            	}
            }
            else if (id == R.id.pause) {
            	if (mService != null) {
	                Intent intent = new Intent(mService.getPauseAction(), null, Audio75253.this, mService.getClass());
	                startService(intent);
            	}
            }
            else if (id == R.id.stop) {
            	if (mService != null) {
	                Intent intent = new Intent(mService.getStopAction(), null, Audio75253.this, mService.getClass());
	                startService(intent);
            	}
            }
            else if (id == R.id.prev) {
            	// When the service plays this playlist it moves to the previous track itself;
            	// otherwise only the local current index moves and the list is redrawn.
            	if (isPlayingPlaylist()) {
	                Intent intent = new Intent(mService.getPrevAction(), null, Audio75253.this, mService.getClass());
	                startService(intent);
            	}
            	else if (mPlaylist != null) {
            		mPlaylist.previous();
    				BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
    				if (baseAdapter != null) {
    					baseAdapter.notifyDataSetChanged();
    				}
            	}
            	else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
            }
            else if (id == R.id.next) {
            	// Same rule as previous, with a manual next on the local playlist.
            	if (isPlayingPlaylist()) {
	                Intent intent = new Intent(mService.getNextAction(), null, Audio75253.this, mService.getClass());
	                startService(intent);
            	}
            	else if (mPlaylist != null) {
            		mPlaylist.next(NextReason.MANUAL);
    				BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
    				if (baseAdapter != null) {
    					baseAdapter.notifyDataSetChanged();
    				}
            	}
            	else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
            }
            else if (id == R.id.indicator_shuffle_box) {
        		// Toggles between the two modes, reading the stored one rather than the
        		// playlist's.
        		if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
        			setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        		}
        		else {
        			setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        		}
            }
            else if (id == R.id.indicator_repeat_box) {
        		RepeatMode repeatMode = getRepeatMode();

        		// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each with its own prompt.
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
        			default:
        				// We shouldn't get here. We can do nothing if we do.
        				break;
            	}
            }
        }
    }

    // This override handles the item the user has chosen from the context menu of a track.

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean returnValue = false;

        // The item id is the position of the long-clicked track in the list.

        int index = item.getItemId();
        // The item id is the raw list position set in onCreateContextMenu; -1 goes to the
        // superclass, and any other id gets mListOffset added to become a playlist index.
        if (index != -1) {
	        index += mListOffset;

	        // The group id chooses the action: 1 to 3 tone types, 4 share, 6 track info, 11 and 12
	        // download with and without autoplay, 13 cancel, 14 and 15 play, 16 pause, 17 stop, 18
	        // position reset, 19 delete cached copy.
	        switch(item.getGroupId()) {

	        	case 1:
	        		if (mRingtoneEnabled) {
			            setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
	        		}
	        		break;
	        	case 2:
	        		if (mNotificationEnabled) {
			            setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	        		}
	            break;
	        	case 3:
	        		if (mAlarmEnabled) {
			            setAsRingtone(index, RingtoneManager.TYPE_ALARM);
	        		}
	            break;
	        	case 4:
	        		if (mShareEnabled) {
				        Intent shareIntent = null;

				        if (mPlaylist != null) {
				        	// A null item shows the could-not-get-item toast and no share activity
				        	// starts.
				        	AudioItem audioItem = mPlaylist.getItem(index);
				        	
				        	if (audioItem != null) { 
						        String nowPlaying = getNowPlayingText(audioItem);

						        // An item that yields no text is shared as listening to the app
						        // title.
						        if (nowPlaying.length() == 0) {
						        	nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, mThemeId));
						        }

				                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						        shareIntent.setType("text/plain");
						        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				        	}
				        	else {
				        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				        	}
				        }
				        else {
			        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				        }
				        if (shareIntent != null) {
				        	startActivity(shareIntent);
				        }
	        		}
	                break;
	            case 6:
	            	// Show the progress dialog that fetches the track info.
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(index);

                        if (audioItem != null) {
                            // Storing the item first lets onPrepareDialog for dialog 3 find it and
                            // start the fetch.
                            mTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

	        	case 11:
	        		if (mPlaylist != null) {
	            		AudioItem audioItem = mPlaylist.getItem(index);
	            		
	            		// Only cacheable items that are not live streams are downloaded.
	            		if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
	            			
	            			// If we have a cache service, use it to start
	            			// downloading the file.
	            			if (mCacheService != null) {
	            				// The third argument matches the AUTOPLAY extra used when the
	            				// service has to be started instead; here both are true.
	            				mCacheService.downloadFile(audioItem.getUri(), false, true);
	            			}
	            			else {
	            				Intent cacheIntent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", true);
								startService(cacheIntent);
	            			}
	            		}
	        		}
	        		break;
	            case 12:
	            	// Download the item without playing it.
	        		if (mPlaylist != null) {
	            		AudioItem audioItem = mPlaylist.getItem(index);
	            		
	            		if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
	            			
	            			// If we have a cache service, use it to start
	            			// downloading the file. Otherwise, start the service.
	            			if (mCacheService != null) {
	            				// Same as group 11 with autoplay off in both paths.
	            				mCacheService.downloadFile(audioItem.getUri(), false, false);
	            			}
	            			else {
	            				Intent cacheIntent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            				cacheIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", audioItem.getUri());
	            				cacheIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", false);
	            				startService(cacheIntent);
	            			}
	            		}
	        		}
	            	break;
	            case 13:
	        		// Cancelling needs the bound cache service; without it nothing happens.
	        		if (mPlaylist != null && mCacheService != null) {
	            		AudioItem audioItem = mPlaylist.getItem(index);
	            		
	            		if (audioItem != null) {
	            			mCacheService.cancelDownload(audioItem.getUri());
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
        			if (mService != null) {
        				if (mPlaylist != null) { 
		            		// Pauses only when this row is the current track of the playlist the
		            		// service is playing; other rows are ignored.
		            		if (mPlaylist.isSamePlaylist(mService.getPlaylist()) && mPlaylist.isCurrentIndex(index)) {
			    				mService.refresh();
		            			mService.setAutoResume(false);
				                Intent intent = new Intent(mService.getPauseAction(), null, Audio75253.this, mService.getClass());
				                startService(intent);
		            		}
        				}
        			}
	            	break;

	            case 17:
        			if (mService != null && mPlaylist != null) {
	            		// Stop follows the same rule as pause.
	            		if (mPlaylist.isSamePlaylist(mService.getPlaylist()) && mPlaylist.isCurrentIndex(index)) {
		    				mService.refresh();
	            			mService.setAutoResume(false);
			                Intent intent = new Intent(mService.getStopAction(), null, Audio75253.this, mService.getClass());
			                startService(intent);
	            		}
        			}
	            	break;
	            case 18:
            		boolean positionReset = false;
        			if (mService != null && mPlaylist != null) {
		        		// For the playing track the service seeks to 0 and the cached size of its
		        		// address is set to 0; for any other row only the size is reset, and only
		        		// with a bound cache service.
		        		if (mPlaylist.isSamePlaylist(mService.getPlaylist()) && mPlaylist.isCurrentIndex(index)) {
		    				mService.refresh();
	            			mService.setAutoResume(false);
	            			mService.seekTo(0);
	                	    if (mCacheService != null) {
	                	    	mCacheService.setSize(mPlaylist.getUriAt(index), 0);
	                	    }
	            			positionReset = true;
	            		}
	        			else if (mCacheService != null) {
        	        	    mCacheService.setSize(mPlaylist.getUriAt(index), 0);
        	        	    positionReset = true;
	        			}
        			}
        			// The list is redrawn only when something was reset.
        			if (positionReset) {
	    				BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
	    				if (baseAdapter != null) {
	    					baseAdapter.notifyDataSetChanged();
	    				}
        			}
	            	break;
	            case 19:
	            	// Delete the cached copy of the track.
	                if (mPlaylist != null) {
	                    AudioItem audioItem = mPlaylist.getItem(index);

	                    if (audioItem != null) {
		        	    	// A bound cache service deletes directly; otherwise a DELETE intent
		        	    	// starts the service.
		        	    	if (mCacheService != null) {
		        	    		mCacheService.deleteItem(audioItem.getUri());
		        	    	}
		        	    	else {
               				Intent deleteIntent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
               				deleteIntent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", audioItem.getUri());
               				startService(deleteIntent);
		        	    	}
	                    }
	                }
	            	break;
	        	default:
	    	        // Unknown groups return the superclass result and skip the true result below.
	    	        return super.onContextItemSelected(item);
	        }
        	returnValue =  true;
        }
        else {
	        returnValue = super.onContextItemSelected(item);
        }
    	return returnValue;
    };

    // This override sets up the views, restores the saved state and loads
    // or builds the playlist.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean showingTrackInfo = false;
        boolean needToShowDialog = false;

        // Views below are looked up in this layout, so it must be set before any findViewById.
        setContentView(R.layout.audio_list);
        
        // Find the control in which we will place the music controls.
        
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
        	// The controls stub gets its layout here; an inflation that yields no view hides the
        	// stub.
        	controlsStub.setLayoutResource(R.layout.music_controls);
        	// With View.NO_ID, the inflated view keeps the id from its own layout.
        	controlsStub.setInflatedId(View.NO_ID);
	        View controlsView = controlsStub.inflate();
	        if (controlsView == null) {
	        	controlsStub.setVisibility(View.GONE);
	        }
	        else {
				TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// Constant title colour; parseColor throws IllegalArgumentException only
						// for malformed strings, and the catch then keeps the default colour.
						String colorString = "#bebebe";
			            trackTitle.setTextColor(android.graphics.Color.parseColor(colorString));
					}
					catch (IllegalArgumentException e) {
					}
				}
	        }
        }
        
        // Every control routes taps to onClick; views missing from the layout are skipped.
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }

        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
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

       	// The theme id is resolved only once, since mThemeId stays set after this.
       	if (mThemeId == -1) {
       		mThemeId = ActionBarHelper.getThemeId(this);
       	}

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
	        ActionBarHelper.setupHomeButton(actionBar, false, sHomeAsUpResolver.shouldUseHomeAsUp(this, "classic"));
	        ActionBarHelper.applyTheme(this, actionBar, mThemeId);
        }
        
        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        mBackgroundImage = (ImageView) findViewById(R.id.background_image);
        if (mBackgroundImage != null) {
			ImageHelper.loadImage(mBackgroundImage, getResources(), R.drawable.audio75253_background_image);
		}
        
    	View backgroundFrosting = findViewById(R.id.background_frosting);
    	if (backgroundFrosting != null) {
    		// Alpha 0x7F makes this dark layer about half transparent over the background image.
    		backgroundFrosting.setBackgroundColor(0x7F333333);
    	}

		if (savedInstanceState != null) {
			// Showing or pending track info only changes the load age below; the dialogs are not
			// reopened here.
			showingTrackInfo = mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			if (showingTrackInfo) {
				needToShowDialog = true;
			}

			// Restoring mLastHtml keeps a live stream whose metadata was already fetched from
			// being fetched again.
			mLastHtml = savedInstanceState.getString("LastBad7Html");

			mTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (mTrackInfoItem != null) {
				needToShowDialog = true;
			}

			// Restore the track info data so we don't make duplicate requests.
			mTrackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			mTrackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			mTrackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			mTrackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			mTrackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			mTrackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			mTrackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

			mStatusText = savedInstanceState.getString(STATUS_TEXT);
        	if (mStatusText != null) {
        		// The saved title is shown again before any service broadcast arrives.
        		setTrackTitle(mStatusText);
        	}
			// These three flags survive rotation so an expansion in progress keeps its refresh
			// action and spinner.
			mIsRefreshing = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			mNeedRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			mPlaylistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
			
		}
		// mNeedsRefresh starts false on every create, so refreshList does not start track 0 unless
		// it is set later.
		mNeedsRefresh = false;
		// No new load starts while the manager is already loading or expanding; its broadcast will
		// deliver the playlist.
		if (!Audio75253_PlaylistManager.isLoadingOrExpanding(this)) {
        	mPlaylistExpandable = Playlist.isExpandable(this, R.array.Audio75253_track_types, R.array.Audio75253_track_files);

			if (mPlaylistExpandable) {
				mNeedRefreshAction = true;
				// A saved playlist up to one day old is accepted, or age 0 while track info is
				// being restored.
				long age = DateUtils.DAY_IN_MILLIS;

				if (showingTrackInfo || needToShowDialog) {
					age = 0;
				}
				loadPlaylist(age);
			}
			else {
		        // A non-expandable playlist is built at once from the four resource arrays, so the
		        // list fills without the manager.
		        mPlaylist = new PlaylistBuilder(this)
			        .setName("Audio75253" + '/' + "playlist_506183_532887_75253")
		    		.setTracks(this,
		               R.array.Audio75253_track_files,
		               R.array.Audio75253_track_titles,
		               R.array.Audio75253_track_descriptions,
		               R.array.Audio75253_track_types)
		            .setExpandMode(ExpandMode.AUTOMATIC)
			        .setPlaylistMode(getShuffleMode())
			        .setRepeatMode(getRepeatMode())
			        .setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		}
		else {
        	// Only a fresh start recomputes the flags; a restored activity keeps its saved values.
        	if (savedInstanceState == null) {
	        	mNeedRefreshAction = mPlaylistExpandable = Playlist.isExpandable(this, R.array.Audio75253_track_types, R.array.Audio75253_track_files);
        	}
        	// A running expansion shows its spinner, or queues it until the refresh action exists.
        	if (Audio75253_PlaylistManager.isExpanding(this)) {
    	        showRefreshProgress();
        	}
        }

        // Volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityTheme.apply(this);

		Display display = ((WindowManager) getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			// Records the rotation at creation in the rotation field.
			rotation = display.getRotation();
		}		
    }

    // This override builds the context menu for the long-clicked track.

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast assumes the menu comes from the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position; 

        position += mListOffset;

        // An invalid index adds no header and no items.
        if (mPlaylist != null && mPlaylist.isValidIndex(position)) {
            AudioItem currentItem = mPlaylist.getItem(position);

            if (currentItem != null) {
                menu.setHeaderTitle(currentItem.getTitle());
                // Items carry the raw list position as their id; onContextItemSelected adds
                // mListOffset again.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }    
            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (mRingtoneEnabled && hasTelephony()) { 
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (mNotificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (mAlarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (mShareEnabled) {
            	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // This override creates the about, track info and progress dialogs.

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
            // Dialog 0 is the about box.
            case 0:
				dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in mTrackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields.
                mTrackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(mTrackInfoView)
                            .setPositiveButton(android.R.string.ok, new ResetFlagOnClickCopy(this)) 
                            .setOnCancelListener(new ResetFlagOnCancelCopy(this)).create();
                break;
            case 3:
                // Dialog 3 is an indeterminate spinner shown while the track info is fetched;
                // cancelling it goes to CancelLoadingOnDismissCopy.
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadingOnDismissCopy(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    // This override creates what action items will appear in the ActionBar.

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (mShareMenuEnabled) {
	        // Get the menu item.
	        MenuItem menuItem = menu.findItem(R.id.share);
	        // Get the provider and hold onto it to set/change the share intent.
	        if (menuItem != null) {
	            ShareActionProvider shareActionProvider =
	                    (ShareActionProvider) menuItem.getActionProvider();
	            if (shareActionProvider != null) {
	                shareActionProvider.setShareHistoryFileName("share_history.xml");
	            
	                // The share text is built when the menu is created, so it reflects the track
	                // at that moment.
	                Intent shareIntent = buildShareIntent();
	
	                shareActionProvider.setShareIntent(shareIntent);
	            }
	        }
        }
        else {
        	menu.removeItem(R.id.share);
        }
        // The default menu is added after the share decision, so its items follow the audio items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh action is only shown when the playlist can be expanded.

        if (mNeedRefreshAction) {
		    mRefreshMenuItem = menu.findItem(R.id.refresh);
		    // A refresh requested before the menu existed shows its spinner now.
		    if (mIsRefreshing) {
		    	showRefreshProgress();
		    }
        }
        else {
        	// Nulled so showRefreshProgress only records requests while there is no refresh
        	// action.
        	mRefreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    // This cleanup method cancels the task that finds track metadata and
    // releases the background image.

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        // A pending metadata task is cancelled with interruption, so its completion callback does
        // not run on a destroyed activity.
        if (mPendingTask != null) {
            mPendingTask.cancel(true);
            mPendingTask = null;
        }
        mTrackInfoItem = null;
        mService = null;

        if (mBackgroundImage != null) {
        	// Drawables are detached so the background image can be released with the view.
        	mBackgroundImage.setImageDrawable(null);
        	mBackgroundImage.setBackgroundDrawable(null);
        	mBackgroundImage = null;
        }
    }

    // This method plays the track that is selected in the list view.

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // List position plus mListOffset is the playlist index; a negative index plays nothing.
        int index = position + mListOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    // This override handles menu clicks for the options menu.

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean returnValue = false;
    	
        switch (item.getItemId()) {
        case R.id.goto_current_track:
            // The current track is found only while the service plays this playlist; its index is
            // turned back into a list position by subtracting mListOffset.
            int currentIndex = -1;
            if (mPlaylist != null) {
                AudioService audioService = mService;
                if (audioService != null && isPlayingPlaylist()) {
                    currentIndex = mPlaylist.indexOf(audioService.getCurrentItem());
                }
            }
            if (currentIndex != -1) {
                getListView().setSelection(currentIndex - mListOffset);
            }
            else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            returnValue = true;
            break;
        case R.id.refresh:
        	// Save the list position so it reappears when the list is refilled.
            saveListPosition();
			expandPlaylist();
            returnValue = true;
            break;
        case R.id.stop:
            if (mService != null) {
    			startService(new Intent(mService.getStopAction(), null, this, mService.getClass()));
            }
            returnValue = true;
            break;
        case R.id.share:
        	startActivity(buildShareIntent());
            returnValue = true;
        	break;
        // The shuffle cases leave returnValue false, so the item also goes to ActionBarHelper and
        // then the superclass below.
        case R.id.shuffle_mode_on:
        	setShuffleMode(PlaylistMode.SHUFFLE, null);
        	break;
        case R.id.shuffle_mode_off:
        	setShuffleMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        case R.id.repeat_mode_off:
        	// Repeat choices count as handled only with a playlist; otherwise they fall through as
        	// well.
        	if (mPlaylist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
        		returnValue = true;
        	}
        	break;
        case R.id.repeat_mode_single:
        	if (mPlaylist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	returnValue = true;
        	}
	        break;
        case R.id.repeat_mode_all:
        	if (mPlaylist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
            	returnValue = true;
        	}
        	break;
        }
        if (!returnValue) {
        	if (ActionBarHelper.handleMenuItem(this, item)) {
	        	returnValue = true;
	        }
	        else {
	        	returnValue = super.onOptionsItemSelected(item);
	        }
        }
        return returnValue;
    }

    @Override
    protected void onPause() {
    	ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saves the scroll position and the playlist index each time the activity leaves the
        // front.
        saveListPosition();
        // Reset here; onRetainNonConfigurationInstance sets it again when a configuration change
        // follows.
        mConfigChanging = false;
    }

    // This method is used to load data into the dialogs. It is called every time the dialog is shown.

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {

 	        // Each row has a heading, a line and a text view; a null or empty field hides all
 	        // three, and any of the views may be missing.
 	        if (mShowingTrackInfo && mTrackInfoView != null) {
                TextView titleTextView = (TextView) mTrackInfoView.findViewById(R.id.title_text);

                if (titleTextView != null) {
                    if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                        titleTextView.setText(mTrackInfoTitle);
                    }
                    else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = mTrackInfoView.findViewById(R.id.artist_heading);
                View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(mTrackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);                           
                    }
                }
                else {

                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = mTrackInfoView.findViewById(R.id.album_heading);
                View albumLine = mTrackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) mTrackInfoView.findViewById(R.id.album_text);
                if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(mTrackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = mTrackInfoView.findViewById(R.id.year_heading);
                View yearLine = mTrackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) mTrackInfoView.findViewById(R.id.year_text);
                if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(mTrackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(mTrackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = mTrackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = mTrackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) mTrackInfoView.findViewById(R.id.description_text);

                if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(mTrackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied after layout by a posted runnable,
                        // and only when a description is shown.
                        final ScrollView scrollView = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToSavedPositionCopy(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {

            // Start fetching the metadata of the selected item.

            AudioItem audioItem = mTrackInfoItem;

            if (audioItem != null) {
                // Live streams are fetched only when their address differs from mLastHtml; a
                // repeated request shows empty metadata at once.
                Boolean isLive = audioItem.getTrackType().isLiveStream();

                // For a live stream, the metadata is only fetched again if
                // the address differs from mLastHtml.

                if (isLive) {
                    if (hasNewHtml(audioItem.getUri())) {
                        mTrackInfoItem = audioItem;
                         // The task is stored in mPendingTask so onDestroy can cancel it.
                         ItemLoadHandlerCopy metadataHandler = new ItemLoadHandlerCopy(this, audioItem);
                        MetadataLoadTask task = new MetadataLoadTask(metadataHandler);
                        mPendingTask = task;
                        task.execute(audioItem.getUri());
                    }
                    else {
                        showMetadata(audioItem, LoadResult.empty());
                    }
                }
                else {
                    mTrackInfoItem = audioItem;
                    TrackInfoCallbackCopy trackInfoCallback = new TrackInfoCallbackCopy(this, audioItem);

                    // Asset files are read through a file descriptor, other items by their address.
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(trackInfoCallback);
                        mPendingTask = task;

                        try {
                            String fileName = audioItem.getUri();
                            // A non-empty folder of mPlaylist, once it is loaded, is put in front of
                            // the asset name, e.g. "folder/track.mp3".
                            String folderName = (mPlaylist != null) ? mPlaylist.getFolder() : null;

                            if (folderName != null && !"".equals(folderName)) {
                                fileName = folderName + '/' + fileName;
                            }
                            // openFd throws IOException when the asset cannot be opened as a
                            // descriptor, for example a missing or compressed file.
                            final AssetFileDescriptor afd = getAssets().openFd(fileName);

                            task.execute(afd);
                        }
                        catch (IOException e) {
                            // On failure the pending state is cleared and the plain track info is
                            // shown through a posted runnable.
                            e.printStackTrace();
                            mPendingTask = null;
                            mTrackInfoItem = null;
                            if (mHandler != null) {
                                mHandler.post(new ShowTrackInfoTaskCopy(this, audioItem));
                            }
                        }
                    }
                    else {
                        UrlLoadTask task = new UrlLoadTask(trackInfoCallback);
                        mPendingTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            }
            else {
                // Without an item only an unable-to-get-info toast is posted.
                if (mHandler != null) {
                    mHandler.post(new UnableToGetInfoToastCopy(this));
                }
            }
        }
    }

    // This method checks the current shuffle and repeat modes in the options menu.

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	
    	if (item != null) {
    		SubMenu submenu = item.getSubMenu();
    		
    		if (submenu != null) {
	        	// Checks the submenu entries that match the stored modes each time the menu is
	        	// prepared.
	        	MenuItem subitem = submenu.findItem((getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on));
	        	if (subitem != null) {
	        		subitem.setChecked(true);
	        	}
    		}
    	}
    	item = menu.findItem(R.id.repeat_mode);
    	
    	if (item != null) {
    		SubMenu submenu = item.getSubMenu();
    		
    		if (submenu != null) {
    			int id;
    			RepeatMode repeatMode = getRepeatMode();
    			
    			// Any mode not listed checks the off entry, like OFF.
    			switch(repeatMode) {
    				case OFF: 
    					id = R.id.repeat_mode_off;
    					break;
    				case ONE_TRACK: 
    					id = R.id.repeat_mode_single;
    					break;
    				case ALL_TRACKS: 
    					id = R.id.repeat_mode_all;
    					break;
    				default:
    					id = R.id.repeat_mode_off;
    					break;
    	    	}
	        	MenuItem subitem = submenu.findItem(id);
	        	if (subitem != null) {
	        		subitem.setChecked(true);
	        	}
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
	protected void onRestart() {
		super.onRestart();
        if (mPlaylistExpandable) {

		    // Expand or reload the playlist depending on the manager's last status.
		    ActivityLifecycleHelper.onRestart();
    	    // EXPANDED expands the playlist again; SAVED reloads the file if it is under a day
    	    // old; every other status does nothing.
    	    PlaylistStatus status = Audio75253_PlaylistManager.readStatus(this);

    	    if (status == PlaylistStatus.EXPANDED) {
    	    	expandPlaylist();
    	    }
    	    else if (status == PlaylistStatus.SAVED) {
			    loadPlaylist(DateUtils.DAY_IN_MILLIS);
    	    }
        }
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume applies it to the list.
        mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    // The list state saved in onSaveInstanceState is restored here.
    @Override
    protected void onResume() {
      super.onResume();
      if (mListState != null) {
        getListView().onRestoreInstanceState(mListState);
        // Cleared after use so later resumes do not jump back to the old position.
        mListState = null;
      }
  	  ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// mConfigChanging indicates that this is being called when the activity
    	// is recreated for a configuration change.
    	mConfigChanging = true;
    	return super.onRetainNonConfigurationInstance();
    }

    // This override preserves the list position and the track info dialog contents.

    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      mListState = getListView().onSaveInstanceState();
      outState.putParcelable(LIST_STATE_KEY, mListState);

      // The item is stored only while a fetch is pending, which is how onCreate learns of it.
      if (mTrackInfoItem != null) {
        outState.putParcelable("GettingTrackInfo", mTrackInfoItem);
      }

      outState.putString("LastBad7Html", mLastHtml);
      outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);

      // Save the track info data so we don't make duplicate requests after rotation.

      if (mShowingTrackInfo) {
          // The scroll offset is saved only while the dialog shows and its view exists; otherwise
          // onCreate reads 0.
          if (mTrackInfoView != null) {
              View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                  mTrackInfoScrollY = scrollView.getScrollY();
                  outState.putInt(TRACK_INFO_SCROLL_Y, mTrackInfoScrollY);
              }
          }
      }
   
      outState.putString(TRACK_INFO_TITLE, mTrackInfoTitle);
      outState.putString(TRACK_INFO_ALBUM, mTrackInfoAlbum);
      outState.putString(TRACK_INFO_ARTIST, mTrackInfoArtist);
      outState.putString(TRACK_INFO_YEAR, mTrackInfoYear);
      outState.putString(TRACK_INFO_SHOUTCAST, mTrackInfoShoutcast);
      outState.putString(TRACK_INFO_DESCRIPTION, mTrackInfoDescription);
      // Saved under START_PROGRESS_WHEN_ACTION_READY so the spinner returns once the recreated
      // menu has its refresh action.
      outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, mIsRefreshing); 
      outState.putBoolean(NEED_REFRESH_ACTION, mNeedRefreshAction); 
      outState.putBoolean(PLAYLIST_IS_EXPANDABLE, mPlaylistExpandable); 
      
      outState.putString(STATUS_TEXT, mStatusText);
    }

    // The display rotation at creation time.
	private int rotation = -1;

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);
        
        // Respond to a change in theme for this activity and update it as necessary
		
        ActionBar actionBar = getSupportActionBar();
        // Reapplies the theme on every start in case it changed while stopped.
        ActionBarHelper.refreshTheme(actionBar, mThemeId);
        mPlayerType = PodcastPreferences.getPlayerType(this);
         
        // Binds only when neither bound nor already requested; the flag is set first and cleared
        // again in onStop.
        if (!mServiceBound && !mBindRequested) {
            mBindRequested = true;
            Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.audio.action.START", null, this, AudioService.class);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE", 0);
	        bindService(intent, mAudioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each filter lists every action its receiver handles and adds CATEGORY_DEFAULT before
        // registering.
        if (mServiceReceiver == null) {
	        IntentFilter serviceFilter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED");
	        serviceFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        serviceFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED");
	        serviceFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED");
	        serviceFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR");

	        serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        mServiceReceiver = new Audio75253$AudioServiceReceiver(Audio75253.this);
	        if (mServiceReceiver != null) {
	        	registerReceiver(mServiceReceiver, serviceFilter);
	        }
        }

		if (mRingtoneReceiver == null) {
	        IntentFilter ringtoneFilter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET");
	        ringtoneFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR");
	
	        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        mRingtoneReceiver = new Audio75253$SetRingtoneReceiver(this);
	        if (mRingtoneReceiver != null) {
	        	registerReceiver(mRingtoneReceiver, ringtoneFilter);
	        }
		}
        
        if (mPlaylistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        
	        filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

	        filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.ERROR");

	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        mPlaylistManagerReceiver = new Audio75253$PlaylistManagerReceiver(Audio75253.this);
	        if (mPlaylistManagerReceiver != null) {
	        	registerReceiver(mPlaylistManagerReceiver, filter);
	        }
        }

        // Syncs the seek bar with the service when one is present; otherwise the bar is disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when expandable and while the manager is not already saving
        // or expanding.
        if (mPlaylistExpandable && !Audio75253_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }

        if (mMetadataTask != null) {
            mMetadataTask.cancel(true);
            mMetadataTask = null;
        }

	    // Unbinds when bound or when a bind is still pending, clearing both flags for the next
	    // onStart.
	    if (mServiceBound || mBindRequested) {
            unbindService(mAudioConnection);
            mServiceBound = false;
            mBindRequested = false;
        }

	    // Unregister the receivers so they don't leak.
		if (mServiceReceiver != null) {
	        unregisterReceiver(mServiceReceiver);
	        mServiceReceiver = null;
		}

		if (mRingtoneReceiver != null) {
	        unregisterReceiver(mRingtoneReceiver);
	        mRingtoneReceiver = null;
		}

		if (mPlaylistManagerReceiver != null) {
	        unregisterReceiver(mPlaylistManagerReceiver);
	        mPlaylistManagerReceiver = null;
	    }
        // Cached views are dropped so the next start looks them up again.
        mTrackTitle = null;
        mSeekBar = null;
        // Removes the spinner and clears the pending flag before the activity is hidden.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

}
