/*
 * Runs the playlist screen: tracks built from resource arrays, or loaded and expanded through
 * Audio75248_PlaylistManager, with controls that drive a bound AudioService. onCreate picks how
 * the list is obtained; onStart binds the service and registers three broadcast receivers that
 * write into this activity's package-visible fields; onStop saves the list, unbinds and
 * unregisters them. Shuffle and repeat choices live in a named preferences file and are pushed to
 * both the local playlist and the service's copy. Context-menu actions set ringtones, share, cache
 * or fetch track details, the last through background tasks behind dialogs 3 and 2.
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

public class Audio75248 extends SherlockListActivity implements View.OnClickListener {
    private static boolean mFlagDefault = true;
/**
 * Screen rotation read from the default display at the end of onCreate; -1 until then.
 */
private int displayRotation = -1;
/**
 * The same connection object is handed to both bindService calls and to unbindService in onStop,
 * so all three must see this one instance.
 */
private ServiceConnection audioConnection = new Audio75248$AudioConnection(this);
private ServiceConnection cacheConnection = new Audio75248$CacheServiceConnection(this);
 private ImageButton pauseButton;
private ImageButton playButton;
private ImageView backgroundImage;
private TextView totalTimeView;
private TextView trackTitleView;
 /**
  * Package-visible, like seekBar, so the receivers and seek updater can reach it; both are looked
  * up lazily, and onStop nulls seekBar so the next lookup finds the current view.
  */
 TextView currentTimeView;
SeekBar seekBar;
private static HomeAsUpResolver sHomeAsUpResolver = new HomeAsUpResolver();
 /**
  * -1 means not yet resolved; onCreate asks ActionBarHelper for the theme only then.
  */
 int themeIndex = -1;

    /**
     * Non-null only while the options menu holds the refresh item; startProgressWhenReady records
     * a spinner request made before that item existed.
     */
    private MenuItem refreshMenuItem;
    private boolean playlistExpandable;
    private boolean startProgressWhenReady;

 
boolean cacheServiceBound;
 


  
private PlayerType playerType = PlayerType.STREAM;
    /**
     * Started for a paused track and stopped by stopTimeBlinking; the callback it is built with
     * receives this activity.
     */
    LoadingIndicator progressIndicator = new LoadingIndicator(new Audio75248$LoadingCallback(this));
/**
 * Track info dialog state, written to the instance bundle in onSaveInstanceState and read back in
 * onCreate so the dialog can be rebuilt after recreation.
 */
boolean showingTrackInfo;
String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
int trackInfoScrollY;
/**
 * The track whose details are being fetched; non-null means a lookup is in flight, and it is then
 * saved under GettingTrackInfo.
 */
AudioItem pendingTrackItem;
/**
 * Compared against a stream URL by hasChangedBadHtml; volatile makes a write from any thread
 * visible to the UI thread.
 */
volatile String lastBadHtml;
FetchTask trackInfoLoadTask;
private android.os.AsyncTask trackInfoTask;
/**
 * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
 * compare it with the no-track string.
 */
String statusText;
/**
 * One toast is reused so a new message replaces the shown one instead of queueing behind it.
 */
private Toast statusToast = null;
Playlist playlist;
AudioService audioService;
/**
 * serviceConnected is cleared in onStop; serviceBindRequested marks a bind already asked for, so
 * onStart and playTrackAt do not bind twice.
 */
boolean serviceConnected = false;
 boolean showDuration = false;
private boolean serviceBindRequested = false;
 AudioCacheService audioCacheService;
AudioCacheStore cacheStore;
private Audio75248$PlaylistManagerReceiver playlistManagerReceiver;
private Audio75248$AudioServiceReceiver audioServiceReceiver;
private Audio75248$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Created with the activity, so posted runnables run on the thread that built it, the UI
     * thread.
     */
    private final Handler uiHandler = new Handler();
 
 /**
  * Decides whether onCreateOptionsMenu keeps the refresh item; set only when the playlist can be
  * expanded.
  */
 private boolean needRefreshAction;


/**
 * Builds share text for one track: the title followed by whichever of artist, album and year exist
 * in parentheses, then the URI for link items; with no title the URI alone is used. For title "T",
 * artist "A" and year "Y" but no album, the label is "T (A, Y)"; with album "B" only, "T (B)". The
 * label is then wrapped in the listening_to string.
 */
private String formatTrackLabel(AudioItem track) {

    String trackLabel = "";
    if(track != null) {
        trackLabel = track.getTitle();
        if(null != trackLabel && trackLabel.length() > 0) {
            
            String artist = track.getArtist();
            String album = track.getAlbum();
            String year = track.getYear();
            
            boolean haveArtist = null != artist && artist.length() > 0;
            boolean haveAlbum = null != album && album.length() > 0;
            boolean haveYear = null != year && year.length() > 0;
            
            if(haveArtist || haveAlbum || haveYear) {
                trackLabel = trackLabel + " (";
                if(haveArtist) {
                    trackLabel = trackLabel + artist;
                    if(haveAlbum) {
                        trackLabel = trackLabel + ", " + album;
                    }
                    if(haveYear) {
                        trackLabel = trackLabel + ", " + year;
                    }
                }
                else if(haveAlbum) {
                    trackLabel = trackLabel + album;
                    if(haveYear) {
                        trackLabel = trackLabel + ", " + year;
                    }
                }
                else if(haveYear) {
                    trackLabel = trackLabel + year;
                }
                trackLabel = trackLabel + ")";
            }
            
            // Link items show their address after the title part, separated by one space.
            if(track.isLink()) {
                if(trackLabel.length() > 0) {
                    trackLabel = trackLabel + " ";
                }
                trackLabel = trackLabel + track.getUri();
            }
        }
        else {
            // Without a title the URI stands in; a null or empty URI leaves the label empty.
            trackLabel = track.getUri();
            if(null == trackLabel || 0 == trackLabel.length()) {
                trackLabel = "";
            }
            else {
                trackLabel = track.getUri();
            }
        }
    }
    
    // Empty when there is nothing to name, so that callers fall back to the app title.
    String listeningTo = "".equals(trackLabel) ? "" : getString(R.string.listening_to, trackLabel);
    
    return listeningTo;
}

/**
 * Checks run in order: storage mounted, playlist present, index valid, not a live stream, and for
 * the ringtone type a phone radio; the first failure shows a toast. Only when all pass is
 * SetRingtoneService started with the item, the playlist folder and the RingtoneManager type, and
 * its reply arrives at SetRingtoneReceiver.
 */
private void setAsRingtone(int pos, int type) {
    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        if(null != playlist) {
            AudioItem track = null;
            // An out-of-range position leaves track null and ends in the could-not-get-item toast
            // instead of an exception.
            if(playlist.isValidIndex(pos)) {
                track = playlist.getItem(pos);
            }
            
            if(null != track) {
                if(track.getTrackType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                }
                else if(! hasTelephony() && RingtoneManager.TYPE_RINGTONE == type) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_ITEM", track);
                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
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
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }
}

// Fills the track info fields from the item and, for streams, the server status
void applyTrackInfo(AudioItem item, LoadResult result) {
    // Only a non-null result that is not the object LoadResult.empty() returns counts as server
    // data; the comparison is by reference.
    if(null != result && result != LoadResult.empty()) {
        String newline = System.getProperty("line.separator");
        // With a song title the dialog title reads the item title, a blank line, then the song,
        // e.g. "Station", an empty line, "Song".
        if(result.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
        }
        else {
            trackInfoTitle = item.getTitle();
        }
        // Five lines: online when the status is non-zero and offline at zero, then current and
        // unique listeners, peak, maximum and bitrate, each formatted through its string resource.
        trackInfoShoutcast = new StringBuilder()
                .append(0 != result.getStatus() ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
                .append(newline)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
                .toString();
    }
    else {
        trackInfoTitle = item.getTitle();
        trackInfoShoutcast = "";
    }
    // Artist, album and year are emptied for every item, so onPrepareDialog hides those sections.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
}

void updateTrackInfo(AudioItem item, LoadResult result) {
    // Clearing the task and pending item first means a later onSaveInstanceState no longer stores
    // the item, so a recreated activity will not restart the lookup.
    trackInfoLoadTask = null;
    pendingTrackItem = null;
    
    if(null != uiHandler) {
        // The display step is posted to the UI-thread handler, so it runs after the caller
        // returns, on that thread.
        Runnable displayInfoRunnable = new PlaybackStartTaskAlt(this, item, result);
        uiHandler.post(displayInfoRunnable);
    }
}

private void updateShuffleIndicator(PlaylistMode shuffleMode) {
    ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if(null != shuffleIndicator) {
        // SEQUENTIAL and any other mode show the off icon; only SHUFFLE shows the on icon.
        switch(shuffleMode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        }
    }
}

private void setPlaylistMode(PlaylistMode mode, String message) {
    
    // Switching to SHUFFLE reshuffles the local list each time, even when it was already shuffled.
    if(null != playlist) {
        playlist.setPlaylistMode(mode);
        if(mode == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
        }
    }
    
    Playlist servicePlaylist = null;
    if(null != audioService) {
        servicePlaylist = audioService.getPlaylist();
    }
    
    // The service's list is left unshuffled when hasSameOrder matches it to the local list, so
    // both keep the local list's order; otherwise, or without a local list, it is shuffled on its
    // own.
    if(null != servicePlaylist) {
        servicePlaylist.setPlaylistMode(mode);
        if(mode == PlaylistMode.SHUFFLE) {
            if(null == playlist || false == servicePlaylist.hasSameOrder(playlist)) {
                servicePlaylist.shuffle();
            }
        }
    }

    updateShuffleIndicator(mode);
    
    // The mode is stored by enum name in the preferences file that getShuffleMode reads; commit
    // writes it synchronously, so the getter sees it at once.
    SharedPreferences prefs = getSharedPreferences("renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
    if(null != prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        if(null != editor) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
        }
    }
    
    // Menu selections pass null and so change the mode silently; the shuffle box passes a message
    // and gets a toast.
    if(null != message && message.length() > 0) {
        showToast(message);
    }
}

private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    if(null != repeatIndicator) {
        switch(repeatMode) {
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
        }
    }
}

private void setRepeatMode(RepeatMode newMode, String message) {
    // Service first, then local list, then icon and stored preference, so every later
    // getRepeatMode call returns the new mode even if neither list exists.
    if(null != audioService) {
        audioService.setRepeatMode(newMode);
    }
    
    if(null != playlist) {
        playlist.setRepeatMode(newMode);
    }
    
    updateRepeatIndicator(newMode);
    
    SharedPreferences prefs = getSharedPreferences("renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
    if(null != prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        if(null != editor) {
            editor.putString("REPEAT_MODE", newMode.name());
            editor.commit();
        }
    }
    
    if(null != message && message.length() > 0) {
        showToast(message);
    }
}

void updateListAdapter(ListView list) {
    
    // A null list view makes this a no-op, including the auto-play check.
    if(null != list) {
        // The first call creates the adapter on the current playlist; later calls only hand it the
        // new playlist, keeping the same adapter object.
        if(null == getListAdapter()) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio75248);
            setListAdapter(adapter);
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if(null != adapter) {
                adapter.setPlaylist(playlist);
            }
        }
        
        // Restores the scroll position saved by saveListPosition in the activity's own
        // preferences; with nothing saved it goes to row 0 at offset 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(null != prefs) {
            int pos = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            
            ListView listView = getListView();
            listView.setSelectionFromTop(pos, top);
        }
        
        // A pending scroll-to-current request waits until both playlist and service exist: then it
        // starts the first track if the service is idle or paused on another playlist, and is
        // cleared either way.
        if(true == scrollToCurrentPending) {
            if(null != playlist && null != audioService) {
                boolean isCurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isIdle() || (audioService.isPaused() && false == isCurPlaylist)) {
                    playTrackAt(0);
                }
                scrollToCurrentPending = false;
            }
        }
    }
}

void updatePlayPauseButtons(boolean toggleIcon) {
    
    // Exactly one of the two buttons is visible. Pause shows only when the caller passes true and
    // the service holds this playlist; true with another playlist playing still shows play.
    boolean playing = toggleIcon && isPlayingPlaylist();
    
    if(null == playButton) {
        playButton = (ImageButton) findViewById(R.id.play);
    }
    if(null != playButton) {
        if(playing) {
            playButton.setVisibility(View.GONE);
        }
        else {
            playButton.setVisibility(View.VISIBLE);
        }
    }
    
    if(null == pauseButton) {
        pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if(null != pauseButton) {
        if(playing) {
            pauseButton.setVisibility(View.VISIBLE);
        }
        else {
            pauseButton.setVisibility(View.GONE);
        }
    }
}

boolean isCached(String uri) {
    // True only with a cache service, a non-empty URI and an existing file at the path the service
    // derives for it.
    return null != audioCacheService && null != uri && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
}

boolean hasChangedBadHtml(String url) {
    // A null URL counts as unchanged; any other URL is changed unless it equals lastBadHtml, which
    // may itself be null.
    boolean changed = false;
    if(null != url) {
        changed = ! url.equals(lastBadHtml);
    }
    return changed;
}

void playTrackAt(int pos) {
    
    // The local cursor moves even when the service is missing, so the local playlist points at the
    // row even when nothing is sent to the service.
    if(null != playlist) {
        playlist.setCurrentIndex(pos);
    }
    
    // The item comes from the list adapter, so updateListAdapter must have run; with no service
    // nothing beyond the cursor move happens.
    AudioItem track = (AudioItem) getListAdapter().getItem(pos);
    if(null != track) {
        if(null != audioService) {
            // The service is handed this playlist, refreshed and told not to auto-resume before
            // the play intent that names the index.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX", pos);
            startService(intent);
            
            // Forgetting the title view makes the next updateSeekBar fetch it again and set the
            // title from the service's now-playing text.
            trackTitleView = null;
            
            // If not yet connected, the play intent also serves as the bind intent; otherwise the
            // seek bar is refreshed at once.
            if(! serviceConnected) {
                serviceBindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }
}

// Hands a reloaded playlist to the service, keeping its current track where possible
void syncServicePlaylist(Playlist newPlaylist) {
    // Without a service or a new list nothing changes. A service with no playlist simply receives
    // the new one.
    if(null != audioService && null != newPlaylist) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if(null != servicePlaylist) {
            // Playlist.prepareCompare is called before the equals check below.
            Playlist.prepareCompare();
            // When the service's list equals the activity's playlist, the track index is not
            // recomputed; only the playback state is copied.
            if(! servicePlaylist.equals(playlist)) {
                // A service holding a different playlist is left untouched: the method returns
                // before setPlaylist.
                if(! servicePlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                }
                int pos = servicePlaylist.getCurrentIndex();
                // The service's index is kept while it still points at the service's current item;
                // otherwise that item is searched in the new list, first as an item and then by
                // URI. Example: service index 3 no longer holds the current item, which sits at 5
                // in the new list, so 5 is used; not found either way gives -1.
                if(-1 == pos || ! AudioItem.isSameItem(servicePlaylist.getItem(pos), audioService.getCurrentItem())) {
                    AudioItem curTrack = audioService.getCurrentItem();
                    if(null != curTrack) {
                        pos = newPlaylist.indexOf(curTrack);
                        if(-1 == pos) {
                            pos = newPlaylist.indexOfUri(curTrack.getUri());
                        }
                    }
                    else {
                        pos = -1;
                    }
                }
                // The recovered index is applied only when isValidIndex accepts it; otherwise the
                // new list keeps its own index.
                if(newPlaylist.isValidIndex(pos)) {
                    newPlaylist.setCurrentIndex(pos);
                }
            }
            // The new list takes the service's playback state so list rows show the state of
            // actual playback.
            newPlaylist.setPlaybackState(audioService.getState());
        }
        audioService.setPlaylist(newPlaylist);
        audioService.refresh();
    }
}

private void showToast(String message) {
    // Null or empty messages are dropped without creating the toast.
    if(null != message && message.length() > 0) {
        if(null == statusToast) {
            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        
        if(null != statusToast) {
            statusToast.setText(message);
            statusToast.show();
        }
    }
}

private Intent createShareIntent() {
    // Picks share text in order: the service's now-playing text when it has a track, plus the URI
    // for link items; else the local playlist's current item via formatTrackLabel; and finally the
    // app title inside the listening_to string.
    String trackLabel = "";
    
    // The service branch is taken whenever the service has a track, even one from another
    // playlist.
    if(null != audioService && audioService.hasTrack()) {
        String trackTitle = audioService.getNowPlayingText();
        // The no-track placeholder is not shared as a title.
        if(null != trackTitle && trackTitle.length() > 0 && ! trackTitle.equals(getString(R.string.no_track))) {
            trackLabel = getString(R.string.listening_to, trackTitle);
        }
        
        AudioItem track = audioService.getCurrentItem();
        if(null != track) {
            if(track.isLink()) {
                if(trackLabel.length() > 0) {
                    trackLabel = trackLabel + " ";
                }
                trackLabel = trackLabel + track.getUri();
            }
        }
    }
    else if(null != playlist) {
        if(playlist.getCurrentIndex() != -1) {
            AudioItem track = playlist.getCurrentItem();
            trackLabel = formatTrackLabel(track);
        }
    }
    
    if(0 == trackLabel.length()) {
        trackLabel = getString(R.string.listening_to, ActionBarHelper.getAppTitle(Audio75248.this, themeIndex));
    }
    
    
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
    
    return shareIntent;
}

/**
 * Maps the three RingtoneManager types to their display names; any other value throws
 * IllegalArgumentException, so callers must pass one of those three.
 */
private String getRingtoneTypeName(int type) {
    String name = null;
    
    switch(type) {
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

private void setTotalTimeText(String s) {
    // The view is looked up on first use and cached; a missing view drops the text.
    if(null == totalTimeView) {
        totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    
    if(null != totalTimeView) {
        totalTimeView.setText(s);
    }
}

final void setCurrentTimeText(String s) {
    if(null == currentTimeView) {
        currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if(null != currentTimeView) {
        currentTimeView.setText(s);
    }
}

final void expandPlaylist() {
    
    // A new playlist with the fixed name, the current modes and this class as owner goes into the
    // manager's static slot, then the EXPAND intent names the four resource arrays and the JSON
    // file and asks for a save afterwards. The result comes back to PlaylistManagerReceiver, which
    // reads the slot again.
    Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio75248_PlaylistManager.class);
    
    Playlist newPlaylist = new PlaylistBuilder(this).setName("Audio75248/playlist_506183_532887_75248")
                                                 .setExpandMode(ExpandMode.AUTOMATIC)
                                                 .setPlaylistMode(getShuffleMode())
                                                 .setRepeatMode(getRepeatMode())
                                                 .setOwner(getClass().getName())
                                                 .build();
    
    // If the builder returns null the user is told and the list is rebound to the existing
    // playlist; no spinner starts.
    if(null != newPlaylist) {
        Audio75248_PlaylistManager.setCurrentPlaylist(newPlaylist);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILES_RES_ID", R.array.Audio75248_track_files);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio75248_track_titles);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio75248_track_descriptions);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio75248_track_types);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", "Audio75248_playlist.json");
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        
        startService(intent);
        // The spinner shows now or, without a refresh item yet, once onCreateOptionsMenu runs.
        showExpandProgress();
    }
    else {
        Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
        toast.show();
        updateListAdapter(getListView());
    }
}

final void setTrackTitle(String s) {
    // statusText is updated even when the title view cannot be found, so the text still survives
    // recreation through the instance bundle.
    statusText = s;
    if(null == trackTitleView) {
        trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if(null != trackTitleView) {
        trackTitleView.setText(s);
    }
}

 
 
 
 
/**
 * The stored preference wins: a missing key reads as OFF, so whenever the preferences object
 * exists the result is the stored or default mode and the playlist and service fallbacks are not
 * consulted. A stored string that is not a RepeatMode name makes valueOf throw.
 */
final RepeatMode getRepeatMode() {
    
    RepeatMode repeatMode = null;
    
    SharedPreferences prefs = getSharedPreferences("renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
    
    if(null != prefs) {
        String mode = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
        repeatMode = RepeatMode.valueOf(mode);
    }

    // Reached only when no preferences object was returned.
    if(null == repeatMode) {
        if(null != playlist) {
            repeatMode = playlist.getRepeatMode();
        }
        else if(null != audioService) {
            repeatMode = audioService.getRepeatMode();
        }
        else {
            repeatMode = RepeatMode.OFF; // default
        }
    }

    return repeatMode;
}

/**
 * Same order as getRepeatMode: stored mode, SEQUENTIAL when nothing is stored, and the playlist or
 * service only without preferences.
 */
final PlaylistMode getShuffleMode() {
    PlaylistMode shuffleMode = null;

    SharedPreferences prefs = getSharedPreferences("renmevia.developper_studio.renmevia_sabah_massa.AudioActivity", MODE_PRIVATE);
    
    if(null != prefs) {
        String mode = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
        shuffleMode = PlaylistMode.valueOf(mode);
    }

    if(null == shuffleMode) {
        if(null != playlist) {
            shuffleMode = playlist.getPlaylistMode();
        }
        else if(null != audioService) {
            shuffleMode = audioService.getShuffleMode();
        }
        else {
            shuffleMode = PlaylistMode.SEQUENTIAL; // default
        }
    }

    return shuffleMode;
}

/**
 * Stores the first visible row and its top offset so updateListAdapter can restore the scroll with
 * setSelectionFromTop. Example: row 7 on top, pushed 12 pixels above the list edge, saves
 * listIndex 7 and listTop -12; with no visible child the offset saved is 0.
 */
private void saveListPosition() {
    int pos = getListView().getFirstVisiblePosition();
    int top;
    View child = getListView().getChildAt(0);

    if(child == null) {
        top = 0;
    }
    else {
        top = child.getTop();
    }

    SharedPreferences prefs = getPreferences(MODE_PRIVATE);

    if(null != prefs) {
        SharedPreferences.Editor editor = prefs.edit();

        if(null != editor) {
            editor.putInt("listIndex", pos);
            editor.putInt("listTop", top);

            // Playback state and current index are stored alongside, only when a playlist exists.
            if(null != playlist) {
                editor.putString("playerState", playlist.getPlaybackState().name());
                editor.putInt("currentTrack", playlist.getCurrentIndex());
            }

            editor.commit();
        }
    }
}

/**
 * True when both exist and the service holds this playlist, whether it is playing, paused or
 * stopped; callers use it to decide if service commands apply to this screen.
 */
final boolean isPlayingPlaylist() {
    return null != audioService && null != playlist && playlist.isSamePlaylist(audioService.getPlaylist());
}

void stopTimeBlinking() {
    // Does nothing until currentTimeView has been looked up; otherwise stops the indicator and
    // leaves the time visible.
    if(null != progressIndicator && null != currentTimeView) {
        progressIndicator.stop();
        currentTimeView.setVisibility(View.VISIBLE);
    }
}

private boolean hasTelephony() {
    // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return null == tm || TelephonyManager.PHONE_TYPE_NONE != tm.getPhoneType();
}

private void showExpandProgress() {
    // Without the refresh item the request is parked in startProgressWhenReady;
    // onCreateOptionsMenu shows the spinner once the item exists.
    if(null != refreshMenuItem) {
        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        startProgressWhenReady = false;
    }
    else {
        startProgressWhenReady = true;
    }
}

void resetSeekBar() {
    // Resets bar and time text to zero, looking the bar up if onStop cleared it.
    if(null == seekBar) {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if(null != seekBar) {
        seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
}

final void hideExpandProgress() {
    // The pending flag is cleared too, so a later menu build will not show a stale spinner.
    if(null != refreshMenuItem) {
        refreshMenuItem.setActionView(null);
    }
    startProgressWhenReady = false;
}

/**
 * Posted by updateSeekBar one second ahead while the service plays; the class receives this
 * activity.
 */
Runnable seekUpdater = new Audio75248$SeekUpdater(this);

/**
 * Switches for the context-menu and share entries; all start enabled, and onCreateContextMenu and
 * onCreateOptionsMenu offer only entries whose switch is on.
 */
private boolean ringtoneMenuEnabled = true;
private boolean notificationMenuEnabled = true;
private boolean alarmMenuEnabled = true;
private boolean shareMenuEnabled = true;
private boolean shareActionEnabled = true;

final void updateSeekBar() {
    // Unlike the other lazy lookups, the bar is looked up on every call.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if(null != seekBar) {
        // The bar is enabled only while the service holds this playlist; otherwise it is disabled
        // and its values left as they are.
        if(null != audioService && isPlayingPlaylist()) {
            seekBar.setEnabled(true);
            if(audioService.hasTrack()) {
                // The bar's range is the service's duration, so progress values are positions on
                // the same scale.
                seekBar.setMax(audioService.getDuration());
                // A null title view, cleared by playTrackAt or onStop, is the signal to reload the
                // title from the service.
                if(null == trackTitleView) {
                    
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPos = audioService.getPosition();
                // -1 means the service has no position yet, so bar and time show zero; a duration
                // of -1 likewise shows 0:00 as total.
                if(-1 != currentPos) {
                    seekBar.setProgress(currentPos);
                    
                    
                     setCurrentTimeText(TimeFormatter.format(currentPos));

                }
                else {
                    seekBar.setProgress(0);
                   
                    setCurrentTimeText("0:00");
                }
                int dur = audioService.getDuration();
                if(-1 != dur) {
                    setTotalTimeText(TimeFormatter.format(dur));
                     
                }
                else {
                    setTotalTimeText("0:00");
                }
                
               
                
                // Only a playing service schedules the next refresh, one second later, through
                // seekUpdater; a paused or stopped one leaves the bar still.
                if(audioService.isPlaying()) {
                    seekBar.postDelayed(seekUpdater, 1000);
                }
            }
            else {
                seekBar.setProgress(0);
            }
            
            // A new listener is attached on each call, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
            
            // Passing isPlaying means a paused service on this playlist shows the play button.
            updatePlayPauseButtons(audioService.isPlaying());
        }
        else {
            seekBar.setEnabled(false);
        }
    }
}

final void savePlaylist() {
    // The manager's static slot receives the playlist before the SAVE intent starts; the
    // PLAYLIST_SAVED reply changes nothing in the receiver.
    Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.action.SAVE", null, this, Audio75248_PlaylistManager.class);
    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", "Audio75248_playlist.json");
    
    Audio75248_PlaylistManager.setCurrentPlaylist(playlist);
    
    startService(intent);
}

/**
 * Starts the same indicator a Paused broadcast starts; stopTimeBlinking undoes it.
 */
void startTimeBlinking() {
    if(null != progressIndicator) {
        progressIndicator.start();
    }
}

/**
 * Both icons follow the stored preferences, not the playlist objects.
 */
void updateModeIndicators() {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
}

/**
 * When true, the next updateListAdapter with both playlist and service available may start the
 * first track; onCreate resets it to false.
 */
boolean scrollToCurrentPending;
private View trackInfoView;
/**
 * Scroll state of the list view, set by onRestoreInstanceState or onSaveInstanceState and applied
 * once in onResume.
 */
private Parcelable listState;

    @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
}

/**
 * The lifecycle helper runs before the default handling, which may finish the activity.
 */
@Override
public void onBackPressed() {
    
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
}

/**
 * Handles the player buttons. Play, pause and stop become service intents; previous and next go to
 * the service when it holds this playlist, otherwise only move the local cursor and redraw the
 * list. The shuffle box toggles, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to
 * OFF, each with a toast.
 */
@Override
public void onClick(View v) {
    if (null != v) {
        int id = v.getId();
        if (id == R.id.play) {
            if (null != audioService) {
                // Play hands this playlist to the service first, replacing whatever it held, then
                // starts at the local current index, or 0 without a playlist.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = (null != playlist) ? playlist.getCurrentIndex() : 0;
                intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE", 0);
                startService(intent);
                }
            } else if (id == R.id.pause) {
            if (null != audioService) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
            } else if (id == R.id.stop) {
            if (null != audioService) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            } else if (id == R.id.prev) {

            // isPlayingPlaylist guarantees audioService is non-null here.
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (null != playlist) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (null != playlist) {
                playlist.next(NextReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            } else if (id == R.id.indicator_shuffle_box) {
            // The stored mode decides the toggle: SEQUENTIAL turns shuffle on, any other mode
            // turns it off.
            if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            } else if (id == R.id.indicator_repeat_box) {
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

/**
 * Context-menu items carry the action in their group id and the list row in their item id, as set
 * in onCreateContextMenu. Groups 1 to 3 set sounds, 4 shares, 6 opens track info, 11 and 12
 * download with or without autoplay, 13 cancels a download, 14 and 15 play, 16 and 17 pause or
 * stop the current track, 18 restarts it and resets its cached size, 19 deletes the cached file.
 */
@Override
public boolean onContextItemSelected(android.view.MenuItem item) {

    int id = item.getItemId();
    boolean processed;

    // An item id of -1 carries no row and goes to the default handling.
    if (id != -1) {
        int groupId = item.getGroupId();
        // listOffset converts a row to a playlist index; with the offset at 0, row 4 is track 4.
        int pos = listOffset + id;
        Intent intent;

        switch (groupId) {
            case 1:

                if (ringtoneMenuEnabled) {
                    setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:

                if (notificationMenuEnabled) {
                    setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmMenuEnabled) {
                    setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:

                if (shareMenuEnabled) {
                    intent = null;

                    if (null != playlist) {
                        AudioItem track = playlist.getItem(pos);

                        if (null != track) {
                            String trackLabel = formatTrackLabel(track);
                            // A track with neither title nor URI falls back to the app title.
                            if (0 == trackLabel.length()) {
                                trackLabel = getString(R.string.listening_to, ActionBarHelper.getAppTitle(Audio75248.this, themeIndex));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (null != intent) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (null != playlist) {
                    AudioItem track = playlist.getItem(pos);
                    if (null != track) {
                        // The track is parked in pendingTrackItem; onPrepareDialog for dialog 3
                        // reads it and starts the lookup.
                        pendingTrackItem = track;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (null != playlist) {
                    AudioItem track = playlist.getItem(pos);
                    if (null != track) {
                        // Only cacheable, non-live tracks are downloaded. With a cache service
                        // reference the call is direct; otherwise a DOWNLOAD intent starts the
                        // service with the URI and the autoplay choice.
                        if (track.isCacheable()) {
                            if (!track.getTrackType().isLiveStream()) {
                                if (null != audioCacheService) {
                                    audioCacheService.downloadFile(track.getUri(), false, true);
                                } else {
                                    intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", track.getUri());
                                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;
            case 12:
                if (null != playlist) {
                    AudioItem track = playlist.getItem(pos);
                    if (null != track) {
                        if (track.isCacheable()) {
                            if (!track.getTrackType().isLiveStream()) {
                                if (null != audioCacheService) {
                                    audioCacheService.downloadFile(track.getUri(), false, false);
                                } else {
                                    intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", track.getUri());
                                    intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;
            case 13:
                if (null != playlist) {
                    if (null != audioCacheService) {
                        AudioItem track = playlist.getItem(pos);
                        if (null != track) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                }
                break;
            case 14:
                playTrackAt(pos);
                break;
            case 15:
                playTrackAt(pos);
                break;
            case 16:

                if (null != audioService && null != playlist) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Pause, stop and restart act only when the service holds this playlist and
                    // the row is its current track.
                    boolean isCurrenttrack = isCurrentPlaylist && playlist.isCurrentIndex(pos);
                    if (isCurrenttrack) {
                           
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }

                }
                break;
            case 17:

                if (null != audioService && null != playlist) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrenttrack = isCurrentPlaylist && playlist.isCurrentIndex(pos);
                    if (isCurrenttrack) {
                       
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }

                }
                break;
            case 18:

                if (null != audioService && null != playlist) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrenttrack = isCurrentPlaylist && playlist.isCurrentIndex(pos);
                    boolean needsUpdate = false;

                    if (isCurrenttrack) {

                        audioService.refresh();
                        audioService.setAutoResume(false);
                         
                        // The current track is rewound to zero and its cache size entry reset;
                        // another track only gets the size reset, which still needs the cache
                        // service.
                        audioService.seekTo(0);

                        if (null != audioCacheService) {
                            String mediaUri = playlist.getUriAt(pos);
                            audioCacheService.setSize(mediaUri, 0);
                        }

                        needsUpdate = true;
                    } else if (null != audioCacheService) {
                        String mediaUri = playlist.getUriAt(pos);
                        audioCacheService.setSize(mediaUri, 0);
                        needsUpdate = true;
                    }

                    // Rows are redrawn only when something changed.
                    if (needsUpdate) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (null != playlist) {
                    AudioItem track = playlist.getItem(pos);
                    if (null != track) {
                        if (null != audioCacheService) {
                            
                            audioCacheService.deleteItem(track.getUri());
                        } else {
                            intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", track.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            // Unknown groups return straight away with the default result.
            default:
                return super.onContextItemSelected(item);
        }
        processed = true;
    } else {
        processed = super.onContextItemSelected(item);
    }
    return processed;
}

	/**
	 * Builds the screen: inflates the player controls into their stub, wires the buttons, applies
	 * the theme and background, restores dialog and status state from the bundle, and then decides
	 * how to obtain the playlist. The restored track info flags must be read first because they
	 * choose the cache timeout used for loading.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Initialize music controls view stub
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(null != stub) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id the inflated layout declares instead of replacing it with the
            // stub's.
            stub.setInflatedId(View.NO_ID);
            // If inflation gives nothing the stub is hidden; otherwise only the title text colour
            // is changed.
            View infl = stub.inflate();
            if(null == infl) {
                stub.setVisibility(View.GONE);
            }
            else {                
                TextView tv = (TextView) infl.findViewById(R.id.track_title);
                if(null != tv) {
                    String tint = "#bebebe";
                    try {
                        int color = android.graphics.Color.parseColor(tint);
                        tv.setTextColor(color);
                    }
                    catch(IllegalArgumentException e) {
                       
                    }
                }
            }
        }

        // Play and pause are cached in fields for updatePlayPauseButtons; the other buttons are
        // only wired. Every button found gets this activity as its click listener.
        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }

        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (null != prev) {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (null != next) {
            next.setOnClickListener(this);
        }

        View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (null != shuffle) {
            shuffle.setOnClickListener(this);
        }
        View repeat = findViewById(R.id.indicator_repeat_box);
        if (null != repeat) {
            repeat.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();

        if (null != ab) {
            boolean isRoot = false;
            boolean couldBeUp = sHomeAsUpResolver.shouldUseHomeAsUp(this, "classic");
            ActionBarHelper.setupHomeButton(ab, isRoot, couldBeUp);
            ActionBarHelper.applyTheme(this,ab, themeIndex);
        }

        ListView listView = getListView();

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (null != backgroundImage) {
            Resources res = getResources();
            int backgroundDrawableId = R.drawable.audio75248_background_image;
            ImageHelper.loadImage(backgroundImage, res, backgroundDrawableId);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (null != frosting) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoPending = false;

        // Keys read here must match those written in onSaveInstanceState.
        if (null != savedInstanceState) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

             
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending item means a lookup was running at save time; otherwise info is pending
            // only if the dialog was showing.
            if (null != pendingTrackItem) {
                trackInfoPending = true;
            } else {
                trackInfoPending = showingTrackInfo;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Only a saved title overwrites the view; a null one leaves the layout's text.
            if (null != statusText) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
                    }

        scrollToCurrentPending = false;

        // When the manager is idle this screen obtains the playlist itself; while it is loading or
        // expanding, the result arrives through the receiver registered in onStart.
        if (!Audio75248_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio75248_track_types, R.array.Audio75248_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // a cached playlist of any age is fine while track info is being shown
                long cacheTimeout = !showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0;
                // The chosen timeout goes to the manager as MAX_AGE_MILLISECS.
                loadPlaylist(cacheTimeout);
            } else {
                // Non-expandable playlists are built directly from the four resource arrays with
                // the stored modes and bound to the list at once, with no manager round trip.
                playlist = new PlaylistBuilder(this).setName("Audio75248/playlist_506183_532887_75248")
                        .setTracks(this, 
                           R.array.Audio75248_track_files,
                          R.array.Audio75248_track_titles,
                           R.array.Audio75248_track_descriptions,
                          R.array.Audio75248_track_types
                     ).setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(this.getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();

                updateListAdapter(listView);
            }
        } else {
            // After recreation the bundle already supplied these flags; a fresh start recomputes
            // them.
            if (null == savedInstanceState) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio75248_track_types, R.array.Audio75248_track_files);
                        needRefreshAction = playlistExpandable;
                    }
            // A running expansion gets its spinner back.
            if (Audio75248_PlaylistManager.isExpanding(this)) {
                showExpandProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityTheme.apply(this);

        // Rotation is recorded once per creation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (null != display) {
            displayRotation = display.getRotation();
        }
    }

/**
 * Each item stores the row position as its item id and the action as its group id, which
 * onContextItemSelected reads back. Menus appear only for rows that map to a valid playlist index;
 * the track info entry needs a non-null track, and the ringtone entry also needs telephony.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int pos = listOffset + info.position;
    boolean doInflate = false;

    if (null != playlist) {
        doInflate = playlist.isValidIndex(pos);
    }

    if (doInflate) {
        AudioItem track = playlist.getItem(pos);
        if (null != track) {
            menu.setHeaderTitle(track.getTitle());

            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } 
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneMenuEnabled) {
            if (hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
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
 * Dialog 0 is the about box, 2 the track info view, 3 the progress spinner while info loads. The
 * inflated info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can fill
 * and read it.
 */
@Override
protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
        case 0:
            dialog = AboutDialogBuilder.createAboutDialog(this);
            break;
        case 2:
            LayoutInflater factory = LayoutInflater.from(this);

            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio75248$DialogOkListener(this)).setOnCancelListener(new Audio75248$DialogCancelListener(this))
                    .create();
            break;
        case 3:

            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);

            progressDialog.setOnCancelListener(new Audio75248$ProgressCancelListener(this));

            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
    }

    return dialog;
}

/**
 * The share provider gets an intent built from the track at the time the menu is created. The
 * refresh item is kept only when needRefreshAction is set, and a spinner requested before the menu
 * existed is shown now.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareActionEnabled) {
        MenuItem shareItem = menu.findItem(R.id.share);

        if (null != shareItem) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (null != shareActionProvider) {
                shareActionProvider.setShareHistoryFileName("share_history.xml");

                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        }
    } else {
        menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);

    if (needRefreshAction) {
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (startProgressWhenReady) {
            showExpandProgress();
        }
    } else {
        refreshMenuItem = null;
        menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
}

/**
 * The lifecycle helper runs before super; afterwards any running info lookup is cancelled, the
 * service reference dropped and the background image's drawables released.
 */
@Override
protected void onDestroy() {

    ActivityLifecycleHelper.onDestroy(this);

    super.onDestroy();
    if (null != trackInfoLoadTask) {
        trackInfoLoadTask.cancel(true);
        trackInfoLoadTask = null;
    }
    pendingTrackItem = null;
    this.audioService = null;
    if (null != backgroundImage) {
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundDrawable(null);
        backgroundImage = null;
    }
}

/**
 * Added to a row position to get the playlist index, and subtracted again when selecting a row.
 */
private int listOffset;

@Override
protected void onListItemClick(ListView listView, View view, int pos, long id) {

    // Negative playlist indexes are ignored; the default handling still runs.
    int trackPos = listOffset + pos;

    if (trackPos >= 0) {
        playTrackAt(trackPos);
    }
    super.onListItemClick(listView, view, pos, id);
}

 

/**
 * Menu actions. Shuffle items act and then leave processed false, so ActionBarHelper and the
 * default handler still see them; repeat items act only with a playlist. Go-to-current scrolls to
 * the service's current item when the service holds this playlist, otherwise shows a toast.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean processed = true;

    switch (item.getItemId()) {
        case R.id.stop:
            if (null != audioService) {

                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
            break;
       
        case R.id.refresh:
            // The scroll position is saved first so updateListAdapter can restore it after the
            // expansion reloads the list.
            saveListPosition();

            expandPlaylist();
 
            break;
        case R.id.share:

            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            processed = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            processed = false;
            break;
        case R.id.repeat_mode_off:
            if (null != playlist) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                processed = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (null != playlist) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                processed = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (null != playlist) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                processed = false;
            }
            break;
        case R.id.goto_current_track:
            if (null != playlist) {
                // -1 when the service is on another playlist or indexOf does not find the item;
                // the break skips the toast only on success.
                int pos = isPlayingPlaylist() ? playlist.indexOf(audioService.getCurrentItem()) : -1;
                if (-1 != pos) {
                    getListView().setSelection(pos - listOffset);
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            break;
        default:
            processed = false;
    }

    if (!processed) {
        processed = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
    return processed;
}

/**
 * Scroll position and playback index are saved on every pause; retainingInstance is cleared here
 * and set by onRetainNonConfigurationInstance.
 */
@Override
protected void onPause() {

    ActivityLifecycleHelper.onPause(this);

    super.onPause();

    saveListPosition();

    retainingInstance = false;
}

/**
 * Dialog 2 copies the trackInfo fields into its view, showing heading, divider and text only for
 * non-empty values and a placeholder when the title is empty. Dialog 3 starts the lookup for
 * pendingTrackItem: metadata for live streams, the asset file or the URL for other tracks.
 */
@Override
protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
        // The info view is filled only while showingTrackInfo is set.
        if (showingTrackInfo) {
            if (null != trackInfoView) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (null != titleText) {
                    if (null != trackInfoTitle && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
                    if (null != artistHeading) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != artistLine) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (null != artistText) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != artistHeading) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (null != artistLine) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (null != artistText) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
                    if (null != albumHeading) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != albumLine) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (null != albumText) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != albumHeading) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (null != albumLine) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (null != albumText) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (null != trackInfoYear && trackInfoYear.length() > 0) {
                    if (null != yearHeading) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != yearLine) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (null != yearText) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != yearHeading) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (null != yearLine) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (null != yearText) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
                    if (null != shoutcastHeading) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastLine) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastText) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != shoutcastHeading) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (null != shoutcastLine) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (null != shoutcastText) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
                    if (null != descriptionHeading) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionLine) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionText) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (null != scrollview) {
                            // The scroll request is posted so it runs after the description text
                            // has been laid out.
                            scrollview.post(new ScrollToBottomRunnable(this, scrollview));
                        }
                    }
                } else {
                    if (null != descriptionHeading) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (null != descriptionLine) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (null != descriptionText) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
    } else if (id == 3) {
        AudioItem track = pendingTrackItem;
        if (null != track) {
            // A live stream whose URL equals lastBadHtml is not queried again; it gets an empty
            // result, which shows the item title and hides the server section.
            if (track.getTrackType().isLiveStream()) {
                if (hasChangedBadHtml(track.getUri())) {
                    pendingTrackItem = track;
                    RemoteInfoCallback callback = new RemoteInfoCallback(this,track);
                    MetadataLoadTask task = new MetadataLoadTask(callback);
                    trackInfoLoadTask = task;

                    ((MetadataLoadTask) trackInfoLoadTask).execute(track.getUri());
                } else {
                   LoadResult result = LoadResult.empty();
                    updateTrackInfo(track, result);
                }
            } else {
                pendingTrackItem = track;
                InfoCallback callback = new InfoCallback(this, track);

                // Asset paths are resolved against the playlist's folder when it is non-empty:
                // folder "audio" and URI "a.mp3" open "audio/a.mp3".
                if (track.isAsset()) {
                    AssetInfoTask loader = new AssetInfoTask(callback);
                    trackInfoLoadTask = loader;
                    String fileName;
                    try {
                        fileName = track.getUri();
                        String baseDir = (playlist != null) ? playlist.getFolder() : null;
                        if (null != baseDir && !"".equals(baseDir)) {
                            fileName = baseDir + "/" + fileName;
                        }

                        AssetFileDescriptor afd = getAssets().openFd(fileName);
                        ((AssetInfoTask) trackInfoLoadTask).execute(afd);

                    } catch (IOException e) {
                        // A missing asset clears the lookup state and posts an error message to
                        // the UI thread instead of starting the task.
                        e.printStackTrace();

                        trackInfoLoadTask = null;
                        pendingTrackItem = null;

                        if (null != uiHandler) {
                            Runnable runnable = new TrackInfoErrorRunnable(this, track);
                            uiHandler.post(runnable);
                        }
                    }
                } else {
                    UrlLoadTask task = new UrlLoadTask(callback);
                    trackInfoLoadTask = task;

                    ((UrlLoadTask) trackInfoLoadTask).execute(track.getUri());
                }

            }
        } else if (null != uiHandler) {
            // Without a pending item an unable-to-get-info toast is posted instead.
            uiHandler.post(new UnableToGetInfoToast(this));
        }
    }
}

    /**
     * Checks the submenu entry that matches each stored mode; an unknown repeat mode checks OFF.
     */
    @Override
public boolean onPrepareOptionsMenu(Menu menu) {

    MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
    if (null != shuffleMode) {
        SubMenu shuffleSubMenu = shuffleMode.getSubMenu();
        if (null != shuffleSubMenu) {
            int itemId;
            PlaylistMode mode = getShuffleMode();
            if (mode == PlaylistMode.SEQUENTIAL) {
                itemId = R.id.shuffle_mode_off;
            } else {
                itemId = R.id.shuffle_mode_on;
            }
            MenuItem item = shuffleSubMenu.findItem(itemId);
            if (null != item) {
                item.setChecked(true);
            }
        }
    }

    MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
    if (null != repeatMode) {
        SubMenu repeatSubMenu = repeatMode.getSubMenu();
        if (null != repeatSubMenu) {
            int itemId;
            RepeatMode mode = getRepeatMode();
            switch (mode) {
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
            }
            MenuItem item = repeatSubMenu.findItem(itemId);
            if (null != item) {
                item.setChecked(true);
            }
        }
    }

    return super.onPrepareOptionsMenu(menu);
}

@Override
protected void onRestart() {
    super.onRestart();

    // Only expandable playlists are refreshed on return. The manager's saved status decides: after
    // an expansion the list is expanded again, after a save it is reloaded; other statuses leave
    // the list as is.
    if (playlistExpandable) {
        ActivityLifecycleHelper.onRestart();
        PlaylistStatus status = Audio75248_PlaylistManager.readStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        } else if (status == PlaylistStatus.SAVED) {
            // A saved file up to one day old is accepted.
            long cacheTimeout = DateUtils.DAY_IN_MILLIS;
            loadPlaylist(cacheTimeout);
        }
    }
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Held until onResume applies it to the list view.
    listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
}

@Override
protected void onResume() {
    super.onResume();

    // Restore previous state (including selected item index and scroll position)
    if (null != listState) {
        getListView().onRestoreInstanceState(listState);
        listState = null;
    }

    ActivityLifecycleHelper.onResume(this);
}

private boolean retainingInstance;

@Override
public Object onRetainNonConfigurationInstance() {

    // Set here and cleared in onPause; the retained object itself is the default one.
    retainingInstance = true;

    Object retained = super.onRetainNonConfigurationInstance();

    return retained;
}

/**
 * Bundle key shared by onSaveInstanceState and onRestoreInstanceState.
 */
private static final String LIST_STATE_KEY = "listState";

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The list's scroll state is saved and also kept in the field, so onResume reapplies it if
    // this instance resumes without recreation.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable(LIST_STATE_KEY, listState);

    if (null != pendingTrackItem) {
        outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }

    outState.putString("LastBad7Html", lastBadHtml);

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // The info scroll offset is read only while the dialog is showing; otherwise no offset is
    // written.
    if (showingTrackInfo && null != trackInfoView) {
        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        if (null != scrollView) {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    // The current title goes out so onCreate can put it back before the service reports again.
    outState.putString("StatusText", statusText);

}

/**
 * Binds the audio service unless a bind is already connected or pending, registers the three
 * receivers if they are not registered, and refreshes the seek bar. Each receiver's filter lists
 * the actions its onReceive tests.
 */
@Override
protected void onStart() {
    super.onStart();
  
    ActivityLifecycleHelper.onStart(this);

    ActionBarHelper.refreshTheme(getSupportActionBar(), themeIndex);

    playerType = PodcastPreferences.getPlayerType(this);

    if (!serviceConnected && !serviceBindRequested) {
        serviceBindRequested = true;
         
        // The bind intent carries the START action and player type 0, the same type the play
        // button sends.
        Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.audio.action.START", null, this, AudioService.class);
        intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE", 0);
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }

    if (null == audioServiceReceiver) {
        IntentFilter intentFilter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED");
        intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED");
        intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED");
        intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        audioServiceReceiver = new Audio75248$AudioServiceReceiver(this);

        if (null != audioServiceReceiver) {
            registerReceiver(audioServiceReceiver, intentFilter);
                    }
    }

    if (null == setRingtoneReceiver) {
        IntentFilter intentFilter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET");
        intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        setRingtoneReceiver = new Audio75248$SetRingtoneReceiver(this);

        if (null != setRingtoneReceiver) {
            registerReceiver(setRingtoneReceiver, intentFilter);
        }
    }

    if (null == playlistManagerReceiver) {
        IntentFilter intentFilter = new IntentFilter("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intentFilter.addAction("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.broadcast.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        playlistManagerReceiver = new Audio75248$PlaylistManagerReceiver(this);

        if (null != playlistManagerReceiver) {
            registerReceiver(playlistManagerReceiver, intentFilter);
                    }
    }

    // Without a connected service on this playlist the bar is disabled.
    updateSeekBar();
}

/**
 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the info
 * task, unbinds the service, unregisters all three receivers and forgets the cached views, so
 * onStart can redo each step.
 */
@Override
protected void onStop() {
    super.onStop();

     
    if (playlistExpandable && !Audio75248_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
    }

    if (null != trackInfoTask) {
        trackInfoTask.cancel(true);
        trackInfoTask = null;
    }

    // A bind still waiting for its connection is let go as well.
    if (serviceConnected || serviceBindRequested) {
        unbindService(audioConnection);
        serviceConnected = false;
        serviceBindRequested = false;
           }

    if (null != audioServiceReceiver) {
        unregisterReceiver(audioServiceReceiver);
        audioServiceReceiver = null;
       }

    if (null != setRingtoneReceiver) {
        unregisterReceiver(setRingtoneReceiver);
        setRingtoneReceiver = null;
    }

    if (null != playlistManagerReceiver) {
        unregisterReceiver(playlistManagerReceiver);
        playlistManagerReceiver = null;
    }

    // Cleared so the next lookups fetch fresh views; a null title view also makes updateSeekBar
    // reload the title.
    trackTitleView = null;
    seekBar = null;

    // Also drops any parked spinner request.
    hideExpandProgress();

    ActivityLifecycleHelper.onStop(this);
}

	/**
	 * Asks the manager to load the saved JSON playlist within maxAgeMillis; the reply arrives as
	 * PLAYLIST_LOADED or, on failure, PLAYLIST_NOT_LOADED, which starts an expansion. Callers pass
	 * one day or 0.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.action.LOAD", null, this, Audio75248_PlaylistManager.class);
		intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.FILENAME", "Audio75248_playlist.json");
		intent.putExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
}
