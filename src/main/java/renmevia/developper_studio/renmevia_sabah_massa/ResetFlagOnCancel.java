/*
 * Clears showingTrackInfo when its dialog is cancelled, so the activity no longer treats that
 * dialog as showing.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener
	{
		final Audio75250 activity;

		ResetFlagOnCancel(final Audio75250 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			this.activity.showingTrackInfo = false;
		}
	}
