/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. No activity
 * fields are changed.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

	final Audio75245 activity;
	
	UnableToGetInfoRunnable(Audio75245 audio75245) {
		activity = audio75245;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
