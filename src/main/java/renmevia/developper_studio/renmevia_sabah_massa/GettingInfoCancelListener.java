/*
 * Stops an Audio75249 screen's pending info load when the user cancels a dialog. It cancels the
 * running infoTask, clears infoTask and pendingTrackInfoItem, and removes dialog 3, so a later
 * showDialog(3) builds that dialog afresh.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class GettingInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio75249 activity;

	GettingInfoCancelListener(Audio75249 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancel task if running
		if(activity.infoTask != null) {
			// Passing true lets a running task be interrupted; the cleanup below runs whenever
			// infoTask is non-null.
			activity.infoTask.cancel(true);

			activity.infoTask = null;
			activity.pendingTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
