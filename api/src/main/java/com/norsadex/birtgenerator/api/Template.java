/*
 * Declares a report template that holds report items and saves to a file.
 */
package com.norsadex.birtgenerator.api;

import com.norsadex.birtgenerator.api.items.ReportItem;

import java.util.List;

public interface Template {

	public void saveAs(String fileName);

	public List<ReportItem> getReportItems();
	
	public void addReportItems(List<ReportItem> reportItems);
}
