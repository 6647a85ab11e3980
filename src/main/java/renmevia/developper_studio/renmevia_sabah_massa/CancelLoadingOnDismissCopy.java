package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class CancelLoadingOnDismissCopy implements DialogInterface.OnCancelListener
	{
		final Audio75253 activity;

		CancelLoadingOnDismissCopy(final Audio75253 a)
		{
			this.activity = a;
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			// Without a mPendingTask nothing is done. cancel(true) also interrupts a task that is
			// already running.
			if (this.activity.mPendingTask != null)
			{
				this.activity.mPendingTask.cancel(true);
				this.activity.mPendingTask = null;
				this.activity.mTrackInfoItem = null;
				this.activity.removeDialog(3);
			}
		}
	}
