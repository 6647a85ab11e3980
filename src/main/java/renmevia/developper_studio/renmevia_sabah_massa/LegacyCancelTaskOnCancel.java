/*
 * When the dialog is cancelled, this cancels the activity's load task with interruption allowed,
 * clears the task and the pending item, and removes dialog 3. It does nothing when no task is set.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class LegacyCancelTaskOnCancel implements DialogInterface.OnCancelListener {

	final Audio75234 activity;

	LegacyCancelTaskOnCancel(Audio75234 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancel task if running
		if(activity.loadTask != null) {
			activity.loadTask.cancel(true);

			activity.loadTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
