/*
 * Click listener that keeps its Audio75249 and writes false into its showingTrackInfo field, so
 * any button closing the info dialog resets it.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button; the which argument is ignored.
 */
final class Audio75249$TrackInfoOkListener implements
		android.content.DialogInterface.OnClickListener {

	final Audio75249 activity;

	Audio75249$TrackInfoOkListener(Audio75249 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
