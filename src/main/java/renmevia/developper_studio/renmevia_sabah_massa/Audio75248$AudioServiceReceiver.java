/*
 * Turns the audio service's playback broadcasts into updates of the activity's player controls:
 * title text, play/pause buttons, seek bar, current-time text, the progress indicator and the list
 * rows. The receiver is built with the activity and registered in its onStart, then works directly
 * on that activity's package-visible fields and setters. Every broadcast is dropped unless the
 * activity's playlist is the one the service holds, so a service busy with another playlist never
 * moves these controls. STATE_CHANGED switches on the named playback state, POSITION_CHANGED moves
 * the bar, and NOW_PLAYING_TEXT_CHANGED and ERROR replace the title.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio75248$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch updates; set once in the constructor.
     */
    final Audio75248 activity;

    public Audio75248$AudioServiceReceiver(Audio75248 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        // isPlayingPlaylist needs both the service and the local playlist, so nothing here runs
        // before the service connection has filled in audioService.
        if(activity.isPlayingPlaylist()) {
            
            if("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED".equals(action)) {
               String stateStr = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.STATE");
               int playerType = intent.getIntExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.PLAYER_TYPE", 0);
                // The extra must hold the exact name of a PlaybackState constant; Enum.valueOf
                // throws for null or any other text, and a state without a case here only reaches
                // the adapter refresh below.
                switch(PlaybackState.valueOf(stateStr)) {
                    
                    case Preparing:
                        // A new track is being prepared: take its title from the service, show
                        // pause, stop the paused-state indicator and rewind the bar and time to
                        // zero.
                        if(null != activity.audioService) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Passing true shows the pause button here because isPlayingPlaylist
                        // already held above; see updatePlayPauseButtons.
                        activity.updatePlayPauseButtons(true);
                        
                        activity.stopTimeBlinking();
                        
                        if(null != activity.seekBar) {
                            activity.seekBar.setProgress(0);
                        }
                        
                        
                         activity.setCurrentTimeText("0:00");
                        
                        break;
                    case Playing:
                        // updateSeekBar rereads duration and position from the service and, while
                        // it is playing, schedules the activity's seekUpdater one second later.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        
                        activity.stopTimeBlinking();
                        
                      
                        break;
                    case Paused:
                        // Paused shows the play button and starts the same indicator that
                        // startTimeBlinking starts; the Preparing, Playing and Stopped cases stop
                        // it again.
                        activity.updatePlayPauseButtons(false);
                        
                        if(null != activity.progressIndicator) {
                            activity.progressIndicator.start();
                        }
                        break;
                    case Stopped:
                        
                        // The field stays null until updateSeekBar or resetSeekBar has looked the
                        // view up, and onStop clears it, so it is fetched here before being reset.
                        if(null == activity.seekBar) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        
                        if(null != activity.seekBar) {
                            activity.seekBar.setProgress(0);
                        }

                        
                         activity.setCurrentTimeText("0:00");
                        
                        activity.updatePlayPauseButtons(false);
                       
                        activity.stopTimeBlinking();

                        
                        // The title is blanked after a stop, except when it already shows the
                        // no-track text, which stays as the visible placeholder.
                        if(null != activity.statusText && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                }

                // Runs after every STATE_CHANGED, whatever the state, so list rows redraw with the
                // new playback state; the adapter must be a BaseAdapter for this cast.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if(null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED".equals(action)) {

                // Position updates are ignored until the seek bar has been looked up; bar and time
                // text are both driven by the same value from the extra.
                if(null != activity.seekBar) {
                    int seekPos = intent.getIntExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);

               
                     activity.setCurrentTimeText(TimeFormatter.format(seekPos));
                }

            }
            else if("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String trackTitle = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.NOW_PLAYING_TEXT");

 
                    // A missing or empty text becomes the no-track string. Otherwise, when the
                    // service is stopped, the text is blanked unless the title already shows the
                    // no-track string, matching the Stopped case above.
                    if(null == trackTitle || trackTitle.length() == 0) {
                        trackTitle = activity.getString(R.string.no_track);
                    }
                    else if(null != activity.audioService && activity.audioService.getState() == PlaybackState.Stopped) {

                        if(null != activity.statusText && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                            trackTitle = "";
                        }
                    }

                    activity.setTrackTitle(trackTitle);


            }
            else if("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ERROR_MESSAGE");
                // A broadcast without a message keeps the current title.
                if(null != errorMessage) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
