/*
 * Clears showingTrackInfo on any button click, because the which argument is ignored, so every
 * button dismisses the state alike.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener
	{
		final Audio75250 activity;

		ResetFlagOnClick(final Audio75250 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			this.activity.showingTrackInfo = false;
		}
	}
