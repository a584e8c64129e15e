/* Stand-in for the AChartEngine library (org.achartengine): a titled series of (x, y) points. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class TimeSeries {
	private final String title;
	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();
	private double maxX = -Double.MAX_VALUE;
	private double maxY = -Double.MAX_VALUE;
	private double minY = Double.MAX_VALUE;

	public TimeSeries(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Only numbers are taken here; the library's TimeSeries also adds points by Date.
	 */
	public void add(double x, double y) {
		xs.add(x);
		ys.add(y);
		maxX = Math.max(maxX, x);
		maxY = Math.max(maxY, y);
		minY = Math.min(minY, y);
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}

	public double getMinY() {
		return minY;
	}
}
