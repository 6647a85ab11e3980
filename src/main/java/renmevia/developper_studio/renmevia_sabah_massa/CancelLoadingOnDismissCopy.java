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
			// Without a pendingTask nothing is done. cancel(true) also interrupts a task that is
			// already running.
			if (this.activity.pendingTask != null)
			{
				this.activity.pendingTask.cancel(true);
				Audio75253.access$5300(this.activity);
				Audio75253.access$5000(this.activity);
				this.activity.removeDialog(3);
			}
		}
	}
