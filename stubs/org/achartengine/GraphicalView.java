/*
 * Stand-in for the AChartEngine library (org.achartengine): a View that draws a line chart. Each
 * series is a line through its points, in its renderer's colour and width, placed by the axis
 * limits inside the margins; the grid divides the plot into equal parts.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private static final int GRID_PARTS = 5;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint();

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] margins = renderer.getMargins();
		float left = margins[1];
		float top = margins[0];
		float right = getWidth() - margins[3];
		float bottom = getHeight() - margins[2];
		paint.setAntiAlias(renderer.isAntialiasing());

		paint.setStyle(Paint.Style.FILL);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getMarginsColor());
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}

		paint.setStyle(Paint.Style.STROKE);
		if (renderer.isShowGrid()) {
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(1);
			for (int i = 0; i <= GRID_PARTS; i++) {
				float x = left + (right - left) * i / GRID_PARTS;
				float y = top + (bottom - top) * i / GRID_PARTS;
				canvas.drawLine(x, top, x, bottom, paint);
				canvas.drawLine(left, y, right, y, paint);
			}
		}

		double xScale = (right - left) / (renderer.getXAxisMax() - renderer.getXAxisMin());
		double yScale = (bottom - top) / (renderer.getYAxisMax() - renderer.getYAxisMin());
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			float[] points = new float[series.getItemCount() * 2];
			Path path = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				points[2 * i] = (float) (left + (series.getX(i) - renderer.getXAxisMin()) * xScale);
				points[2 * i + 1] = (float) (bottom - (series.getY(i) - renderer.getYAxisMin()) * yScale);
				if (i == 0) {
					path.moveTo(points[0], points[1]);
				} else {
					path.lineTo(points[2 * i], points[2 * i + 1]);
				}
			}
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
			if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int i = 0; i < points.length; i += 2) {
					canvas.drawCircle(points[i], points[i + 1], 3 * seriesRenderer.getLineWidth(), paint);
				}
			}
		}
		canvas.restore();
	}
}
