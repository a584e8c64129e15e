package lanveto.just6weeks.lib.views;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.activities.TrainingActivity;
import lanveto.just6weeks.lib.logic.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The rest countdown: a sector starting at the top whose share of the circle is the time left.
 * TrainingActivity invalidates it on every tick.
 */
public class TimerView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(
				Utils.getThemeAttrValue(context, R.attr.main_color)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		// Float division: a zero timeout gives NaN, and nothing is drawn.
		canvas.drawArc(rect, -90, 360f * TrainingActivity.mLeftMillis
				/ TrainingActivity.mTimeoutMillis, true, paint);
	}
}
