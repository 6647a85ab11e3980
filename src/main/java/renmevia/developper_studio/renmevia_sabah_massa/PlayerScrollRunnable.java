/*
 * Scrolls the given view to x 0 and the activity's saved trackInfoScrollY. The offset is read when
 * the runnable runs, not when it is built.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.ScrollView;

final class PlayerScrollRunnable implements Runnable {

	final Audio75243 activity;
	final ScrollView scrollView;

	PlayerScrollRunnable(Audio75243 activity, ScrollView scrollView) {
		super();

		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
