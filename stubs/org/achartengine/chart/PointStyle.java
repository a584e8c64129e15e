/* Stand-in for the AChartEngine library (org.achartengine): the shapes a series' points are drawn as. */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
