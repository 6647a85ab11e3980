/*
 * When its dialog is cancelled, sets mShowingTrackInfo to false so the activity stops treating it
 * as shown.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class ResetFlagOnCancelCopy implements DialogInterface.OnCancelListener
	{
		final Audio75253 activity;

		ResetFlagOnCancelCopy(final Audio75253 a)
		{
			this.activity = a;
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			this.activity.mShowingTrackInfo = false;
		}
	}
