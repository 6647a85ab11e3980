/*
 * Cancel listener for Audio75256's progress dialog 3 that stops the running track-info load.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class Audio75256$ProgressCancelListener implements DialogInterface.OnCancelListener {

	final Audio75256 activity;

	Audio75256$ProgressCancelListener(Audio75256 activity) {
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

			// Nulling infoTask and pendingItem leaves no load pending; removeDialog(3) makes the
			// next showDialog(3) build a new dialog.
			activity.infoTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
