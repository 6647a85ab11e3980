/*
 * Resets mShowingTrackInfo on a click from any dialog button, and never checks which button was
 * pressed.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class ResetFlagOnClickCopy implements DialogInterface.OnClickListener
	{
		final Audio75253 activity;

		ResetFlagOnClickCopy(final Audio75253 a)
		{
			this.activity = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			this.activity.mShowingTrackInfo = false;
		}
	}
