/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked; the button's
 * value is ignored.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class LegacyResetOnClick implements
		android.content.DialogInterface.OnClickListener {

	final Audio75234 activity;

	LegacyResetOnClick(Audio75234 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
