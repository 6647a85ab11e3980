/*
 * Runnable holding Audio75249 and a ScrollView; trackInfoScrollY is read when it runs, not when it
 * is built, so a value set after posting still applies.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position; x is always set to 0.
 */
final class Audio75249$ScrollRunnable implements Runnable {

	final Audio75249 activity;
	final ScrollView scrollView;

	Audio75249$ScrollRunnable(Audio75249 activity, ScrollView scrollView) {
		super();

		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
