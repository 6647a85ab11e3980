/*
 * Runs the audio list screen. It builds or requests a playlist of tracks, shows it in a ListView,
 * and sends play, pause, stop, seek and mode commands to a bound AudioService through intents and
 * direct calls. The playlist is either built at once from the track resource arrays or, for
 * expandable tracks, requested from Audio75245_PlaylistManager, whose broadcasts install it later.
 * onStart binds the service and registers three receivers, and onStop undoes both. Preferences
 * keep the modes and the list position, and the state bundle keeps the track info dialog.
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

/**
 * Activity that shows a list of audio tracks and controls the AudioService
 * that plays them. The playlist is either built from resources or loaded
 * and expanded by the playlist manager service.
 */
public class Audio75245 extends SherlockListActivity implements View.OnClickListener {
    /** The base name for files that store persistent parameters. */
    private static final String PREFERENCES_NAME = "renmevia.developper_studio.renmevia_sabah_massa.AudioActivity";

    /** The preference key for the player state of the playlist. */
    private static final String PLAYER_STATUS_KEY = "playerState";

    /** The preference key for the index of the current track. */
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    /** The preference key for the index of the first visible item. */
    private static final String LIST_INDEX_KEY = "listIndex";

    /** The preference key for the top offset of the first visible item. */
    private static final String LIST_TOP_KEY = "listTop";

    /** The preference key for the playlist mode. */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

    /** The preference key for the repeat mode. */
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    /** The key that indicates that the track info dialog is showing. */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";

    /** The key that holds the last bad HTML content. */
    private static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";

    /** The key that marks a pending track info request. */
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";

    /**
     * Bundle key for progressPending, so a spinner that is still waiting for the menu survives
     * recreation.
     */
    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";

    /**
     * Bundle key for needRefreshAction, which decides whether onCreateOptionsMenu keeps the
     * refresh item.
     */
    private static final String NEED_REFRESH_KEY = "NeedRefreshAction";

    /** The keys for the contents of the track info dialog. */
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";

    /** The key that indicates that the playlist can be expanded. */
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    /** The key that holds the scroll position of the track info dialog. */
    private static final String TRACK_INFO_SCROLL_POS_KEY = "TrackInfoScrollY";

    /** The key for the status text, normally the current track name. */
    private static final String STATUS_TEXT_KEY = "StatusText";

    /**
     * Bundle key for the ListView's own saved state. onRestoreInstanceState reads it and onResume
     * applies it.
     */
    private static final String LIST_STATE_KEY = "listState";

    /** The path of the playlist built by this activity. */
    private static final String PLAYLIST_PATH = "Audio75245/playlist_506183_532887_75245";

    /** The file in which the playlist manager keeps the playlist. */
    private static final String PLAYLIST_FILENAME = "Audio75245_playlist.json";

    /**
     * Intent extra holding the playlist index that the service should play.
     */
    private static final String EXTRA_TRACK_INDEX = "renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX";

    /**
     * Intent extra for the player type. Every intent built in this activity puts 0 here.
     */
    private static final String EXTRA_PLAYER_TYPE = "renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE";

    /** Maximum age of a saved playlist before it is reloaded. */
    private static final long ONE_DAY_MILLIS = 86400000L;

    /** Dialog ids. */
    private static final int ABOUT_DIALOG = 0;
    /**
     * The metadata dialog. onCreateDialog builds its view once and onPrepareDialog fills it from
     * the trackInfo fields.
     */
    private static final int TASK_INFO_DIALOG = 2;
    /**
     * An indeterminate progress dialog. Preparing it starts the metadata task for pendingItem.
     */
    private static final int TASK_PROGRESS_DIALOG = 3;

    /** The ringtone, notification and alarm item types. */
    private static final int RINGTONE_SOUND_FLAG = 1;
    private static final int NOTIFICATION_SOUND_FLAG = 2;
    private static final int ALARM_SOUND_FLAG = 4;

    private static boolean sFirstRun = true;

    /**
     * Shared by all instances; onCreate uses it to resolve the value passed to
     * ActionBarHelper.setupHomeButton.
     */
    private static HomeAsUpResolver sThemeHelper = new HomeAsUpResolver();

    /**
     * Created and registered in onStart, then unregistered and set back to null in onStop. Null
     * means not registered, which lets onStart register it again.
     */
    private Audio75245$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled with interruption allowed and cleared in onStop.
     */
    private PlayerStateSyncTaskAlt stateSyncTask;

    /** The view shown inside the track info dialog. */
    private View trackInfoView;

    /** The last scroll position for the track info page. */
    int trackInfoScrollY;

    /**
     * The text of the track info dialog. setTrackInfo fills these fields, and onSaveInstanceState
     * and onCreate carry them across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /** The item for which the app is retrieving information. */
    AudioItem pendingItem;

    /** This task retrieves metadata about a track. */
    FetchTask infoLoadTask;

    /** The last bad HTML text. */
    volatile String lastBad7Html;

    /** True when the tracks in the playlist can be expanded by the playlist manager. */
    private boolean playlistExpandable;

    /** If set, the first track starts once the playlist is bound to the list. */
    boolean initialScrollPending;

    /** Set by onRetainNonConfigurationInstance(), cleared in onPause(). */
    private boolean retainingConfig;

    /** The saved state of the list view. */
    private Parcelable listState;

    /**
     * The options-menu refresh item. It is null before the menu exists or when the menu has no
     * refresh action. showProgress and hideProgress swap its action view.
     */
    MenuItem refreshItem;

    /**
     * If the refresh action is not available yet, the progress indicator is
     * started once the menu is created.
     */
    private boolean progressPending;

    /** True if the menu shows the refresh action. */
    private boolean needRefreshAction;

    /** True by default when no saved preference exists. */
    boolean showingTrackInfo;

    /** Offset added to list positions to get playlist indexes. */
    private int listOffset;

    /**
     * The playlist shown in the list, or null until one is built or loaded. The playlist manager
     * receiver may replace it with the manager's current playlist.
     */
    Playlist playlist;

    AudioCacheStore cacheStore;

    /**
     * updateSeekBar looks this up again on every call, and onStop sets it to null. Code other than
     * updateSeekBar and resetSeekBar must check it for null.
     */
    SeekBar seekBar;

    /** Shown before the seek bar. */
    TextView timeCurrentView;

    /** Shown behind the seek bar. */
    private TextView timeTotalView;

    /**
     * A cached lookup of the title view. playTrack and onStop set it to null, which makes the next
     * setTrackTitle look the view up again and tells updateSeekBar to refresh the title from the
     * service.
     */
    private TextView trackTitleView;

    /**
     * Released in onDestroy by clearing both of its drawables.
     */
    private ImageView backgroundImage;

    /**
     * Looked up on first use and reused. updatePlayPauseButtons toggles this button and
     * pauseButton so that at most one of them shows.
     */
    private ImageButton playButton;

    private ImageButton pauseButton;

    /** The current track text, or the last status message. */
    String statusText;

    /** The service that plays the tracks, once bound. */
    AudioService audioService;

    /**
     * Registered in onStart and unregistered and cleared in onStop.
     */
    private Audio75245$AudioServiceReceiver audioServiceReceiver;

    boolean cacheBound;

    /** The service that downloads and caches audio items, once bound. */
    AudioCacheService cacheService;

    private Audio75245$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * The theme resource id, or -1 while unresolved. onCreate asks ActionBarHelper for it, and the
     * share text and action bar theme use it.
     */
    int themeId = -1;

    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /** Reused to show short messages to the user. */
    private Toast toast = null;

    /** True while the activity is bound to the audio service. */
    boolean serviceBound = false;

    /** True after the activity asked to bind to the audio service. */
    private boolean bindRequested = false;

    /**
     * Together with notificationEnabled and alarmEnabled, this decides which sound items the
     * context menu offers and which selections take effect.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    /** Enables the Share item of the context menu. */
    private boolean shareEnabled = true;

    /** Enables the Share item of the options menu. */
    private boolean shareMenuEnabled = true;

    boolean infoRequested = false;

    /** Runs requests on the UI thread. */
    private final Handler handler = new Handler();

    /**
     * The display rotation captured at the end of onCreate. It stays -1 if no default display was
     * found.
     */
    private int rotation = -1;

    /**
     * Receives the bind callbacks for the AudioService. The same object goes to bindService in
     * onStart and playTrack and to unbindService in onStop, as the framework requires.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection2(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

    /**
     * Blinks the elapsed time while playback is paused. startBlinking and stopBlinking drive it.
     */
    LoadingIndicator timeBlinker = new LoadingIndicator(new BlinkRunnable3(this));

    /**
     * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater2(this);

    /**
     * Formats a millisecond count with TimeFormatter. The service receiver uses it for position
     * broadcasts.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds the text that tells what the user is listening to.
     *
     * @param item The item to describe.
     */
    private String describeItem(AudioItem item) {
        // With a title, the result is the title plus any artist, album and year in parentheses,
        // plus the URI for a link. Without a title, it is the URI alone, or an empty string.
        String description;
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The present parts are joined by ", " in the order artist, album, year. For title
                // T with artist A and year Y and no album, the text becomes "T (A, Y)". With only
                // album B, it becomes "T (B)".
                if (hasArtist || hasAlbum || hasYear) {
                    String text = description + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    description = text + ")";
                }
                // A link item gets its URI appended after a space. For example, "T (A)" becomes "T
                // (A) " followed by the URI.
                if (item.isLink()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + item.getUri();
                }
            } else {
                // Without a title the URI is used alone, and a link's URI is not added a second
                // time.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            }
        } else {
            description = "";
        }
        // An empty description stays empty, so that callers fall back to the app title.
        return "".equals(description) ? "" : getString(R.string.listening_to, description);
    }

    /**
     * Sets the selected item as ringtone, notification or alarm sound.
     *
     * @param selectedPosition The position that the user selected on the menu.
     * @param ringtoneType     Determines whether the function sets the ringtone, notification or alarm sound.
     */
    private void setRingtone(int selectedPosition, int ringtoneType) {
        // External storage must be mounted before anything else is checked. Without it, a message
        // names the requested sound type.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                AudioItem item = null;
                // An invalid position leaves item null, which shows the could-not-get-item
                // message.
                if (playlist.isValidIndex(selectedPosition)) {
                    item = playlist.getItem(selectedPosition);
                }

                if (item == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                } else {
                    // A live stream cannot be used for any of the three types. The ringtone type
                    // also needs telephony, while notification and alarm sounds do not.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if ((!hasTelephony()) && (ringtoneType == RINGTONE_SOUND_FLAG)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the type flag. Its
                        // result comes back as a broadcast to the ringtone receiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                }
            }
        } else {
            // getTypeLabel throws for any flag other than the three sound flags. Each caller here
            // passes one of them.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the playlist saved in PLAYLIST_FILENAME and passes
     * maxAgeMillis as the maximum age. The answer arrives as a loaded or not-loaded broadcast,
     * which the manager receiver handles.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.action.LOAD",
                null, this, Audio75245_PlaylistManager.class);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /** Fills the track info fields from the item and the stream metadata. */
    static void setTrackInfo(Audio75245 audio, AudioItem item, LoadResult result) {
        // The result is compared by reference with LoadResult.empty(), so it counts as no result
        // when it is null or is that same object.
        if (result != null && result != LoadResult.empty()) {
            String separator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                // A non-empty song title goes after a blank line: the item title, two line
                // separators, then the song title.
                audio.trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Builds five lines joined by the platform line separator. They are online or offline
            // (chosen by whether getStatus() is non-zero), the current and unique listeners, the
            // peak listeners, the maximum listeners and the bitrate.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                    ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
                    .append(separator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(result.getPeakListeners()))).append(separator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(result.getMaxListeners()))).append(separator)
                    .append(audio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(result.getBitrate()))).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared in both cases, so the dialog hides those rows for
        // items filled through this method.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * A static bridge that lets the playlist manager receiver call the private bindListAdapter.
     */
    static void attachList(Audio75245 audio, ListView listView) {
        audio.bindListAdapter(listView);
    }

    /**
     * Shows the metadata about a track. The data to display is updated on
     * the handler thread.
     *
     * @param item The item to provide metadata about.
     * @param result The data returned from the task.
     */
    private void postTrackInfo(AudioItem item, LoadResult result) {
        // The task and pendingItem are cleared before posting, so a save from this point on no
        // longer records a pending request. The dialog work itself runs later on the handler's
        // thread.
        infoLoadTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlaybackStartTask(this, item, result));
        }
    }

    private void updateShuffleIndicator(PlaylistMode mode) {
        // Any mode other than SHUFFLE shows the off icon.
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Set the shuffle mode on the playlist and the service, depending on
     * the selection from the submenu.
     */
    private void setPlaylistMode(PlaylistMode mode, String feedbackMsg) {
        Playlist audioServicePlaylist;

        if (playlist != null) {
            // Choosing SHUFFLE reshuffles the activity's list each time, even if it was already in
            // shuffle mode.
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        } else {
            audioServicePlaylist = null;
        }
        // The service's own list takes the mode too. It is shuffled separately only when there is
        // no activity list, or when hasSameOrder reports that its order differs from the
        // activity's list.
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist == null) {
                    audioServicePlaylist.shuffle();
                } else if (!audioServicePlaylist.hasSameOrder(playlist)) {
                    audioServicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // The mode goes to the named preferences file that getShuffleMode reads. commit writes
        // synchronously, so the next getShuffleMode already sees it.
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if ((feedbackMsg != null) && (feedbackMsg.length() > 0)) {
            showToast(feedbackMsg);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorView != null) {
            switch (mode) {
                case OFF:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Set the repeat mode on the playlist and the service, depending on
     * the selection from the submenu.
     */
    private void setRepeatMode(RepeatMode mode, String feedbackMsg) {
        // Unlike the shuffle mode, the repeat mode is set on the service itself rather than on the
        // service's playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        if ((feedbackMsg != null) && (feedbackMsg.length() > 0)) {
            showToast(feedbackMsg);
        }
    }

    /** Connects the playlist to the ListView and restores the list position. */
    private void bindListAdapter(ListView listView) {
        PlaylistAdapter adapter;
        SharedPreferences prefs;
        int pos, top;
        if (listView != null) {
            // The first call creates the adapter. Later calls only give the existing adapter the
            // current playlist, so the ListView keeps one adapter instance.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Audio75245.this, playlist, R.layout.audio_list_row_audio75245));
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The scroll position comes from the activity's own preferences, which savePosition
            // writes. The mode keys live in the separate named file.
            prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                pos = prefs.getInt(LIST_INDEX_KEY, 0);
                top = prefs.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(pos, top);
            }

            // When initialScrollPending is set, the first track starts if the service is idle, or
            // if it is paused on a different list. The flag is then cleared, so this happens at
            // most once per setting.
            if (initialScrollPending && (playlist != null) && (audioService != null)) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                final boolean serviceIsStopped = audioService.isIdle();
                final boolean servicePausedDifferent = audioService.isPaused() && (!isPlayingThisPlaylist);

                if (serviceIsStopped || servicePausedDifferent) {
                    playTrack(0);
                }

                // This block gets executed once.
                initialScrollPending = false;
            }
        }
    }

    /** Control the visibility of the play and pause buttons. */
    private void updatePlayPauseButtons(boolean serviceIsPlaying) {
        // Pause shows only when the service is playing and the list it plays is this playlist.
        // Otherwise play shows. After the call at most one of the two buttons is visible.
        serviceIsPlaying = serviceIsPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (serviceIsPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (serviceIsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** True if the cache service holds a cached file for the given URI. */
    static boolean isCached(Audio75245 audio, String uri) {
        // False without a bound cache service or with an empty URI. Otherwise it checks whether
        // the file at the cache path for the URI exists on disk.
        return audio.cacheService != null && uri != null && uri.length() > 0
                && new File(audio.cacheService.getPath(uri)).exists();
    }

    /** True if the given text differs from the last bad HTML text. */
    private boolean isNewHtml(String html) {
        boolean isNew = false;
        // A null text counts as not new, so onPrepareDialog starts no fetch for a null URL.
        if ((html != null) && (!html.equals(lastBad7Html))) {
            isNew = true;
        }

        return isNew;
    }

    /**
     * Either start the service with a new track to play, or set
     * it for immediate play.
     */
    private void playTrack(int trackIndex) {
        Intent intent;

        // The index is set on the playlist first, so the list handed to the service already names
        // the chosen track as current.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // The item comes from the list adapter, so setListAdapter must have run before this method
        // is called.
        final AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);

        // Nothing is sent to the service until it is bound. The index set above still stays on the
        // playlist.
        if ((item != null) && (audioService != null)) {
            // The service takes this playlist and has auto-resume turned off before the play
            // intent starts it.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);

            intent = new Intent(audioService.getPlayAction(), null, Audio75245.this,
                    audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);

            // startService delivers the play action with the index. If the activity is not bound
            // yet, the same intent is also used to bind.
            startService(intent);

            // Cleared so the next setTrackTitle or updateSeekBar looks the view up again and shows
            // the new track's title.
            trackTitleView = null;

            if (serviceBound == false) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    static void deliverTrackInfo(Audio75245 audio, AudioItem item, LoadResult result) {
        audio.postTrackInfo(item, result);
    }

    /**
     * Hands the given playlist to the audio service, keeping the track that
     * the service is on when both lists hold the same items.
     */
    static void syncServicePlaylist(Audio75245 audio, Playlist playlist) {
        // Does nothing until the service is bound and a playlist is given.
        if (audio.audioService != null && playlist != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepareCompare();
                // If the service already holds the activity's current playlist, no index is
                // recovered; only the playback state is copied. If the service holds a list that
                // isSamePlaylist says differs, this returns and the service keeps its own list.
                if (!serviceList.equals(audio.playlist)) {
                    if (!serviceList.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service list's own index is kept when the item there matches the
                    // service's current item. Otherwise the current item is searched for in the
                    // new list with indexOf, then indexOfUri. For example, if the service list's
                    // index 3 holds the current item, 3 is applied. If it does not, and the new
                    // list holds that URI at 5, then 5 is applied.
                    int serviceIndex = serviceList.getCurrentIndex();
                    if (serviceIndex == -1 || !AudioItem.isSameItem(serviceList.getItem(serviceIndex),
                            audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            serviceIndex = playlist.indexOf(item);
                            if (serviceIndex == -1) {
                                serviceIndex = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            serviceIndex = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new list's current
                    // index as it was.
                    if (playlist.isValidIndex(serviceIndex)) {
                        playlist.setCurrentIndex(serviceIndex);
                    }
                }
                // The playback state is copied whenever the service had a list, including when it
                // already held audio.playlist.
                playlist.setPlaybackState(audio.audioService.getState());
            }
            // Reached when the service had no list, already held audio.playlist, or held an
            // equivalent list. Only the early return above skips this hand-over.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    /**
     * A static wrapper that lets the service receiver reach the private updatePlayPauseButtons.
     */
    static void showPlayPause(Audio75245 audio, boolean serviceIsPlaying) {
        audio.updatePlayPauseButtons(serviceIsPlaying);
    }

    private void showToast(String msg) {
        if ((msg != null) && (msg.length() > 0)) {
            // One Toast is created and then reused, so a new message replaces the text of the
            // toast instead of queuing a second one. Empty or null messages show nothing.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    static boolean checkNewHtml(Audio75245 audio, String html) {
        return audio.isNewHtml(html);
    }

    /**
     * Returns the label of a ringtone type for the messages of the context menu items.
     */
    private String getTypeLabel(int flag) {
        String label = null;
        switch (flag) {
            case RINGTONE_SOUND_FLAG:
                label = getString(R.string.ringtone);
                break;
            case NOTIFICATION_SOUND_FLAG:
                label = getString(R.string.notification_sound);
                break;
            case ALARM_SOUND_FLAG:
                label = getString(R.string.alarm_sound);
                break;
            default:
                // Only the three sound flags are valid. Any other value throws here.
                throw new IllegalArgumentException("Invalid type: " + flag);
        }

        return label;
    }

    private void setTimeTotal(String text) {
        // The view is looked up once and then cached. If the layout has no such view, the call
        // does nothing.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    static int resetTrackInfoScroll(Audio75245 audio) {
        // Resets the scroll position of the track info dialog and returns the value it stored.
        audio.trackInfoScrollY = 0;
        return 0;
    }

    final void setTimeCurrent(String text) {
        // The view is looked up once and cached. stopBlinking depends on this lookup, because it
        // does nothing while the view is still null.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    static AudioItem clearPendingItem(Audio75245 audio) {
        audio.pendingItem = null;
        return null;
    }

    /**
     * Asks the playlist manager to expand the playlist built from the
     * track resources.
     */
    final void expandPlaylist() {
        // An expand request for the manager. Unlike a load, it names the four track resource
        // arrays and asks for the result to be saved.
        Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio75245_PlaylistManager.class);
        // The playlist is built without tracks, using the stored modes. The resource ids go in the
        // intent, and the manager fills and expands the list.
        PlaylistBuilder builder = new PlaylistBuilder(this).setName(PLAYLIST_PATH);
        Playlist playlist = builder
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        if (playlist != null) {
            // The built list is put in the manager's static current-playlist slot before the
            // request is sent. The manager receiver reads that slot when the expanded broadcast
            // arrives.
            Audio75245_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio75245_track_files);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio75245_track_titles);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio75245_track_descriptions);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio75245_track_types);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);

            // The spinner stays until the expanded or error broadcast calls hideProgress, or until
            // onStop hides it.
            showProgress();
        } else {
            // If the builder returns null, the list is bound to whatever playlist the field
            // already holds, which may be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView;
            listView = getListView();
            bindListAdapter(listView);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the text still reaches the saved
        // instance state and the receivers' no-track checks.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    static FetchTask clearInfoLoadTask(Audio75245 audio) {
        audio.infoLoadTask = null;
        return null;
    }

    /**
     * Reads the repeat mode from the saved preferences. Without them, the
     * playlist or the service decides.
     *
     * @return The last saved repeat mode, or off by default.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Audio75245.MODE_PRIVATE);
        if (prefs != null) {
            // valueOf throws for a stored name that is not a RepeatMode constant.
            mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        }

        // mode can be null here only if getSharedPreferences returned null, because valueOf
        // returns a constant or throws.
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
     * Reads the shuffle mode from the saved preferences. Without them, the
     * playlist or the service decides.
     *
     * @return The last saved playlist mode, or sequential by default.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Audio75245.MODE_PRIVATE);
        if (prefs != null) {
            // valueOf throws for a stored name that is not a PlaylistMode constant. As in
            // getRepeatMode, the fallback below runs only when there are no preferences.
            mode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE_KEY,
                    PlaylistMode.SEQUENTIAL.name()));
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
     * Save the list position, the player state and the current track index
     * to the activity preferences.
     */
    private void savePosition() {
        // Saves the first visible row and its pixel offset from the top, which bindListAdapter
        // restores with setSelectionFromTop. An empty list saves an offset of 0.
        final int pos = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int top = (child == null) ? 0 : child.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, pos);
                editor.putInt(LIST_TOP_KEY, top);

                // The player state and current index are written only when a playlist exists.
                if (playlist != null) {
                    editor.putString(PLAYER_STATUS_KEY, playlist.getPlaybackState().name());
                    editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /** True if the service is playing this activity's playlist. */
    final boolean isPlayingPlaylist() {
        boolean result = false;
        if ((audioService != null) && (playlist != null)) {
            // Reports whether the two lists are the same playlist, using isSamePlaylist. Several
            // controls are only enabled or updated when this is true.
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return result;
    }

    static void stopBlinking(Audio75245 audio) {
        // Nothing happens until setTimeCurrent has looked the time view up. The view is then made
        // visible, so stopping never leaves it hidden mid-blink.
        if (audio.timeBlinker != null && audio.timeCurrentView != null) {
            audio.timeBlinker.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE means there
        // is none.
        final boolean has = ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
        return has;
    }

    /**
     * If the service has a track loaded, include that text in the Intent extra.
     * Otherwise describe the current item of the playlist.
     *
     * @return An Intent that sends the track description off to the default SEND receiver.
     */
    private Intent buildShareIntent() {
        String msg = "";

        // The text comes from the service's now-playing text while it has a track, otherwise from
        // the playlist's current item, and finally from the app title.
        if ((audioService != null) && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();

            // The no-track placeholder is never shared as a title.
            if ((trackTitle != null) && (trackTitle.length() > 0)
                    && (!trackTitle.equals(getString(R.string.no_track)))) {
                msg = getString(R.string.listening_to, trackTitle);
            }

            final AudioItem item = audioService.getCurrentItem();
            // A link item adds its URI after a space, even when there was no title text.
            if ((item != null) && item.isLink()) {
                if (msg.length() > 0) {
                    msg += " ";
                }

                msg += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            final AudioItem item = playlist.getCurrentItem();
            msg = describeItem(item);
        }

        // Without any text from the service or the playlist, the app title is used, so the shared
        // text is never empty.
        if (msg.length() == 0) {
            msg = getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(Audio75245.this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        return intent;
    }

    /**
     * Shows the progress spinner in the refresh action, or starts it once
     * the menu is created.
     */
    private void showProgress() {
        // Before onCreateOptionsMenu has set refreshItem, the request is kept in progressPending
        // and replayed when the menu is created.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    static void resetSeekBar(Audio75245 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setTimeCurrent("0:00");
    }

    final void hideProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        // progressPending is cleared even without a menu item, so a stopped request is not
        // replayed later.
        progressPending = false;
    }

    final void updateSeekBar() {
        // The seek bar is looked up on every call, so the field is valid again after onStop has
        // cleared it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is disabled while the service is unbound or playing another list.
            if ((audioService == null) || (!isPlayingPlaylist())) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // A null title view means the title should be refreshed from the service, as
                    // after playTrack or onStop.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    final int seekPos = audioService.getPosition();
                    // A value of -1 from getPosition or getDuration means unknown and shows 0:00.
                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        final String timeStr = TimeFormatter.format(seekPos);
                        setTimeCurrent(timeStr);
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }

                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        final String durationStr = TimeFormatter.format(duration);
                        setTimeTotal(durationStr);
                    } else {
                        setTimeTotal("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // progressUpdater is scheduled one second later, and only while the
                        // service is playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every call that reaches this point.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(Audio75245.this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.action.SAVE",
                null, Audio75245.this, Audio75245_PlaylistManager.class);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager saves whatever is in its static current-playlist slot, so this activity's
        // list is put there before the request.
        Audio75245_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startBlinking(Audio75245 audio) {
        if (audio.timeBlinker != null) {
            audio.timeBlinker.start();
        }
    }

    static void updateIndicators(Audio75245 audio) {
        // Both icons follow the stored preferences, not the playlist's own modes.
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio75245 audio) {
        // Starts index 0 through playTrack, with the same binding and no-service rules.
        audio.playTrack(0);
    }

    static boolean clearInitialScroll(Audio75245 audio) {
        audio.initialScrollPending = false;
        return false;
    }

    static AudioCacheStore clearCacheStore(Audio75245 audio) {
        audio.cacheStore = null;
        return null;
    }

    //----------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper runs before the default back handling.
        ActivityLifecycleHelper.onBackPressed(Audio75245.this);
        super.onBackPressed();
    }

    /**
     * Handles the player buttons and the shuffle and repeat indicators.
     *
     * @param view The view that the user selected.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        BaseAdapter adapter;

        if (view != null) {
            final int viewId = view.getId();
            // Play gives the service this playlist and sends the play action with the playlist's
            // current index, or 0 without a playlist.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    intent = new Intent(audioService.getPlayAction(), null,
                            Audio75245.this,
                            audioService.getClass());
                    intent.putExtra(EXTRA_TRACK_INDEX, (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, Audio75245.this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, Audio75245.this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this list, prev and next are sent to it. Otherwise only
                // the local list's current index moves and the rows are redrawn, and playback does
                // not start.
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPrevAction(), null, Audio75245.this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio75245.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, Audio75245.this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(NextReason.MANUAL);
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio75245.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE, based on the stored mode, and shows a
                // message.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                final RepeatMode mode = getRepeatMode();
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a message for each step.
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int itemId = item.getItemId();
        Intent intent;
        AudioItem audioItem;
        BaseAdapter adapter;

        boolean result;
        if (itemId != -1) {
            // The item id holds the row position, and listOffset turns it into a playlist index.
            // The group id picks the action.
            final int selectedPosition = listOffset + itemId;

            // Groups 1 to 4 and 6 are the ones onCreateContextMenu adds. Each flag is checked
            // again here before the action runs.
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(selectedPosition, RINGTONE_SOUND_FLAG);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(selectedPosition, NOTIFICATION_SOUND_FLAG);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(selectedPosition, ALARM_SOUND_FLAG);
                    }
                    break;
                case 4:
                    // Share.
                    if (shareEnabled) {
                        if (playlist == null) {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            intent = null;
                        } else {
                            audioItem = playlist.getItem(selectedPosition);
                            if (audioItem == null) {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            } else {
                                String describeMsg = describeItem(audioItem);
                                if (describeMsg.length() == 0) {
                                    describeMsg = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(Audio75245.this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, describeMsg);
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(selectedPosition);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            // The item is kept for the progress dialog. onPrepareDialog starts the
                            // metadata task for it.
                            showDialog(TASK_PROGRESS_DIALOG);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(selectedPosition);
                        // Groups 11 and 12 download cacheable items that are not live streams.
                        // They differ only in the last argument to downloadFile, and in the
                        // AUTOPLAY extra when the cache service is unbound.
                        if ((audioItem != null) && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadFile(audioItem.getUri(), false, true);
                            } else {
                                intent = new Intent(
                                        "renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(selectedPosition);
                        if ((audioItem != null) && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadFile(audioItem.getUri(), false, false);
                            } else {
                                intent = new Intent(
                                        "renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service, and there is no intent fallback.
                    if ((playlist != null) && (cacheService != null)) {
                        audioItem = playlist.getItem(selectedPosition);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen row through playTrack.
                    playTrack(selectedPosition);
                    break;
                case 15:
                    playTrack(selectedPosition);
                    break;
                case 16:
                    // Pause and stop are sent only when the row is the current track of the list
                    // the service is playing.
                    if ((audioService != null) && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedPosition)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getPauseAction(), null,
                                Audio75245.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(selectedPosition)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getStopAction(), null,
                                Audio75245.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    // Rewind the item to its start.
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed;
                        // On the current row of the playing list, the service seeks to 0 and the
                        // cached size is reset. On any other row only the cached size is reset,
                        // which needs the cache service. The rows are redrawn only when something
                        // changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(selectedPosition)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getUriAt(selectedPosition), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setSize(playlist.getUriAt(selectedPosition), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if (changed) {
                            adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        audioItem = playlist.getItem(selectedPosition);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                // The cached copy is deleted through the bound service, or through
                                // a DELETE intent when the service is unbound.
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                intent = new Intent(
                                        "renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the superclass and return before result is set to true.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            // An item id of -1 is not treated as a row action.
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The player controls are inflated from a stub. If inflation yields null, the stub is
        // hidden and the button lookups below find nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color.
                    }
                }
            }
        }

        // Each control is optional. A view the layout lacks simply gets no listener.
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
        View prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        View nextButton = findViewById(R.id.next);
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The shared sThemeHelper decides the home-as-up value for the "classic" name.
            ActionBarHelper.setupHomeButton(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageHelper.loadImage(backgroundImage, getResources(), R.drawable.audio75245_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean infoDialogPending;
        // Restores the track info state. A saved pending item means a fetch was in progress, which
        // counts as a dialog in progress just like a dialog that was showing.
        if (savedInstanceState != null) {
            boolean showing = showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBad7Html = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            infoDialogPending = pendingItem != null ? true : showing;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_POS_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                // The saved title is shown at once, before any service broadcast arrives.
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        } else {
            infoDialogPending = false;
        }

        initialScrollPending = false;
        // If the manager is already loading or expanding, no new request is sent. Its broadcast
        // will install the playlist, and the spinner is shown again if it is expanding.
        if (!Audio75245_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio75245_track_types,
                    R.array.Audio75245_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes a one-day maximum age normally, and 0 when the track info dialog was
                // showing or pending. The manager applies the value.
                requestPlaylistLoad(!showingTrackInfo && !infoDialogPending ? ONE_DAY_MILLIS : 0L);
            } else {
                // Tracks that cannot be expanded are built at once from the four resource arrays
                // and bound. No manager broadcast follows.
                playlist = new PlaylistBuilder(this).setName(PLAYLIST_PATH)
                        .setTracks(this, R.array.Audio75245_track_files,
                                R.array.Audio75245_track_titles,
                                R.array.Audio75245_track_descriptions,
                                R.array.Audio75245_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                bindListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // After recreation these flags come from the bundle. On a fresh start while the
                // manager is busy, they are worked out again from the track resources.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio75245_track_types, R.array.Audio75245_track_files);
            }
            if (Audio75245_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityTheme.apply(this);

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            // Keeps the rotation of the default display, when one is found.
            rotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the context menu of a track.
     *
     * @param menu     The menu to fill.
     * @param view     The view that was long-pressed.
     * @param menuInfo Information about the row that was pressed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AudioItem item;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items use info.position, the row, as their id, and onContextItemSelected adds listOffset
        // again. Rows outside the playlist get no items.
        final int position = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The track info item appears only when the row has an item.
                menu.add(6, info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item needs telephony as well as its flag.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, ContextMenu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog newDialog;

        switch (id) {
            case ABOUT_DIALOG:
                newDialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case TASK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(Audio75245.this);
                // The inflated view is kept so that onPrepareDialog and onSaveInstanceState can
                // reach its child views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                newDialog = new AlertDialog.Builder(Audio75245.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(Audio75245.this))
                        .setOnCancelListener(new DialogCancelListener(Audio75245.this))
                        .create();
                break;
            case TASK_PROGRESS_DIALOG:
                ProgressDialog pDialog = new ProgressDialog(Audio75245.this);
                newDialog = pDialog;
                String msg = getString(R.string.getting_track_info);
                pDialog.setMessage(msg);
                pDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by CancelTaskListener.
                pDialog.setOnCancelListener(new CancelTaskListener(Audio75245.this));
                break;
            default:
                newDialog = super.onCreateDialog(id);
                break;
        }

        return newDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater;

        inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider shareProvider;
                shareProvider = (ShareActionProvider) shareItem.getActionProvider();

                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, when the menu is created, so it carries the
                    // track text of that moment.
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshItem is set only when the refresh action is wanted. A spinner request that came
        // before the menu is replayed now that the item exists.
        if (needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showProgress();
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(Audio75245.this);
        super.onDestroy();

        if (infoLoadTask != null) {
            // The running metadata task is cancelled with interruption allowed, and the pending
            // fields are cleared.
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            // Both drawable slots are cleared so the view drops its image references.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * When the user clicks on a list item, start playing it.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The row position plus listOffset gives the playlist index. Negative results are ignored.
        final int itemIndex = listOffset + position;

        if (itemIndex >= 0) {
            playTrack(itemIndex);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int itemId = item.getItemId();

        Intent intent;
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, Audio75245.this,
                            audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, because bindListAdapter restores
                // it after the new list is bound.
                savePosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                intent = buildShareIntent();
                startActivity(intent);
                result = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle items leave result false, so ActionBarHelper and then the superclass
                // also see them.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat items are handled only when a playlist exists. Without one, result stays
                // false and the item falls through below.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                int currentIndex = -1;
                if (playlist != null) {
                    AudioService service = audioService;
                    if ((service != null) && isPlayingPlaylist()) {
                        // The current index is found by looking up the service's current item in
                        // this list. A result of -1 shows the no-current-track message.
                        currentIndex = playlist.indexOf(service.getCurrentItem());
                    }
                }

                if (currentIndex != -1) {
                    // Subtracting listOffset turns the playlist index back into a list row.
                    getListView().setSelection(currentIndex - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            default:
                break;
        }

        // A false result is offered to ActionBarHelper before the superclass.
        if ((result != false) || (ActionBarHelper.handleMenuItem(this, item) != false)) {
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(Audio75245.this);
        super.onPause();
        // The position is saved on every pause, so bindListAdapter can restore it later.
        savePosition();
        retainingConfig = false;
    }

    /**
     * Fills the track info dialog, or starts the task that loads the track
     * info while the progress dialog shows.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView tv;

        if (id == TASK_INFO_DIALOG) {
            // For each field, the heading, divider line and text are shown together when the text
            // is non-empty and hidden together otherwise. Nothing is filled unless
            // showingTrackInfo is set and the view exists.
            if (showingTrackInfo && (trackInfoView != null)) {
                tv = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (tv != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        tv.setText(trackInfoTitle);
                    } else {
                        // An empty title shows the no-title text rather than a blank line.
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                final View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                final View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeader != null) {
                        shoutcastHeader.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeader != null) {
                        shoutcastHeader.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                final View descHeader = trackInfoView.findViewById(R.id.description_heading);
                final View descLine = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descHeader != null) {
                        descHeader.setVisibility(View.VISIBLE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // ScrollRunnable is posted to the scroll view's queue, so it runs
                            // after the views set above are laid out. It runs only when a
                            // description exists.
                            final Runnable runnable = new ScrollRunnable(Audio75245.this, scrollView);
                            scrollView.post(runnable);
                        }
                    }
                } else {
                    if (descHeader != null) {
                        descHeader.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TASK_PROGRESS_DIALOG) {
            // The progress dialog starts the fetch for pendingItem. Without a pending item, a
            // can't-get-info runnable is posted instead.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    final String url = item.getUri();
                    // A live stream is queried by URL only when the URL differs from lastBad7Html.
                    // A repeat of that text goes straight to the empty result.
                    if (isNewHtml(url)) {
                        pendingItem = item;
                        PlaybackListener listener = new PlaybackListener(
                                Audio75245.this, item);
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        infoLoadTask = task;
                        task.execute(url);
                    } else {
                        postTrackInfo(item, LoadResult.empty());
                    }
                } else {
                    pendingItem = item;
                    MetadataCallback listener = new MetadataCallback(
                            Audio75245.this, item);
                    // An asset path is the folder plus "/" plus the file name when the folder is
                    // non-empty. For example, folder "audio" and file "a.mp3" give "audio/a.mp3".
                    // A playlist that is not back yet gives no folder.
                    if (item.isAsset()) {
                        AssetInfoTask loader = new AssetInfoTask(listener);
                        infoLoadTask = loader;
                        try {
                            String fileName = item.getUri();
                            String folderName = (playlist != null) ? playlist.getFolder() : null;
                            String path = (folderName != null) && (!"".equals(folderName))
                                    ? folderName + "/" + fileName : fileName;
                            // openFd throws IOException for a missing asset. The catch clears the
                            // pending state and posts ShowInfoRunnable for the item.
                            loader.execute(getAssets().openFd(path));
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            infoLoadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowInfoRunnable(Audio75245.this, item));
                            }
                        }
                    } else {
                        // Items that are not assets are fetched by URI with UrlLoadTask.
                        UrlLoadTask task = new UrlLoadTask(listener);
                        infoLoadTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                handler.post(new UnableToGetInfoRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu subMenu;

        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id;

                // The submenu items are checked from the stored modes each time the menu is
                // prepared.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }

                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();

                int newItemId;

                switch (mode) {
                    case OFF:
                        newItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        newItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        newItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        newItemId = R.id.repeat_mode_off;
                        break;
                }

                item = subMenu.findItem(newItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reloads or expands an expandable playlist, depending on what the
     * playlist manager did last.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            // This applies only to expandable playlists. After EXPANDED the list is expanded
            // again, and after SAVED the saved file is reloaded with a one-day maximum age. Other
            // statuses do nothing.
            PlaylistStatus status = Audio75245_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(ONE_DAY_MILLIS);
            }
        }
    }

    /**
     * Keeps the saved list state; it is applied in onResume().
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The saved state is only kept here, because the list is restored in onResume.
        listState = state.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // The state is applied once and then cleared, so a later resume does not jump back to
            // it.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(Audio75245.this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save the state of the list and of the track info dialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The field is set here too, so a resume without recreation also restores this state.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);

        // A pending metadata request is saved so that onCreate can see a track info request was in
        // progress.
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }

        outState.putString(LAST_BAD_7_HTML_KEY, lastBad7Html);

        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            final View child = trackInfoView.findViewById(R.id.scrollview);
            if (child != null) {
                // The scroll position is read from the live view only while the dialog shows.
                // Otherwise the key is left out and onCreate reads 0.
                trackInfoScrollY = child.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_POS_KEY, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_KEY, progressPending);
        outState.putBoolean(NEED_REFRESH_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(Audio75245.this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

        this.playerType = PodcastPreferences.getPlayerType(this);

        // Binds once per start. bindRequested stops a second bind while the first is still
        // connecting.
        if ((serviceBound == false) && (bindRequested == false)) {
            bindRequested = true;
            Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.audio.action.START", null,
                    Audio75245.this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only if onStop cleared it, so each is registered
        // at most once between a start and the next stop.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED");
            intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED");
            intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED");
            intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio75245$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio75245$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio75245$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // The seek bar is refreshed at once, and it stays disabled while the service is unbound.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist, unbinds from the service and
     * unregisters the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && (!Audio75245_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }

        if (stateSyncTask != null) {
            stateSyncTask.cancel(true);
            stateSyncTask = null;
        }

        // unbindService runs after any requested bind, even one that never connected. Both flags
        // are cleared so that onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The view references are dropped, so setTrackTitle and updateSeekBar look them up again
        // after a restart.
        trackTitleView = null;
        seekBar = null;

        // The refresh spinner is hidden and progressPending is cleared, so a stopped activity does
        // not replay the spinner.
        hideProgress();
        ActivityLifecycleHelper.onStop(Audio75245.this);
    }

}
