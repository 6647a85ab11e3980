/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, by back press or
 * outside touch.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class PlayerResetOnCancel implements DialogInterface.OnCancelListener {

	final Audio75243 activity;

	PlayerResetOnCancel(Audio75243 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
