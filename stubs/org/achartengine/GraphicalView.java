/*
 * Stand-in for the AChartEngine library (org.achartengine): a View that draws a line chart. Each
 * series is a line through its points, in its renderer's colour and width, placed by the axis
 * limits inside the margins; the legend takes the legend height below the bottom margin. Grid
 * lines fall on round values (1, 2 or 5 times a power of ten, at most six parts per axis), each
 * labelled with its value; the x-axis title is under the x values, and the legend shows each
 * series' title in its colour.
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
	private static final int GRID_PARTS = 6;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint();
	private final Paint text = new Paint();

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * @return the round step that divides the range into at most GRID_PARTS parts, e.g. 20 for 100
	 *         and 50 for 170
	 */
	private static double step(double range) {
		double part = range / GRID_PARTS;
		double unit = Math.pow(10, Math.floor(Math.log10(part)));
		for (int multiple : new int[] { 1, 2, 5 }) {
			if (unit * multiple >= part) {
				return unit * multiple;
			}
		}
		return unit * 10;
	}

	private static String label(double value) {
		double rounded = Math.round(value * 100) / 100.0;
		return rounded == Math.rint(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double xMin = renderer.getXAxisMin();
		double yMin = renderer.getYAxisMin();
		double xStep = step(renderer.getXAxisMax() - xMin);
		double yStep = step(renderer.getYAxisMax() - yMin);
		double xFirst = Math.ceil(xMin / xStep) * xStep;
		double yFirst = Math.ceil(yMin / yStep) * yStep;
		double yLast = yFirst + Math.floor((renderer.getYAxisMax() - yFirst) / yStep) * yStep;
		text.setAntiAlias(renderer.isAntialiasing());
		text.setTextSize(renderer.getLabelsTextSize());
		float gap = renderer.getLabelsTextSize() / 3;

		int[] margins = renderer.getMargins();
		// The y values stand left of the plot, which moves right when the left margin is too narrow.
		float left = Math.max(margins[1], text.measureText(label(yLast)) + 2 * gap);
		float top = margins[0];
		float right = getWidth() - margins[3];
		float bottom = getHeight() - margins[2] - renderer.getLegendHeight();
		paint.setAntiAlias(renderer.isAntialiasing());

		paint.setStyle(Paint.Style.FILL);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getMarginsColor());
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}

		double xScale = (right - left) / (renderer.getXAxisMax() - xMin);
		double yScale = (bottom - top) / (renderer.getYAxisMax() - yMin);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		text.setColor(Color.DKGRAY);
		text.setTextAlign(Paint.Align.CENTER);
		for (double value = xFirst; value <= renderer.getXAxisMax() + xStep / 1000; value += xStep) {
			float x = (float) (left + (value - xMin) * xScale);
			if (renderer.isShowGrid()) {
				canvas.drawLine(x, top, x, bottom, paint);
			}
			canvas.drawText(label(value), x, bottom + gap + renderer.getLabelsTextSize(), text);
		}
		text.setTextAlign(Paint.Align.RIGHT);
		for (double value = yFirst; value <= yLast + yStep / 1000; value += yStep) {
			float y = (float) (bottom - (value - yMin) * yScale);
			if (renderer.isShowGrid()) {
				canvas.drawLine(left, y, right, y, paint);
			}
			canvas.drawText(label(value), left - gap, y + renderer.getLabelsTextSize() / 3, text);
		}
		if (renderer.getXTitle() != null) {
			text.setTextAlign(Paint.Align.CENTER);
			text.setTextSize(renderer.getAxisTitleTextSize());
			canvas.drawText(renderer.getXTitle(), (left + right) / 2, bottom + 2 * gap
					+ renderer.getLabelsTextSize() + renderer.getAxisTitleTextSize(), text);
		}

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			float[] points = new float[series.getItemCount() * 2];
			Path path = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				points[2 * i] = (float) (left + (series.getX(i) - xMin) * xScale);
				points[2 * i + 1] = (float) (bottom - (series.getY(i) - yMin) * yScale);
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

		// The legend: for each series a piece of its line, then its title in the same colour.
		text.setTextAlign(Paint.Align.LEFT);
		text.setTextSize(renderer.getLegendTextSize());
		float legendX = left;
		float legendY = getHeight() - (renderer.getLegendHeight() - renderer.getLegendTextSize()) / 2;
		float lineY = legendY - renderer.getLegendTextSize() / 3;
		paint.setStyle(Paint.Style.STROKE);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			String title = dataset.getSeriesAt(s).getTitle();
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			float lineEnd = legendX + 2 * renderer.getLegendTextSize();
			paint.setColor(seriesRenderer.getColor());
			paint.setStrokeWidth(seriesRenderer.getLineWidth());
			canvas.drawLine(legendX, lineY, lineEnd, lineY, paint);
			text.setColor(seriesRenderer.getColor());
			canvas.drawText(title, lineEnd + gap, legendY, text);
			legendX = lineEnd + gap + text.measureText(title) + renderer.getLegendTextSize();
		}
	}
}
