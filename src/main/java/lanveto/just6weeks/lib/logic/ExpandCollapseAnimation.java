package lanveto.just6weeks.lib.logic;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {

	View view;
	int startHeight;
	int endHeight;

	/**
	 * height is in dp; it is scaled by Global.getDensity().
	 */
	public ExpandCollapseAnimation(View view, int height, int duration) {
		this.view = view;
		endHeight = (int) (height * Global.getDensity());
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.getLayoutParams().height = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	public void startAnimation() {
		view.clearAnimation(); // a running animation stops where it is
		startHeight = view.getHeight();
		if (getDuration() == 0) {
			// applied at once, before the next layout
			view.getLayoutParams().height = endHeight;
			view.requestLayout();
		} else {
			view.startAnimation(this);
		}
	}
}
