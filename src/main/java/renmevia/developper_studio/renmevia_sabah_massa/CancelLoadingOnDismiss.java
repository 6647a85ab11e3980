/*
 * Cancels the pending info task with interruption when the dialog is cancelled, then clears it and
 * pendingItem and removes dialog 3. It does nothing if no task is pending.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class CancelLoadingOnDismiss implements DialogInterface.OnCancelListener
	{
		final Audio75250 activity;

		CancelLoadingOnDismiss(final Audio75250 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			if (this.activity.infoTask != null)
			{
				this.activity.infoTask.cancel(true);
				this.activity.infoTask = null;
				this.activity.pendingItem = null;
				this.activity.removeDialog(3);
			}
		}
	}
