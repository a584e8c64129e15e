/*
 * Fades a view in or out with an AlphaAnimation that is built once in the constructor and replayed
 * by startAnimation. The final alpha stays after the fade, but the view's visibility property is
 * never changed. The listener callbacks do nothing.
 */
package lanveto.just6weeks.lib.logic;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class VisibilityAnimation implements AnimationListener {

	View view;
	AlphaAnimation alpha;

	/**
	 * show picks an opacity change from 0 to 1, otherwise from 1 to 0. The duration is in
	 * milliseconds.
	 */
	public VisibilityAnimation(View view, boolean show, int duration) {
		this.view = view;
		alpha = show ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(
				1.0f, 0.0f);
		alpha.setDuration(duration);
		alpha.setFillAfter(true);
		alpha.setAnimationListener(this);
	}

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	public void startAnimation() {
		alpha.reset(); // restart from the beginning
		view.clearAnimation(); // drop any animation still running on the view
		view.startAnimation(alpha);
	}
}
