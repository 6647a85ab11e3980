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
			// Passing true lets a running task be interrupted; the cleanup below runs whenever
			// trackInfoLoader is non-null.
			activity.trackInfoLoader.cancel(true);

			Audio75243.access$5300(activity);
			Audio75243.access$5000(activity);
			activity.removeDialog(3);
		}
	}
}
