/*
 * Cancel listener that keeps its Audio75249 and writes false into its showingTrackInfo field; the
 * dialog argument is not read.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, such as by the back key.
 */
final class Audio75249$TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio75249 activity;

	Audio75249$TrackInfoCancelListener(Audio75249 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
