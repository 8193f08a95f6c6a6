package com.norsadex.birtgenerator.api;

import com.norsadex.birtgenerator.api.items.DataSet;
import com.norsadex.birtgenerator.api.items.DataSetTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Query texts of BIRT's XML data set over a report export:
 * table0#-TNAME-#table0#:#[row path]#:#{name;TYPE;column path},...
 * The "parameter" data set has a row per block with parameters, any other (such as "datum") a row
 * per data table row. Every row has the blockOrder column, the order of its block, first.
 */
public class BirtQueryFormatter implements QueryFormatter {

	private static final String STRING = "STRING";
	private static final String BLOCK_ORDER = "blockOrder";
	private static final String TABLE = "table0#-TNAME-#table0";
	private static final String SECTION = "#:#";
	private static final String BLOCK_PATH = "/reportexport/report/blocks/block";
	private static final String PARAMETER_ROWS = BLOCK_PATH + "/parameters";
	private static final String PARAMETER_BLOCK_ORDER = "../@order";
	private static final String DATUM_ROWS = BLOCK_PATH + "/datatables/datatable/rows/row";
	private static final String DATUM_BLOCK_ORDER = "../../../../@order";
	private static final Pattern COLUMN_MAPPING = Pattern.compile("\\{([^}]*)\\}");

	/**
	 * The name and data type of a column: "price", "STRING" gives "price;STRING".
	 */
	@Override
	public String formatParameter(String paramName, String paramType) {
		return paramName + ";" + paramType;
	}

	/**
	 * The column path, under a row of the data set, of the value with the given id: "price",
	 * "datum" gives /datum[@id="price"]/@value.
	 */
	@Override
	public String formatPath(String path, String datasetName) {
		return "/" + datasetName + "[@id=\"" + path + "\"]/@value";
	}

	/**
	 * Adds each id to the data set, with its formatted column path.
	 */
	@Override
	public DataSet addFormattedPaths(Collection<String> parameterPaths, DataSet dataSet) {
		for (String id : parameterPaths) {
			dataSet.addParameter(id);
			dataSet.addParameterPath(id, formatPath(id, dataSet.getName()));
		}
		return dataSet;
	}

	/**
	 * The string column of a value in a data set of the given type (a DataSetTypes name):
	 * "price", "datum" gives {price;STRING;/datum[@id="price"]/@value}.
	 */
	@Override
	public String createFormattedParameter(String parameterName, String parameterType) {
		return stringColumn(parameterName, formatPath(parameterName, parameterType));
	}

	@Override
	public String createQueryTextFromDataSet(DataSet dataSet) {
		boolean parameters = DataSetTypes.PARAMETER.getName().equals(dataSet.getName());
		StringBuilder query = new StringBuilder(TABLE).append(SECTION);
		query.append('[').append(parameters ? PARAMETER_ROWS : DATUM_ROWS).append(']').append(SECTION);
		query.append(stringColumn(BLOCK_ORDER, parameters ? PARAMETER_BLOCK_ORDER : DATUM_BLOCK_ORDER));
		for (String parameter : dataSet.getParameters()) {
			query.append(',').append(stringColumn(parameter, dataSet.getPathForParameter(parameter)));
		}
		return query.toString();
	}

	/**
	 * The column mapping {name;STRING;path}.
	 */
	private String stringColumn(String name, String path) {
		return "{" + formatParameter(name, STRING) + ";" + path + "}";
	}

	/**
	 * The data set with the columns of the query text, less blockOrder, and their paths.
	 */
	@Override
	public DataSet createDataSetFromQueryText(String datasetname, String queryText) {
		DataSet dataSet = createDataSet(datasetname);
		for (String mapping : parseColumnMappings(queryText)) {
			String[] parts = mapping.substring(1, mapping.length() - 1).split(";", 3);
			if (!BLOCK_ORDER.equals(parts[0])) {
				dataSet.addParameter(parts[0]);
				dataSet.addParameterPath(parts[0], parts[2]);
			}
		}
		return dataSet;
	}

	@Override
	public DataSet createDataSet(DataSetTypes type) {
		return createDataSet(type.getName());
	}

	@Override
	public DataSet createDataSet(String name) {
		return new DataSet(name);
	}

	/**
	 * One {name;TYPE;path} mapping a column, in query order.
	 */
	@Override
	public List<String> parseColumnMappings(String queryText) {
		List<String> mappings = new ArrayList<>();
		int columns = queryText.lastIndexOf(SECTION);
		Matcher matcher = COLUMN_MAPPING.matcher(columns < 0 ? queryText : queryText.substring(columns));
		while (matcher.find()) {
			mappings.add(matcher.group());
		}
		return mappings;
	}
}
