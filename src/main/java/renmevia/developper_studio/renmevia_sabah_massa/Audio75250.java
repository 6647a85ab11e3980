/*
 * Shows a playlist of audio tracks with play, pause, previous, next, shuffle and repeat controls,
 * a seek bar, a per-track context menu and an options menu. Playback runs in a bound AudioService
 * that is driven by intents: the activity hands over its Playlist, and the receivers registered in
 * onStart push state and position back into fields such as seekBar, statusText and playlist. The
 * playlist is either built at once from the Audio75250_track_* arrays, or loaded or expanded by
 * Audio75250_PlaylistManager. Shuffle and repeat choices persist in shared preferences and are
 * reapplied to each new playlist.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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
import java.util.concurrent.TimeUnit;

public class Audio75250
extends SherlockListActivity
implements
OnClickListener {

    // Context menu groups.
    private static final int GROUP_RINGTONE = 1;
    /**
     * Each context menu entry's group selects the action in onContextItemSelected, and its item ID
     * carries the clicked list position. onCreateContextMenu adds entries only for the track info,
     * ringtone, notification, alarm and share groups.
     */
    private static final int GROUP_NOTIFICATION_SOUND = 2;
    private static final int GROUP_ALARM_SOUND = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_GET_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_CREATE_CACHE = 12;
    private static final int GROUP_CANCEL_CACHE = 13;
    private static final int GROUP_SELECT = 14;
    private static final int GROUP_PLAY = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_GO_TO_START = 18;
    private static final int GROUP_DELETE = 19;

    // Dialog IDs.
    private static final int DIALOG_ABOUT = 0;
    /**
     * Passed to showDialog. onCreateDialog builds each dialog and onPrepareDialog fills it every
     * time it is shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Shared by all instances. onCreate asks it whether the Action Bar home button acts as Up for
     * the classic style.
     */
    private static HomeAsUpResolver themeHelper = new HomeAsUpResolver();
    private static boolean sFirstLaunch = true;
    /**
     * Vertical scroll offset of the track info text. onSaveInstanceState saves it only while the
     * dialog is showing, and onCreate restores it with a default of 0.
     */
    int trackInfoScrollY;
    private ImageView backgroundView;
	/**
	 * Set by onRestoreInstanceState and applied once in onResume, then cleared.
	 * onSaveInstanceState also fills it from the current list.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indices, and subtracted from an index to get a list
	 * position. With an offset of 2, list position 3 is playlist index 5.
	 */
	private int listOffset;
	/**
	 * Found on first use and cached. updatePlayPauseButtons keeps one of the pair visible and the
	 * other gone.
	 */
	private ImageButton playButton,  pauseButton;
    /**
     * Cached by setCurrentTimeText on first use. stopTimeBlinking does nothing while this is still
     * null.
     */
    TextView timeCurrentView;
    private TextView timeTotalView, trackTitleView;
    /**
     * Text for the track info dialog. It is filled by applyTrackInfo, read by onPrepareDialog, and
     * kept across recreation in the instance state bundle.
     */
    String trackInfoTitle,  trackInfoAlbum,  trackInfoArtist,  trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    private View  trackInfoView;
    /**
     * Copy of the title last passed to setTrackTitle. The receivers compare it with the no-track
     * string, and it is saved and restored across recreation.
     */
    String statusText;
    /**
     * Restored from the instance state. onPrepareDialog fills the info dialog only while this is
     * true, and onCreate then asks for a playlist load with a maximum age of 0 instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * Records that the refresh spinner was requested before refreshItem existed.
     * onCreateOptionsMenu shows the spinner when it finds the action; the flag is saved across
     * recreation.
     */
    private boolean progressShown;
    /**
     * The refresh action, or null until the options menu is built, and also null when the menu has
     * no refresh action.
     */
    private MenuItem refreshItem;
    /**
     * playlistExpandable means the playlist comes from Audio75250_PlaylistManager rather than
     * straight from the arrays. refreshNeeded keeps the refresh action in the options menu.
     */
    private boolean playlistExpandable,  refreshNeeded;
    private boolean retainingConfig;
    /**
     * Null until built in onCreate or picked up by the playlist receiver, so most methods check it
     * first. The receiver replaces it after each load or expansion.
     */
    Playlist playlist;
    boolean dirty;
    /**
     * When true, the next setupListAdapter call made with both a playlist and a service starts
     * track 0 if the service is idle, or if it is paused on another playlist. The flag is then
     * cleared.
     */
    boolean pendingListRestore;
    /**
     * -1 until onCreate asks ActionBarHelper for the theme. After that it is passed to the helpers
     * that style the Action Bar and build the app title.
     */
    int themeId = -1;
    /**
     * Player type preference, read again on each onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    /**
     * Created on first use by showToast and reused, so each message replaces the text of the same
     * toast.
     */
    private Toast toast = null;
    /**
     * Looked up again by updateSeekBar and resetSeekBar, and set to null in onStop. The receivers
     * check it for null before moving it.
     */
    SeekBar seekBar;
    /**
     * Null until the service connection supplies it, and set back to null in onDestroy. Uses in
     * this class check it first, either directly or through isPlayingCurrentPlaylist.
     */
    AudioService audioService;
    /**
     * serviceBound marks a completed binding. bindRequested marks a bindService call that may not
     * have connected yet, so onStart does not bind twice and onStop still unbinds a pending
     * binding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Switches for the context menu entries, all true from the start. The handlers in
     * onContextItemSelected check them again before acting.
     */
    private boolean ringtoneEnabled = true,  notificationEnabled = true,  alarmEnabled = true;
    /**
     * shareMenuEnabled controls the Action Bar share provider; shareEnabled controls the share
     * entry of the context menu.
     */
    private boolean shareEnabled = true,  shareMenuEnabled = true;
    boolean cacheServiceBound = false;
    /**
     * Created along with the activity on the UI thread, so work posted to it, such as showing
     * loaded track info, runs on that thread.
     */
    private final Handler uiHandler = new Handler();
    /** The display rotation when the activity was created. */
    private int displayRotation = -1;
    private ServiceConnection audioConnection = new Audio75250$AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio75250$CacheServiceConnection(this);

    /**
     * When non-null, cache downloads, cancellations and deletions are called on it directly.
     * Otherwise downloads and deletions go to AudioCacheService as intents.
     */
    AudioCacheService cacheService;

    /**
     * Cancelled with interruption allowed and cleared in onStop.
     */
    private CacheStateRefreshTask cacheRefreshTask;
    private Audio75250$AudioServiceReceiver audioReceiver;
    private Audio75250$SetRingtoneReceiver ringtoneReceiver;
    private Audio75250$PlaylistManagerReceiver playlistReceiver;
    AudioCacheStore trackLoadTask;
    /**
     * The item whose info was asked for. onPrepareDialog starts loading it, it is saved as
     * GettingTrackInfo across recreation, and it is cleared once a result is handed to
     * showTrackInfo.
     */
    AudioItem pendingItem;
    /**
     * The running track info task. onDestroy cancels it, and it is cleared when the result is
     * handed over.
     */
    FetchTask infoTask;
    /**
     * isNewHtml compares a live stream's URI with this. When they match, no metadata load is
     * started and an empty result is shown. Saved and restored with the instance state.
     */
    volatile String lastBad7Html;

    /**
     * Drives the blinking of the current time while playback is paused, through startTimeBlinking
     * and stopTimeBlinking.
     */
    LoadingIndicator loadingIndicator = new LoadingIndicator(new Audio75250$LoadingCallback(this));

    /** Updates the seek bar at regular intervals. */
    Runnable seekUpdater = new Audio75250$SeekUpdater(this);

    // ************************************************************************
    // Private methods.

    private String buildTrackLabel (
            AudioItem selectedItem ) {
        // Builds the "listening to" text for a track: its title, then in parentheses whichever of
        // album, artist and year are present, then the URI for a link item. Title Song with artist
        // Band and year 1999 gives Song (Band, 1999).
        String text;
        String album,  artist,  year;
        boolean haveAlbum,  haveArtist,  haveYear;

        text = "";
        if (selectedItem != null) {
            text = selectedItem.getTitle();
            // With no title, the URI stands in alone. No details are added, even for a link.
            if (text == null || text.length() <= 0) {
                text = selectedItem.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                }
                else {
                    text = selectedItem.getUri();
                }
            }
            else {
                album = selectedItem.getAlbum();
                artist = selectedItem.getArtist();
                year = selectedItem.getYear();
                haveAlbum = album != null && album.length() > 0;
                haveArtist = artist != null && artist.length() > 0;
                haveYear = year != null && year.length() > 0;
                // Commas go only between parts that are present: an album and a year with no
                // artist give (Album, Year).
                if (haveAlbum || haveArtist || haveYear) {
                    text += " (";
                    if (haveAlbum) {
                        text += album;
                        if (haveArtist) {
                            text += ", " + artist;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    }
                    else
                    if (haveArtist) {
                        text += artist;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    }
                    else
                    if (haveYear) {
                        text += year;
                    }
                    text += ")";
                }
                // The space is skipped when the text is still empty.
                if (selectedItem.isLink()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += selectedItem.getUri();
                }
            }
        }
        // Empty when there is nothing to name, so that callers fall back to the app title.
        return "".equals(text) ? "" : getString(R.string.listening_to,  text);
    }

    private void setRingtoneFromTrack (
            int position,
            int ringtoneType ) {
        // Checks, in this order, that external storage is mounted, that there is a playlist, that
        // the item is valid, and then the track type and the device. The first failed check shows
        // a long toast. Only when all pass is SetRingtoneService started with the item, the
        // playlist folder and the ringtone type; its result comes back to
        // Audio75250$SetRingtoneReceiver.
        Intent intent;
        AudioItem selectedItem;
        String contentType;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                selectedItem = null;
                // An out-of-range position leaves selectedItem null, which leads to the
                // could-not-get-item toast rather than an exception.
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    // A live stream is refused for every ringtone type.
                    if (selectedItem.getTrackType().isLiveStream()) {
                        contentType = getRingtoneTypeName(ringtoneType);
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, contentType),
                                Toast.LENGTH_LONG)
                            .show();
                    }
                    else
                    if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // Only the phone ringtone type is refused on a device that is not a phone.
                        // Notification and alarm sounds are still set there.
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                            .show();
                    }
                    else {
                        intent = new Intent(
                                this,
                                SetRingtoneService.class);
                        intent.putExtra(
                                "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_ITEM",
                                selectedItem);
                        intent.putExtra(
                                "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                        .show();
                }
            }
            else {
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                    .show();
            }
        }
        else {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager
            // constants. The callers in this class pass only those.
            contentType = getRingtoneTypeName(ringtoneType);
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,  contentType),
                    Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Asks {@link Audio75250_PlaylistManager} to load the saved playlist.
     * 
     * @param maximumAgeMilliseconds	The maximum age, in milliseconds, of a saved playlist
     * 							that may be loaded.
     */
    private void requestPlaylistLoad (
            long maximumAgeMilliseconds ) {
        // The reply comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
        // Audio75250$PlaylistManagerReceiver. expandPlaylist and savePlaylist pass the same file
        // name, so all three work on one saved file.
        Intent intent;

        intent = new Intent(
                "renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.action.LOAD",
                null,
                this,
                Audio75250_PlaylistManager.class);
        intent.putExtra(
                "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                "Audio75250_playlist.json");
        intent.putExtra(
                "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maximumAgeMilliseconds);
        startService(intent);
        return;
    }

    /**
     * Shows the shuffle indicator for the specified mode.
     * 
     * @param mode  The shuffle mode to show.
     */
    private void updateShuffleIcon (
            PlaylistMode mode ) {
        // A layout without the indicator makes this a no-op, and any mode other than SHUFFLE shows
        // the off icon.
        ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (mode) {
            case SEQUENTIAL:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Sets the shuffle mode of the activity's and the service's playlists, shows it and
     * saves it.
     * 
     * @param mode      The new shuffle mode.
     * @param message   Text to show in a <code>Toast</code>, or <code>null</code>.
     */
    private void applyShuffleMode (
            PlaylistMode mode,
            String message ) {
        // Both playlists get the mode. Turning shuffle on reshuffles the activity's playlist
        // first.
        Playlist servicePlaylist;

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        // The service's playlist is reshuffled only if its order now differs from the activity's,
        // or if the activity has no playlist. When both hold the same order, as after the
        // activity's own shuffle, the two stay in step.
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        // Stored under PLAYLIST_MODE in the file that getShuffleMode reads, so the choice outlives
        // the activity. commit writes the value before returning.
        SharedPreferences settings = getSharedPreferences(
                "renmevia.developper_studio.renmevia_sabah_massa.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // The options menu passes null, so only the on-screen toggle shows a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows the repeat indicator for the specified mode.
     * 
     * @param mode  The repeat mode to show.
     */
    private void updateRepeatIcon (
            RepeatMode mode ) {
        // A layout without the indicator makes this a no-op; an unrecognized mode shows the off
        // icon.
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
            case OFF:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Sets the repeat mode of the service and the playlist, shows it and saves it.
     * 
     * @param mode      The new repeat mode.
     * @param message   Text to show in a <code>Toast</code>, or <code>null</code>.
     */
    private void applyRepeatMode (
            RepeatMode mode,
            String message ) {
        // Unlike shuffle, repeat is set on the service itself and also on the activity's playlist,
        // so a playlist handed over later carries the same mode.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        SharedPreferences settings = getSharedPreferences(
                "renmevia.developper_studio.renmevia_sabah_massa.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows the playlist in the list, restores the saved scroll position and, if a restore
     * is pending, starts the first track.
     * 
     * @param listView  The list to fill.
     */
    final void setupListAdapter (
            ListView listView ) {
        // An adapter is created only on the first call. Later calls point the existing adapter at
        // the current playlist, which is how a loaded or expanded playlist replaces the old rows.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio75250));
            }
            else {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position written by savePlaybackPosition, as the first visible
            // row and its pixel offset. Both default to 0, which shows the top of the list.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // The restore waits until both a playlist and a service exist, and is then cleared
            // whether or not it played.
            if (pendingListRestore && playlist != null && audioService != null) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                // Java precedence makes this "idle, or paused and on a different playlist". A
                // service paused on this same playlist keeps its place.
                if (audioService.isIdle() || audioService.isPaused() && !isSame) {
                    playTrack(0);
                }
                pendingListRestore = false;
            }
        }
    }

    /**
     * Shows the pause button while this playlist is playing, and the play button otherwise.
     * 
     * @param playing   Whether the service is playing.
     */
    final void updatePlayPauseButtons (
            boolean playing ) {
        // Pause is shown only when the caller reports playing and the service is on this playlist;
        // playback of another playlist shows Play here.
        boolean showPause = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks whether the audio at the specified URI has a cached copy.
     * 
     * @param uri   The audio's URI.
     * @return <code>true</code> if the cached file exists.
     */
    final boolean isCached (
            String uri ) {
        // Short-circuits, so getPath is called only with a bound cache service and a non-empty
        // URI. Existence of the file is the only test made.
        return cacheService != null
                && uri != null
                && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Checks whether the specified HTML differs from the last one that could not be parsed.
     */
    final boolean isNewHtml (
            String html ) {
        // Null is never new. lastBad7Html starts as null, so any non-null URI counts as new until
        // a value is recorded.
        return html != null && !html.equals(lastBad7Html);
    }

    /**
     * Makes the specified track current and asks {@link AudioService} to play it.
     * 
     * @param position  The track's index in the playlist.
     */
    final void playTrack (
            int position ) {
        // The index is set first, so the service receives a playlist that already points at the
        // chosen track, along with TRACK_INDEX in the start intent.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if (getListAdapter().getItem(position) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(),  null,  this,  audioService.getClass());
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar read the now-playing
            // text from the service again.
            trackTitleView = null;
            // If no binding exists yet, the intent that started the service also binds it, and
            // bindRequested keeps onStart from binding again. With a binding, the controls are
            // refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands the specified playlist to {@link AudioService}, carrying over the current track
     * and the playback state of the service's playlist.
     * 
     * @param newPlaylist   The playlist to hand over.
     */
    final void syncServicePlaylist (
            Playlist newPlaylist ) {
        // Does nothing without a service or a new playlist. With no playlist in the service, the
        // new one is handed over directly; otherwise the current track and the state are carried
        // over first.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareCompare();
                // prepareCompare runs before these comparisons. If the service's playlist is not
                // equal to the activity's current one, the new playlist is accepted only when
                // isSamePlaylist matches it to the service's; otherwise the method returns and the
                // service keeps its playlist.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Use the service's current index, or find its current item in the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index that is still -1 or out of range leaves the new playlist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copied even when the playlists were equal, so the new playlist reports the same
                // playback state as the service.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Displays the specified text in a reused <code>Toast</code>.
     * 
     *  @param someText  The text to display. 
     */
    private void showToast (
            String someText ) {
    	// Null or empty text shows nothing. Otherwise one Toast is created on the first call and
    	// its text is replaced on later calls.
    	if (someText != null && someText.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this,  "",  Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(someText);
    			toast.show();
    		}
    	}
        return;
    }

    /**
     * Returns the display name of the specified ringtone type.
     * 
     * @param ringtoneType  One of the <code>RingtoneManager</code> types.
     * @return The type's name.
     */
    private String getRingtoneTypeName (
            int ringtoneType ) {
        String name;
        // Used only for toast text. Any type other than the three constants throws
        // IllegalArgumentException.
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    private void setTotalTimeText (
            String text ) {
        // Caches the view on first use. If the layout has no time_total view, the text is dropped.
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    final void setCurrentTimeText (
            String text ) {
        // Caches the view on first use, which also enables stopTimeBlinking. If the layout has no
        // time_current view, the text is dropped.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Asks {@link Audio75250_PlaylistManager} to expand the playlist from the track resources.
     */
    final void expandPlaylist () {
        // The playlist built here has a name, modes and an owner but no tracks. It is published as
        // the manager's current playlist before the EXPAND intent is sent. The intent carries the
        // resource IDs of the four track arrays and asks for a save afterwards.
        Intent intent = new Intent(
                "renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio75250_PlaylistManager.class);
        Playlist expanded =
            new PlaylistBuilder(this)
                .setName("Audio75250/playlist_506183_532887_75250")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        // Success is reported later as PLAYLIST_EXPANDED and hides the spinner shown here.
        // ERROR_EXPANDING also hides it and shows a toast.
        if (expanded != null) {
            Audio75250_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio75250_track_files);
            intent.putExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio75250_track_titles);
            intent.putExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio75250_track_descriptions);
            intent.putExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio75250_track_types);
            intent.putExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                    "Audio75250_playlist.json");
            intent.putExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // If the builder returns null, the list is still set up, with whatever playlist the
            // activity already has.
            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG)
                .show();
            setupListAdapter(getListView());
        }
    }

	/**
     * Sets the stream description for display.
     * 
	 * @param trackTitle	The stream's description.
	 */
	final void setTrackTitle (
	        String trackTitle ) {
	    // statusText is updated even when the view is missing, so the receivers and the saved
	    // instance state see the latest title.
	    statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
	}

    /**
     * Fills the track info fields from the specified item and stream metadata.
     * 
     * @param item      The track.
     * @param result    The stream metadata, if any.
     */
    final void applyTrackInfo (
            AudioItem item,
            LoadResult result ) {
        // A null result, or the very object that LoadResult.empty() returns (compared with ==),
        // means there is no stream metadata. In that case only the item's title and description
        // are used.
        if (result != null && result != LoadResult.empty()) {
            String newline = System.getProperty("line.separator");
            // A song title is added after a blank line. Item title Radio with song Tune gives
            // Radio, two line separators, then Tune.
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online. Current and unique
            // listeners, peak listeners, maximum listeners and bitrate follow, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            result.getCurrentListeners(), result.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, result.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, result.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, result.getBitrate()))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Both branches blank artist, album and year, so onPrepareDialog hides those rows for any
        // info shown through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Ends the track info request and posts the result for display.
     */
    final void showTrackInfo (
            AudioItem item,
            LoadResult result ) {
        // The task and the pending item are cleared before posting, so onSaveInstanceState no
        // longer saves the request as GettingTrackInfo. The display itself runs later on the UI
        // thread.
        infoTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Audio75250$ShowTrackInfoRunnable(this, item, result));
        }
    }

    /**
     * Returns the saved repeat mode; falls back to the playlist's or the service's mode.
     * 
     * @return The repeat mode setting to use.
     */
    final RepeatMode getRepeatMode() {
        // The stored name goes through valueOf, which throws for a name that matches no constant;
        // OFF is used when nothing is stored.
        RepeatMode mode = null;
        SharedPreferences settings;
        
        settings = getSharedPreferences(
                "renmevia.developper_studio.renmevia_sabah_massa.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            mode = RepeatMode.valueOf(
                    settings.getString(
                            "REPEAT_MODE",
                            RepeatMode.OFF.name()));
        }
        // Reached only when getSharedPreferences returns null. It then falls back to the
        // playlist's mode, then the service's, then OFF.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else
    		if (audioService != null) {
    			mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Returns the saved shuffle mode; falls back to the playlist's or the service's mode.
     * 
     * @return The shuffle mode setting to use.
     */
    final PlaylistMode getShuffleMode() {
        // Same lookup as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as the default. The
        // playlist and service fallbacks are likewise reached only when getSharedPreferences
        // returns null.
        PlaylistMode mode = null;
        SharedPreferences settings;

        settings = getSharedPreferences(
                "renmevia.developper_studio.renmevia_sabah_massa.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            mode = PlaylistMode.valueOf(
                    settings.getString(
                            "PLAYLIST_MODE",
                            PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else
    		if (audioService != null) {
    			mode = audioService.getShuffleMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the list's scroll position and, if there is a playlist, its state and current
     * track.
     */
    private void savePlaybackPosition() {
        int index,  top;
        SharedPreferences file;
        SharedPreferences.Editor editor;
        
        // Saves the first visible row and the top edge of its view in pixels, with 0 when there
        // are no rows. setupListAdapter restores both through setSelectionFromTop. Row 5 scrolled
        // 12 pixels above the top saves listIndex 5 and listTop -12.
        index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        top = (v == null) ? 0 : v.getTop();
        file = getPreferences(MODE_PRIVATE);
        if (file != null) {
            editor = file.edit();
            if (editor != null) {
                editor.putInt("listIndex",  index);
                editor.putInt("listTop",  top);
                // Playback state and current track go to the activity's own preferences, a file
                // separate from the mode settings that getRepeatMode and getShuffleMode read.
                if (playlist != null) {
    	            editor.putString(
    	                    "playerState",
    	                    playlist.getPlaybackState().name());
    	            editor.putInt(
    	                    "currentTrack",
    	                    playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
        return;
    }

    /**
     * Checks whether the current {@link #playlist} is the same as {@link #audioService}'s playlist.
     * 
     * @return Returns <code>true</code> if the playlist is playing.
     */
    final boolean isPlayingCurrentPlaylist () {
        boolean isSame;
        // False when either side is null. Otherwise the answer comes from isSamePlaylist, not from
        // equals.
        isSame = audioService != null
                    && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist());
        return isSame;
    }

    /**
     * Shows the current time and stops the time display from blinking.
     */
    final void stopTimeBlinking () {
        // Needs the time view that setCurrentTimeText caches; until it exists the call does
        // nothing. Forcing the view visible ends the blink in its shown phase.
        if (loadingIndicator != null && timeCurrentView != null) {
            loadingIndicator.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the time display blink while playback is paused.
     */
    final void startTimeBlinking () {
        // Called by the state receiver on Paused and by the playlist receiver for a paused
        // service.
        if (loadingIndicator != null) {
            loadingIndicator.start();
        }
    }

    /**
     * Moves the seek bar and the current time back to the start.
     */
    final void resetSeekBar () {
        // Finds the seek bar if onStop cleared it. The time text is reset even when no seek bar is
        // found.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Shows the saved shuffle and repeat modes.
     */
    final void updateModeIcons () {
        // Shows the persisted modes, which are also the ones the playlist receiver applies to each
        // new playlist.
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Returns <code>true</code> if the device is apparently a phone; <code>false</code>
     * otherwise.  This is used to avoid trying to set a ringtone on devices that will
     * never play it.
     * @return <code>true</code> if the device is a phone.
     */
    private boolean isPhoneDevice () {
        TelephonyManager telephony;

        // A missing TelephonyManager counts as a phone. Only a reported PHONE_TYPE_NONE hides the
        // ringtone entry and refuses a ringtone.
        telephony =
            (TelephonyManager)getSystemService(
                    Context.TELEPHONY_SERVICE);
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Returns an <code>Intent</code> for sharing the selected track.
     * 
     * @return An <code>Intent</code> to send the music to a share target. 
     */
    private Intent buildShareIntent () {
        String body,  title;
        Intent intent;

        // The text comes from the service's now-playing text (unless it is the no-track
        // placeholder) plus the URI of a link item. Without a track in the service it comes from
        // the label of the playlist's current item. With neither, it is "listening to" plus the
        // app title.
        body = "";
        // hasTrack selects the source even when the service is on another playlist, so its track
        // is the one shared.
        if (audioService != null && audioService.hasTrack()) {
            title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                if (!title.equals(getString(R.string.no_track))) {
                    body = getString(R.string.listening_to,  title);
                }
            }
            AudioItem selectedItem = audioService.getCurrentItem();
            if (selectedItem != null) {
                if (selectedItem.isLink()) {
                    if (body.length() > 0) {
                        body += " ";
                    }
                    body += selectedItem.getUri();
                }
            }
        }
        else
        if (playlist != null && playlist.getCurrentIndex() != -1) {
            body = buildTrackLabel(playlist.getCurrentItem());  // "Listening to" + selectedItem's description.
        }
        // Covers a service whose only text is the placeholder and a current item with no title or
        // URI.
        if (body.length() == 0) {
            body = getString(R.string.listening_to,  ActionBarHelper.getAppTitle(this, themeId));
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /**
     * Shows the indeterminate progress indicator in the refresh action.  If
     * {@link #refreshItem} is <code>null</code>, the indicator is shown once the action exists.
     */
    private void showRefreshProgress() {
        // When the action exists, the spinner is shown at once and the deferred flag cleared.
        // Otherwise progressShown asks onCreateOptionsMenu to call back here once it has found
        // refreshItem.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShown = false;
        }
        else {
            progressShown = true;
        }
        return;
    }

    /**
     * Removes the progress indicator from the refresh action.
     */
    final void hideRefreshProgress () {
        // Always clears the deferred request, so a spinner that was never shown will not appear
        // when the menu is built later.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressShown = false;
    }

    /**
     * Updates the seek bar, times and title from {@link #audioService}, and starts the
     * periodic seek bar updates while playing.
     */
    final void updateSeekBar () {
        // Looked up on every call, since onStop clears it. The bar's maximum is the track
        // duration, so positions from the service and from POSITION_CHANGED broadcasts share one
        // scale.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Seeking is enabled only while the service is on this playlist; otherwise the bar is
            // disabled and left as it is.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position or duration of -1 from the service shows as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    // Only a playing service schedules seekUpdater, one second ahead. A paused or
                    // stopped track leaves the bar still.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is attached on each call that enables the bar.
                seekBar.setOnSeekBarChangeListener(new Audio75250$SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    // ************************************************************************
    // Internal and protected superclass methods.

    /**
     * Asks {@link Audio75250_PlaylistManager} to save the current playlist.
     */
    final void savePlaylist() {
        Intent intent;
        // The playlist goes to the manager through its static current playlist, published just
        // before the SAVE intent is sent. PLAYLIST_SAVED comes back to the playlist receiver,
        // which ignores it.
        intent = new Intent(
                "renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.action.SAVE",
                null,
                this,
                Audio75250_PlaylistManager.class);
        intent.putExtra(
                "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME",
                "Audio75250_playlist.json");
        Audio75250_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
        return;
    }

    /**
     * Handles results from activities launched by this one.
     * 
     * @param requestCode   The code specifying which activity was launched.
     * @param resultCode    The code indicating how the activity terminated. 
     * @param data          Data returned by the activity.
     */
    @Override
    protected void onActivityResult (
        int requestCode,
        int resultCode,
        Intent data ) {
        super.onActivityResult(requestCode,  resultCode,  data);
        return;
    }

    /**
     * Handles the user's <code>Back</code> request from this activity.
     */
    @Override
    public void onBackPressed () {
        // The helper is called before the superclass, whose default ends the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
        return;
    }

    /**
     * Handles user interaction with the minimal controls.
     * 
     * @param view  The view the user has pressed.
     */
    public void onClick (
            View view ) {
        int id;
        Intent intent;
        RepeatMode mode;
        BaseAdapter listAdapter;
        
        if (view != null) {
            // A null view is ignored. The stop branch handles the ID only if some view with it is
            // given this listener; onCreate does not wire it.
            id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
        			// Play always resends the activity's playlist and starts at its current index,
        			// or 0 without a playlist, even when the service was on another playlist.
        			audioService.setPlaylist(playlist);
        			audioService.refresh();
        			intent = new Intent(audioService.getPlayAction(),  null,  this,  audioService.getClass());
                    intent.putExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX",
                            playlist != null
                                ? playlist.getCurrentIndex()
                                : 0);
                    intent.putExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE",
                            0);
        			startService(intent);
                }
            }
            else
            if (id == R.id.pause) {
                if (audioService != null) {
    	            intent = new Intent(audioService.getPauseAction(),  null,  this,  audioService.getClass());
                    startService(intent);
                }
            }
            else
            if (id == R.id.stop) {
                if (audioService != null) {
        			intent = new Intent(audioService.getStopAction(),  null,  this,  audioService.getClass());
                    startService(intent);
                }
            }
            else
            if (id == R.id.prev) {
                // Previous and next go to the service only while it plays this playlist. Otherwise
                // they move the current index of the activity's playlist and redraw the list
                // without starting playback.
                if (isPlayingCurrentPlaylist()) {
        			intent = new Intent(audioService.getPrevAction(),  null,  this,  audioService.getClass());
        			startService(intent);
                }
                else
                if (playlist != null) {
                    playlist.previous();
                    listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                        .show();
                }
            }
            else
            if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
        			intent = new Intent(audioService.getNextAction(),  null,  this,  audioService.getClass());
        			startService(intent);
                }
                else
                if (playlist != null) {
                    playlist.next(NextReason.MANUAL);
                    listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                        .show();
                }
            }
            else
            if (id == R.id.indicator_shuffle_box) {
                // Change shuffle mode.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    // Only SEQUENTIAL switches to SHUFFLE; any other stored mode switches back to
                    // SEQUENTIAL.
                    applyShuffleMode(
                            PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    applyShuffleMode(
                            PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else
            if (id == R.id.indicator_repeat_box) {
                // Change repeat mode.
                mode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
                // the new mode.
                switch (mode) {
                case OFF:
                    applyRepeatMode(
                            RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
    
                case ONE_TRACK:
                    applyRepeatMode(
                            RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
    
                case ALL_TRACKS:
                    applyRepeatMode(
                            RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
    
                default:
                    break;
                }
            }
        }
        return;
    }

	/**
	 * Processes context menu item selections from the streams list.
	 * 
	 * @param contextMenuItem	The menu item selected by the user.
	 */
    @Override
    public boolean onContextItemSelected (
            android.view.MenuItem contextMenuItem ) {
        boolean handled;
        int groupId,  itemId;
        Intent intent;
        AudioItem selectedItem;
        String title;
        
        // Stays true for every group handled here, including those that end up doing nothing.
        // Items with ID -1 and unknown groups go to the superclass.
        handled = true;
        itemId = contextMenuItem.getItemId();
        if (itemId != -1) {
            // Item IDs are list positions; add the offset to get the playlist index.
            itemId += listOffset;
            groupId = contextMenuItem.getGroupId();
            switch (groupId) {
    
            // Only records the item and opens the progress dialog. onPrepareDialog for
            // DIALOG_GETTING_TRACK_INFO starts the actual loading.
            case GROUP_GET_TRACK_INFO:
                if (playlist != null) {
                    selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        pendingItem = selectedItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case GROUP_RINGTONE:
                // The enable flags are checked here as well as when the menu is built.
                if (ringtoneEnabled) {
                    setRingtoneFromTrack(
                            itemId,
                            RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case GROUP_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    setRingtoneFromTrack(
                            itemId,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case GROUP_ALARM_SOUND:
                if (alarmEnabled) {
                    setRingtoneFromTrack(
                            itemId,
                            RingtoneManager.TYPE_ALARM);
                }
                break;
    
            case GROUP_SHARE:
                intent = null;
                if (shareEnabled) {
                    if (playlist != null) {
                        selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null) {
                            // A single track is shared with its label, or with the app title when
                            // the label is empty.
                            title = buildTrackLabel(selectedItem);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to,  ActionBarHelper.getAppTitle(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, title);
                        }
                        else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG)
                                .show();
                        }
                    }
                    else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                            .show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Download-and-play and create-cache differ only in the last downloadFile argument and
            // the AUTOPLAY extra: true here, false below. Items that cannot be cached and live
            // streams are skipped without a message. Without a bound cache service, the request
            // goes out as a DOWNLOAD intent.
            case GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        if (selectedItem.isCacheable()) {
                            if (!selectedItem.getTrackType().isLiveStream()) {
                    			if (cacheService != null) {
                        			cacheService.downloadFile(
                                            selectedItem.getUri(),
                                            false,
                                            true);
                    			}
                                else {
                        			intent = new Intent(
                                            "renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
        									AudioCacheService.class);
                        			intent.putExtra(
                                            "renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
                                            selectedItem.getUri());
                        			intent.putExtra(
                                            "renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY",
                                            true);
                        			startService(intent);
                    			}
                            }
                        }
                    }
                }
                break;
    
            case GROUP_CREATE_CACHE:
                if (playlist != null) {
                    selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
                        if (selectedItem.isCacheable()) {
                            if (!selectedItem.getTrackType().isLiveStream()) {
                    			if (cacheService != null) {
                        			cacheService.downloadFile(
                                            selectedItem.getUri(),
                                            false,
                                            false);
                    			}
                                else {
                        			intent = new Intent(
                                            "renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
        									AudioCacheService.class);
                        			intent.putExtra(
                                            "renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
        									selectedItem.getUri());
                        			intent.putExtra(
                                            "renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY",
                                            false);
                        			startService(intent);
                    			}
                            }
                        }
                    }
                }
                break;
    
            // Cancelling needs the bound cache service; nothing is sent without it.
            case GROUP_CANCEL_CACHE:
                if (playlist != null && cacheService != null) {
                    selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
        				cacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                break;
    
            // Select and play both call playTrack with the same index.
            case GROUP_SELECT:
                playTrack(itemId);
                break;
    
            case GROUP_PLAY:
                playTrack(itemId);
                break;
    
            case GROUP_PAUSE:
                // Pause if the current track is the selected one.
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds; other rows do nothing.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getPauseAction(),  null,  this,  audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case GROUP_STOP:
                // Stop the track if it's the selected one.
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getStopAction(),  null,  this,  audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // For the current track, the service seeks to 0 and the cache size for its URI is set
            // to 0. For other tracks only the cache size is reset, and only with a cache service.
            // The list redraws whenever one of these ran.
            case GROUP_GO_TO_START:
                if (audioService != null) {
                    // Reset the position to the start.
                    boolean changed;
                    if (playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            changed = true;
                            if (cacheService != null) {
                                cacheService.setSize(
                                        playlist.getUriAt(itemId),
                                        0);
                            }
                        }
                        else
                        if (cacheService != null) {
                            cacheService.setSize(
                                    playlist.getUriAt(itemId),
                                    0);
                            changed = true;
                        }
                        else {
                        	changed = false;
                        }
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
    
            // Deletion goes to the bound cache service, or as a DELETE intent when none is bound.
            case GROUP_DELETE:
                if (playlist != null) {
                    selectedItem = playlist.getItem(itemId);
                    if (selectedItem != null) {
    					if (cacheService != null) {
    	        			cacheService.deleteItem(selectedItem.getUri());
    					}
                        else {
    	        			intent = new Intent(
                                    "renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
    	        			intent.putExtra(
                                    "renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI",
                                    selectedItem.getUri());
    	        			startService(intent);
    					}
                    }
                }
                break;

            default:
                handled = super.onContextItemSelected(contextMenuItem);
                break;
            }
        }
        else {
            handled = super.onContextItemSelected(contextMenuItem);
        }
        return handled;
    }

    /**
     * Sets up the controls, the Action Bar and the background, restores the saved state, and
     * loads or builds the playlist.
     * 
     * @param savedInstanceState    The previously saved instance state, if one exists; otherwise
     *                              <code>null</code>.
     */
    @Override
    public void onCreate (
        Bundle savedInstanceState ) {
        boolean showTrackInfo;
        View v;
        ViewStub music_controls;

        // The layout must be set before any findViewById below, including the controls stub.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub at run time. If inflation returns null,
        // the stub is hidden and the lookups below find nothing.
        music_controls = (ViewStub)findViewById(R.id.music_controls);
        if (music_controls != null) {
            music_controls.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated controls keep the ID from their own layout.
            music_controls.setInflatedId(View.NO_ID);
            v = music_controls.inflate();
            if (v == null) {
                music_controls.setVisibility(View.GONE);
            }
            else {
                TextView tv = (TextView)v.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        tv.setTextColor(
                                android.graphics.Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Keep the layout's color.
                    }
                }
            }
        }
        // Play and pause are cached and wired to onClick. Previous, next and the two indicator
        // boxes are wired without caching.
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
        v = findViewById(R.id.prev);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.next);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        // Resolved once per instance, before the Action Bar and the theme helpers use it.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        // Set up the Action Bar, if it exists.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupHomeButton(
                    bar,
                    false,
                    themeHelper.shouldUseHomeAsUp(
                            this,
                            "classic"));
            ActionBarHelper.applyTheme(
                    this,
                    bar,
                    themeId);
        }
        // The list is registered for context menus, which onCreateContextMenu builds.
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundView = (ImageView)findViewById(R.id.background_image);
        if (backgroundView != null) {
            ImageHelper.loadImage(
                    backgroundView, 
                    getResources(), 
                    R.drawable.audio75250_background_image);
        }
        v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(0x7F333333);  // Half-transparent dark gray.
        }
        showTrackInfo = false;
        // Restores what onSaveInstanceState wrote. A restored pending item means a track info
        // request was cut off; it is handled like a showing info dialog when the load age is
        // chosen below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // progressShown restores a spinner owed to the refresh action. refreshNeeded and
            // playlistExpandable carry over the menu and playlist source.
            progressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingListRestore = false;
        // With the manager idle, an expandable playlist is requested from the saved file: at most
        // one day old, or age 0 while track info is involved. Otherwise the playlist is built at
        // once from the four arrays and shown. With the manager busy, the playlist is left to its
        // broadcast.
        if (!Audio75250_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(
        				this,
                        R.array.Audio75250_track_types,
                        R.array.Audio75250_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                requestPlaylistLoad(
                        (!showingTrackInfo && !showTrackInfo)
                                ? TimeUnit.DAYS.toMillis(1)
                                : 0);
            }
            else {
                // Create the Playlist.
                playlist =
                    new PlaylistBuilder(this)
                        .setName("Audio75250/playlist_506183_532887_75250")
                        .setTracks(
								this,
                                R.array.Audio75250_track_files,
                                R.array.Audio75250_track_titles,
                                R.array.Audio75250_track_descriptions,
                                R.array.Audio75250_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                setupListAdapter(listView);
            }
        }
        else {
            // The playlist manager is already working on the playlist.
            if (savedInstanceState == null) {
                // Only a fresh start works out the flags; a recreated activity keeps the values
                // restored above.
                playlistExpandable =
                    Playlist.isExpandable(
            				this,
                            R.array.Audio75250_track_types,
                            R.array.Audio75250_track_files);
                refreshNeeded = playlistExpandable;
            }
            // Shows the spinner for an expansion already running, deferred until the refresh
            // action exists if needed.
            if (Audio75250_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(
    		this,
    		(LinearLayout)findViewById(R.id.contentLayout));
        ActivityTheme.apply(
                this);
        // The rotation at creation is stored in displayRotation.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Initializes the context menu for the streams list.
     * 
     * @param menu      The context menu to initialize.
     * @param view      The view with which the context menu is being shown.
     * @param menuInfo  Extra information about the item for which to show the context menu.
     */
    @Override
    public void onCreateContextMenu (
            ContextMenu menu,
            View view,
            ContextMenuInfo menuInfo ) {
        AudioItem item;
        int position;
        
        super.onCreateContextMenu(
                menu,
                view,
                menuInfo);
        // Assumes the menu comes from the list registered in onCreate. The playlist index includes
        // listOffset, but each entry's item ID is the raw list position, because
        // onContextItemSelected adds the offset itself.
        position =
        		((AdapterContextMenuInfo)menuInfo).position
        			+ listOffset;
        // An invalid index leaves the menu empty. A null item gets a generic header and no track
        // info entry, but keeps the other entries.
        if (playlist != null && playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(
                        GROUP_GET_TRACK_INFO,
                        ((AdapterContextMenuInfo)menuInfo).position,
                        0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Include a "Ringtone" option only if the device is a phone.
            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(
                        GROUP_RINGTONE,
                        ((AdapterContextMenuInfo)menuInfo).position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(
                        GROUP_NOTIFICATION_SOUND,
                        ((AdapterContextMenuInfo)menuInfo).position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(
                        GROUP_ALARM_SOUND,
                        ((AdapterContextMenuInfo)menuInfo).position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(
                        GROUP_SHARE,
                        ((AdapterContextMenuInfo)menuInfo).position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
        return;
    }

    /**
     * Creates a dialog for display by {@link #showDialog(int) showDialog()}.
     * 
     * @param id    The ID of the dialog to show. 
     */
    @Override
    protected Dialog onCreateDialog (
            int id ) {
        AlertDialog.Builder builder;
        Dialog dlg;
        ProgressDialog progressDialog;
        
        // With the managed dialogs of showDialog, a dialog is created once and then reused.
        // Per-show content is set in onPrepareDialog.
        switch (id) {
        case DIALOG_ABOUT:
            dlg = AboutDialogBuilder.createAboutDialog(this);
            break;

        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
            // fields and the scroll view.
            trackInfoView = inflater.inflate(R.layout.audio_track_info,  null);
            builder = new AlertDialog.Builder(this);
            dlg =
            	builder
	        		.setTitle(R.string.track_info_dialog_title)
	        		.setView(trackInfoView)
	                .setPositiveButton(
	                        android.R.string.ok,
	                        new ResetFlagOnClick(this))
                    .setOnCancelListener(
                            new ResetFlagOnCancel(this))
                    .create();
            break;

        case DIALOG_GETTING_TRACK_INFO:
            // Cancelling goes to CancelLoadingOnDismiss with this activity.
            progressDialog = new ProgressDialog(this);
    		dlg = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(
                    new CancelLoadingOnDismiss(this));
            break;

        default:
            dlg = super.onCreateDialog(id);
            break;
        }
        return dlg;
    }

    /**
     * Builds the activity's options menu, including the share provider and the refresh
     * action when they are enabled.
     * 
     * @param   menu    The <code>Menu</code> object that will contain the items for this
     *                  activity.
     * @return  The superclass's result.
     */
    @Override
    public boolean onCreateOptionsMenu (
            Menu menu ) {
    	MenuItem shareItem;
        ShareActionProvider shareProvider;
        
        // Two menus go into the same Menu: first the list menu with share, then the default menu
        // with refresh.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu,  menu);
        if (shareMenuEnabled) {
            // Set up the share provider.
            shareItem = menu.findItem(R.id.share);
    		if (shareItem != null) {
    			shareProvider = (ShareActionProvider)shareItem.getActionProvider();
    			if (shareProvider != null) {
    				shareProvider.setShareHistoryFileName("share_history.xml");
    				// The share text is built when the menu is created, from the track at that
    				// moment.
    				shareProvider.setShareIntent(buildShareIntent());
    			}
    		}
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu,  menu);
        // The refresh action is kept only when refreshNeeded. A spinner requested before the menu
        // existed is shown now.
        if (refreshNeeded) {
            // Get the reference to the refresh action.
            refreshItem = menu.findItem(R.id.refresh);
            if (progressShown) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info request and releases the background image.
     */
    @Override
    protected void onDestroy () {
        // Cancels a running info task with interruption allowed, then drops the service, the
        // pending item and the background image from this instance.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
      	if (backgroundView != null) {
      		backgroundView.setImageDrawable(null);
      		backgroundView.setBackgroundDrawable(null);
      		backgroundView = null;
      	}
        return;
    }

    /**
     * Plays the clicked track.
     * 
     * @param listView      The view containing the stream list.
     * @param view          The view of the clicked stream.
     * @param position      The integer position of the clicked stream.
     * @param id            The long ID of the clicked stream.
     */
    @Override
    protected void onListItemClick (
            ListView listView,
            View view,
            int position,
            long id ) {
        // Negative indexes are ignored, but the superclass is still called.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(
                listView,
                view,
                position,
                id);
        return;
    }

    /**
     * Handles the Action Bar's option selections.
     * 
     * @param item  The user-selected menu item.
     */
    @Override
    public boolean onOptionsItemSelected (
            MenuItem item ) {
        Intent intent;
        boolean handled = true;

        // Handle item selection.
        switch (item.getItemId()) {

        case R.id.stop:
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(),  null,  this,  audioService.getClass());
                startService(intent);
            }
            break;

        case R.id.refresh:
            // Saves the scroll position first, since the expansion replaces the list and
            // setupListAdapter restores the saved position.
            savePlaybackPosition();
            expandPlaylist();
            break;

        case R.id.share:
            intent = buildShareIntent();
            startActivity(intent);
            break;

        // The shuffle entries report unhandled after applying the mode, so ActionBarHelper and
        // then the superclass also get the item.
        case R.id.shuffle_mode_on:
            applyShuffleMode(
                    PlaylistMode.SHUFFLE,
                    null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            applyShuffleMode(
                    PlaylistMode.SEQUENTIAL,
                    null);
            handled = false;
            break;

        case R.id.repeat_mode_off:
            // The repeat entries apply only with a playlist; without one they pass on unhandled.
            if (playlist != null) {
                applyRepeatMode(
                        RepeatMode.OFF,
                        null);
            }
            else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                applyRepeatMode(
                        RepeatMode.ONE_TRACK,
                        null);
            }
            else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                applyRepeatMode(
                        RepeatMode.ALL_TRACKS,
                        null);
            }
            else {
                handled = false;
            }
            break;

        // Jumps only when the service is playing this playlist and its current item is in it. The
        // list position is the playlist index minus listOffset.
        case R.id.goto_current_track:
            int currentIndex = -1;
            if (playlist != null) {
                AudioService service = audioService;
                if (service != null && isPlayingCurrentPlaylist()) {
                    currentIndex = playlist.indexOf(service.getCurrentItem());
                }
            }
            if (currentIndex != -1) {
                getListView().setSelection(currentIndex - listOffset);
            }
            else {
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG)
                    .show();
            }
            break;

        default:
            // Not handled here; maybe one of the Action Bar options.
            handled = false;
            break;
        }
        // Stops at the first handler that returns true.
        return handled || ActionBarHelper.handleMenuItem(this,  item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position when the activity goes into the background.
     */
    @Override
    protected void onPause () {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Runs each time the activity leaves the foreground, so setupListAdapter can restore the
        // position later.
        savePlaybackPosition();
        retainingConfig = false;
        return;
    }

	/**
	 * Fills the track info dialog, or starts fetching the track info for the progress dialog.
	 * 
     * @param id     The dialog to be shown. 
     * @param dialog Its current state.
	 */
    @Override
    protected void onPrepareDialog (
            int id,
            Dialog dialog ) {
		TextView textView;
		View v;
        super.onPrepareDialog(id, dialog);
        switch (id) {
        // The title is always shown, with a placeholder when empty. Artist, album, year, stream
        // info and description each have a heading, a divider and a text view that are shown
        // together when the field has text and hidden together when it has none.
        case DIALOG_TRACK_INFO:
        	if (showingTrackInfo && trackInfoView != null) {
        		textView = (TextView)trackInfoView.findViewById(R.id.title_text);
        		if (textView != null) {
	        		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	        			textView.setText(trackInfoTitle);
	        		}
	        		else {
	        			textView.setText(getString(R.string.track_has_no_title));
	        		}
        		}
        		// Show or hide the artist, album, and year fields.
        		v = trackInfoView.findViewById(R.id.artist_heading);
        		View line = trackInfoView.findViewById(R.id.artist_line);
        		textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        			if (v != null) {
        				v.setVisibility(View.VISIBLE);
        			}
        			if (line != null) {
        				line.setVisibility(View.VISIBLE);
        			}
        			if (textView != null) {
            			textView.setText(trackInfoArtist);
        				textView.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
        			if (v != null) {
        				v.setVisibility(View.GONE);
        			}
        			if (line != null) {
        				line.setVisibility(View.GONE);
        			}
        			if (textView != null) {
        				textView.setVisibility(View.GONE);
        			}
        		}
        		v = trackInfoView.findViewById(R.id.album_heading);
        		line = trackInfoView.findViewById(R.id.album_line);
        		textView = (TextView)trackInfoView.findViewById(R.id.album_text);
        		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        			if (v != null) {
        				v.setVisibility(View.VISIBLE);
        			}
        			if (line != null) {
        				line.setVisibility(View.VISIBLE);
        			}
        			if (textView != null) {
            			textView.setText(trackInfoAlbum);
        				textView.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
        			if (v != null) {
        				v.setVisibility(View.GONE);
        			}
        			if (line != null) {
        				line.setVisibility(View.GONE);
        			}
        			if (textView != null) {
        				textView.setVisibility(View.GONE);
        			}
        		}
        		v = trackInfoView.findViewById(R.id.year_heading);
        		line = trackInfoView.findViewById(R.id.year_line);
        		textView = (TextView)trackInfoView.findViewById(R.id.year_text);
        		if (trackInfoYear != null && trackInfoYear.length() > 0) {
        			if (v != null) {
        				v.setVisibility(View.VISIBLE);
        			}
        			if (line != null) {
        				line.setVisibility(View.VISIBLE);
        			}
        			if (textView != null) {
            			textView.setText(trackInfoYear);
        				textView.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
        			if (v != null) {
        				v.setVisibility(View.GONE);
        			}
        			if (line != null) {
        				line.setVisibility(View.GONE);
        			}
        			if (textView != null) {
        				textView.setVisibility(View.GONE);
        			}
        		}
        		// Show or hide the Shoutcast info field.
        		v = trackInfoView.findViewById(R.id.shoutcast_heading);
        		line = trackInfoView.findViewById(R.id.shoutcast_line);
        		textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
        			if (v != null) {
        				v.setVisibility(View.VISIBLE);
        			}
        			if (line != null) {
        				line.setVisibility(View.VISIBLE);
        			}
        			if (textView != null) {
            			textView.setText(trackInfoShoutcast);
        				textView.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
        			if (v != null) {
        				v.setVisibility(View.GONE);
        			}
        			if (line != null) {
        				line.setVisibility(View.GONE);
        			}
        			if (textView != null) {
        				textView.setVisibility(View.GONE);
        			}
        		}
        		// Show or hide the description field.
        		v = trackInfoView.findViewById(R.id.description_heading);
        		line = trackInfoView.findViewById(R.id.description_line);
        		textView = (TextView)trackInfoView.findViewById(R.id.description_text);
        		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        			if (v != null) {
        				v.setVisibility(View.VISIBLE);
        			}
        			if (line != null) {
        				line.setVisibility(View.VISIBLE);
        			}
        			if (textView != null) {
            			textView.setText(trackInfoDescription);
        				textView.setVisibility(View.VISIBLE);
	        			ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	        			if (scrollView != null) {
	        				// Posted, so the scroll runs after the pending layout of the dialog.
	        				scrollView.post(
	        						new ScrollToSavedPosition(
	        								this,
	        								scrollView));
	        			}
        			}
        		}
        		else {
        			if (v != null) {
        				v.setVisibility(View.GONE);
        			}
        			if (line != null) {
        				line.setVisibility(View.GONE);
        			}
        			if (textView != null) {
        				textView.setVisibility(View.GONE);
        			}
        		}
        	}
        	break;

        case DIALOG_GETTING_TRACK_INFO:
            AudioItem item;
            String html;
            // pendingItem comes from the track info entry or from the restored state. With none, a
            // toast is posted instead of loading.
            if ((item = pendingItem) != null) {
                // A live stream loads metadata from its URI unless that URI equals lastBad7Html.
                // In that case an empty result is shown at once.
                if (item.getTrackType().isLiveStream()) {
                    html = item.getUri();
                    if (!isNewHtml(html)) {
                        // This item's HTML already failed to parse.  Don't try again.
                        showTrackInfo(item,  LoadResult.empty());
                    }
                    else {
                        pendingItem = item;
                        ItemLoadHandler handler = new ItemLoadHandler(this, item);
                        MetadataLoadTask task = new MetadataLoadTask(handler);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
                else {
                    pendingItem = item;
                    TrackInfoCallback callback = new TrackInfoCallback(this, item);
                    // The asset path is the playlist folder, a slash, then the URI; with no folder
                    // it is the URI alone. Example: folder f and URI t.mp3 give f/t.mp3. A playlist
                    // that is not loaded yet gives no folder.
                    if (item.isAsset()) {
                        // Asset track: read the info from the asset file.
                        AssetInfoTask loader = new AssetInfoTask(callback);
                        infoTask = loader;
                        try {
                            String filename = item.getUri();
                            String dir_name = (playlist != null) ? playlist.getFolder() : null;
                            String path =
                                dir_name != null && !"".equals(dir_name)
                                    ? dir_name + "/" + filename
                                    : filename;
                            loader.execute(getAssets().openFd(path));
                        }
                        catch (IOException e) {
                            // openFd throws IOException when the asset cannot be opened. The
                            // request is then ended and ShowTrackInfoTask is posted for the item.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ShowTrackInfoTask(this, item));
                            }
                        }
                    }
                    else {
                        // Remote track: read the info from its URL.
                        UrlLoadTask task = new UrlLoadTask(callback);
                        // The task is kept in infoTask so onDestroy can cancel it.
                        infoTask = task;
                        html = item.getUri();
                        task.execute(html);
                    }
                }
            }
            else
            if (uiHandler != null) {
                // Reached with no pending item, for example when it was cleared before the dialog
                // was prepared again.
                uiHandler.post(new UnableToGetInfoToast(this));
            }
            break;

		default:
			break;
		}

        return;
    }

	/**
	 * Updates the <code>Shuffle</code> and <code>Repeat</code> submenus before they are shown.
	 * 
	 * @param menu	The menu to be shown.
	 */
    @Override
    public boolean onPrepareOptionsMenu (
            Menu menu ) {
    	SubMenu subMenu;
        MenuItem item;

        // Runs each time the menu opens and checks the entries that match the persisted modes.
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                item = subMenu.findItem(
                        getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                // An unrecognized repeat mode checks the off entry.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    item = subMenu.findItem(R.id.repeat_mode_off);
                    break;
    
                case ONE_TRACK:
                    item = subMenu.findItem(R.id.repeat_mode_single);
                    break;
    
                case ALL_TRACKS:
                    item = subMenu.findItem(R.id.repeat_mode_all);
                    break;
    
                default:
                    item = subMenu.findItem(R.id.repeat_mode_off);
                    break;
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Picks up the result of a playlist expansion or save that finished while the activity
     * was stopped.
     */
    @Override
    protected void onRestart () {
        super.onRestart();
        PlaylistStatus status;
        // Only an expandable playlist is checked, against the status the manager recorded.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            status = Audio75250_PlaylistManager.readStatus(this);
            // EXPANDED leads to a fresh expansion, and SAVED to a reload of a file at most one day
            // old. Any other status does nothing.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else
            if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(TimeUnit.DAYS.toMillis(1));
            }
        }
        return;
    }

    /**
     * Keeps the saved list state for {@link #onResume()}.
     */
    @Override
    protected void onRestoreInstanceState (
        Bundle savedInstanceState ) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it after the list is set up.
        listState = savedInstanceState.getParcelable("listState");
        return;
    }

    /**
     * Applies the list state kept by {@link #onRestoreInstanceState(Bundle)}, if any.
     */
    @Override
    protected void onResume () {
        super.onResume();
        // Applied once, then cleared, so a later resume keeps the current scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
        return;
    }

    /**
     * Notes that the activity is being recreated for a configuration change.
     */
    @Override 
    public Object onRetainNonConfigurationInstance() {
        // The flag is set here and cleared in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and the track info dialog's contents.
     * 
     * @see android.app.Activity#onSaveInstanceState Activity.onSaveInstanceState()
     */
    @Override
    public void onSaveInstanceState (
        Bundle savedInstanceState ) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under listState. onRestoreInstanceState and onResume bring it back.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
  		// Saved only when a track info request is still running, so onCreate can restart it.
  		if (pendingItem != null) {
    		savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
  		}
    	savedInstanceState.putString("LastBad7Html", lastBad7Html);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the dialog is showing; otherwise onCreate restores
        // 0.
        if (showingTrackInfo && trackInfoView != null) {
        	View v = trackInfoView.findViewById(R.id.scrollview);
        	if (v != null) {
        		trackInfoScrollY = v.getScrollY();
        		savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressShown);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
        return;
    }

    /**
     * Binds to {@link AudioService}, registers the broadcast receivers and updates the seek bar.
     */
    @Override
    protected void onStart () {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

        // Get the user's preferred player type.
        streamMode = PodcastPreferences.getPlayerType(this);

        // Binds once until onStop clears the flags. The intent uses the START action and a player
        // type of 0.
        if (!serviceBound && !bindRequested) {
			// Bind to AudioService.
            bindRequested = true;
            Intent intent = new Intent(
                    "renmevia.developper_studio.renmevia_sabah_massa.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE",
                    0);
            bindService(
                    intent,
                    audioConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when it is absent, and onStop unregisters
        // and clears it, so each start registers it once.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio75250$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio75250$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio75250$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes the controls even before the service connects; with no service the seek bar is
        // just disabled.
        updateSeekBar();
        return;
    }

    /**
     * Saves the playlist if needed, cancels the pending task, unbinds {@link AudioService},
     * unregisters the receivers and hides the refresh progress indicator.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio75250_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // Unbinds a pending binding as well as a completed one, then clears both flags so the next
        // onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    	return;
    }

}
