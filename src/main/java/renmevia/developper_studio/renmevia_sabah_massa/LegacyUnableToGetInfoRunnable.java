/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.Toast;

final class LegacyUnableToGetInfoRunnable implements Runnable {

	final Audio75234 activity;

	LegacyUnableToGetInfoRunnable(Audio75234 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
