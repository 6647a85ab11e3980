/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, by back press or
 * outside touch.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class LegacyResetOnCancel implements DialogInterface.OnCancelListener {

	final Audio75234 activity;

	LegacyResetOnCancel(Audio75234 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
