/*
 * When the dialog is cancelled, this cancels the activity's track-info loader with interruption
 * allowed, clears the loader and the track-info item, and removes dialog 3. It does nothing when
 * no loader is set.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class PlayerCancelTaskOnCancel implements DialogInterface.OnCancelListener {

	final Audio75243 activity;

	PlayerCancelTaskOnCancel(Audio75243 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancel task if running
		if(activity.trackInfoLoader != null) {
			activity.trackInfoLoader.cancel(true);

			activity.trackInfoLoader = null;
			activity.trackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
