/*
 * Declares the parser contract, where parse fills the list that getDataSets returns.
 */
package com.norsadex.birtgenerator.api.parsers;

import com.norsadex.birtgenerator.api.items.DataSet;

import java.util.List;

public interface DataSetParser {
	
	public void parse();
	
	public List<DataSet> getDataSets();

}
