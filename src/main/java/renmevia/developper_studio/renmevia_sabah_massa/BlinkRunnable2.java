/*
 * Toggles the activity's current-time view between visible and invisible on each run, so posting
 * it repeatedly makes the view blink; it does nothing while that view is null.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.view.View;

final class BlinkRunnable2 implements Runnable {

	final Audio75243 activity;
	/**
	 * Starts false, so the first run hides the view and the second shows it again.
	 */
	private boolean blinkOn;

	BlinkRunnable2(Audio75243 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void run() {
		if(activity.currentTimeView != null) {
			if(blinkOn)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);

			blinkOn = !(blinkOn);
		}
	}
}
