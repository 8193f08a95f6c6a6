package com.norsadex.birtgenerator.api.items;

import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Wrapper for the <code>ExtendedItemHandle</code> chart item in Birt.
 */
public class ChartItem extends ReportItem {

	private final ExtendedItemHandle chart;
	
	public ChartItem(ExtendedItemHandle chart) {
		this.chart = chart;
	}
	
	public ExtendedItemHandle getChart() {
		return chart;
	}
	
	/**
	 * Runs the base drop first, then drops the chart handle. A SemanticException is printed and
	 * rethrown as a RuntimeException.
	 */
	@Override
	public void drop() {
		super.drop();
		try {
			this.chart.drop();
		} catch (SemanticException e) {
			e.printStackTrace();
			throw new RuntimeException("Chart: " + this.chart.getName() + " could not be dropped!", e);
		}
	}
}
