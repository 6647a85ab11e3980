/*
 * Removes dialog 3 and shows a long toast from R.string.unable_to_get_track_info. It takes any
 * Activity, since it needs only removeDialog and a Context.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;
import android.widget.Toast;

// Runnable to show "Unable to get track info" toast
	final class UnableToGetInfoToast implements Runnable
	{
		final Activity activity;

		UnableToGetInfoToast(final Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void run()
		{
			this.activity.removeDialog(3);
			Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
