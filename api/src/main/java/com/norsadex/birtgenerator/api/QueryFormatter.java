/*
 * Declares the conversions between parameter names, data paths, query text and DataSet objects
 * that a report generator needs; TemplateBuilder turns each parsed DataSet into the query text of
 * a Birt dataset through createQueryTextFromDataSet.
 */
package com.norsadex.birtgenerator.api;

import com.norsadex.birtgenerator.api.items.DataSet;
import com.norsadex.birtgenerator.api.items.DataSetTypes;

import java.util.Collection;
import java.util.List;

public interface QueryFormatter {

	public String formatParameter(String paramName, String paramType);

	public String formatPath(String path, String datasetName);

	public DataSet addFormattedPaths(Collection<String> parameterPaths,
			DataSet dataSet);

	public String createFormattedParameter(String parameterName,
			String parameterType);

	public String createQueryTextFromDataSet(DataSet dataSet);

	public DataSet createDataSetFromQueryText(String datasetname, String queryText);

	public DataSet createDataSet(DataSetTypes type);

	public DataSet createDataSet(String name);

	public List<String> parseColumnMappings(String queryText);
}
