/*
 * Static helpers that create and copy Birt tables and charts. Every table from createTableItem
 * gets a string binding named blockOrder. copyTableItem depends on that binding: it filters each
 * copy to rows whose blockOrder equals a given order and gives the copy a unique name. Charts are
 * stored in, and read back from, an extended item under one property key.
 */
package com.norsadex.birtgenerator.api.items;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.DataItemHandle;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.RowHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.ComputedColumn;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;
import org.eclipse.birt.report.model.api.extension.ExtendedElementException;
import org.eclipse.birt.report.model.api.extension.IReportItem;
import org.eclipse.birt.report.model.core.DesignElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemFactory {

	/**
	 * Property key that both createChartHandle and getChartFromExtendedItem use for the chart
	 * model.
	 */
	private static final String CHART_INSTANCE = "chart.instance";

	/**
	 * Extension name passed to newExtendedItem to make a chart item.
	 */
	private static final String CHART = "Chart";

	/**
	 * Binding added to every table built here, and required by addFilter when a table is copied.
	 */
	private static final String BLOCK_ORDER = "blockOrder";

	private static final Logger logger = LoggerFactory.getLogger(ItemFactory.class.getName());

	/**
	 * Builds a table with the given number of columns, solid borders and the blockOrder string binding.
	 */
	public static TableItem createTableItem(ElementFactory elementFactory, String order, String tableName, int columns)
			throws SemanticException {
		TableHandle tableHandle = elementFactory.newTableItem(tableName, columns);
		PropertyHandle computedSet = tableHandle.getColumnBindings();

		setBorders(tableHandle);
		// hard coded binding used for filtering copied tables
		addTableBinding(computedSet, BLOCK_ORDER);

		return new TableItem(tableHandle);
	}

	/**
	 * Create table with certain columns
	 * 
	 * @param elementFactory
	 * @param order
	 * @param tableName
	 * @param columns
	 * @param values
	 * @return
	 */
	public static TableItem createTableItem(ElementFactory elementFactory, String order, String tableName, int columns,
			List<String> values) throws SemanticException {
		// For each value a data item goes into the detail row and a string binding of the same
		// name is added. Values ["a","b"] give bindings blockOrder, a, b, and two data items in
		// the same cell. An empty list gives the base table.
		TableItem tableItem = createTableItem(elementFactory, order, tableName, columns);
		TableHandle tableHandle = tableItem.getTableHandle();

		// Assumes the new table has a detail row with at least two cells, so columns must be 2 or
		// more.
		RowHandle detail = (RowHandle) tableHandle.getDetail().get(0);
		PropertyHandle computedSet = tableHandle.getColumnBindings();
		for (String val : values) {
			addDataToDetailRow(elementFactory, detail, val);
			addTableBinding(computedSet, val);
		}

		return tableItem;
	}

	/*
	 * Adds a data item bound to the given column to the second cell of the
	 * detail row.
	 */
	private static void addDataToDetailRow(ElementFactory elementFactory, RowHandle detail, String name) {
		CellHandle tcell = (CellHandle) detail.getCells().get(1);
		// A failure binding or adding the data item is printed and the item is not placed, but the
		// method returns normally and the caller goes on.
		DataItemHandle data = elementFactory.newDataItem(null);
		try {
			data.setResultSetColumn(name);
			tcell.getContent().add(data);
		} catch (SemanticException e) {
			e.printStackTrace();
		}
	}

	// NOTE: currently only adds in strings
	private static void addTableBinding(PropertyHandle computedSet, String name) throws SemanticException {
		// Every binding reads the dataset column of the same name: name "price" gives expression
		// dataSetRow["price"] with type string.
		ComputedColumn computedColumn = createComputedColumn(name, "string");
		computedSet.addItem(computedColumn);
	}

	private static ComputedColumn createComputedColumn(String name, String type) {
		ComputedColumn computedColumn = StructureFactory.createComputedColumn();
		computedColumn.setExpression("dataSetRow[\"" + name + "\"]");
		computedColumn.setName(name);
		computedColumn.setDataType(type);

		return computedColumn;
	}

	public static ExtendedItemHandle createChartHandle(ElementFactory elementFactory, Chart chart) {
		// If setting the chart fails, the error is logged and a handle without a chart model is
		// returned.
		ExtendedItemHandle eih = elementFactory.newExtendedItem(null, CHART);
		try {
			IReportItem reportItem = eih.getReportItem();
			reportItem.setProperty(CHART_INSTANCE, chart);
		} catch (ExtendedElementException e) {
			logger.error("Could not create ExtendedItemHandle from chart", e);
		}
		return eih;
	}

	public static Chart getChartFromExtendedItem(ExtendedItemHandle eih) {
		Chart chart = null;
		try {
			// Returns null when the property cannot be read; the cast throws ClassCastException if
			// the stored object is not a Chart.
			chart = (Chart) eih.getReportItem().getProperty(CHART_INSTANCE);
		} catch (ExtendedElementException e) {
			logger.error("Could not read chart from ExtendedItemHandle", e);
		}
		return chart;
	}

	/**
	 * A null original yields a TableItem wrapping null. The copy shares the original's module but
	 * is not inserted into the design here.
	 */
	public static TableItem copyTableItem(TableHandle original, String order, String refId) throws SemanticException {
		TableHandle tableHandleCopy = null;

		if (original != null) {
			tableHandleCopy = new TableHandle(original.getModule(), (DesignElement) original.copy());

			// The filter is added before renaming. A table without the blockOrder binding makes
			// addFilter throw a RuntimeException, and no name is set.
			addFilter(refId, order, tableHandleCopy);

			tableHandleCopy.setName(createUniqueName(refId, order));

		}

		return new TableItem(tableHandleCopy);
	}

	private static void addFilter(String refId, String order, TableHandle tableHandle) throws SemanticException {
		if (tableContainsBinding(tableHandle, BLOCK_ORDER)) {
			// For order "1.2" the filter is row["blockOrder"] eq "1.2", with the value wrapped in
			// double quotes so it is compared as a string.
			String exp = "row[\"" + BLOCK_ORDER + "\"]";
			String op = "eq";
			String val = "\"" + order + "\"";
			FilterCondition filterCond = createFilters(exp, op, val);

			tableHandle.getPropertyHandle("filter").addItem(filterCond);

		} else {
			throw new RuntimeException("Binding: {" + BLOCK_ORDER + "} must be bound to table with refid: {" + refId + "}");
		}

	}

	private static String createUniqueName(String refId, String order) {
		// Dots are stripped from the order: refId "tbl" and order "1.2" give "tbl12__" plus a
		// random UUID, so repeated copies of the same block never share a name.
		String prefix = refId + order.replace(".", "");
		return prefix + "__" + UUID.randomUUID();
	}

	private static boolean tableContainsBinding(TableHandle tableHandle, String param) {
		PropertyHandle columnBindings = tableHandle.getColumnBindings();
		ArrayList<?> listValue = columnBindings.getListValue();

		// A table with no bindings at all counts as missing the binding.
		if (listValue == null) {
			logger.warn("table: " + tableHandle.getName() + " does not contain any binding!");
			return false;
		}

		for (Object object : listValue) {
			// Only ComputedColumn entries are checked, by exact, case-sensitive name.
			if (object instanceof ComputedColumn) {
				ComputedColumn computedColumn = (ComputedColumn) object;
				String name = computedColumn.getName();

				if (param.equals(name)) {
					return true;
				}

			}

		}

		return false;
	}

	private static FilterCondition createFilters(String exp, String op, String val) {
		FilterCondition updatedFilter = new FilterCondition();

		updatedFilter.setExpr(exp);
		updatedFilter.setOperator(op);
		updatedFilter.setValue1(val);

		return updatedFilter;
	}

	private static void setBorders(TableHandle tableHandle) {
		try {
			// All four sides share one try block, so if one call fails the remaining sides are
			// skipped and the error is only logged.
			tableHandle.setProperty("borderBottomStyle", "solid");
			tableHandle.setProperty("borderTopStyle", "solid");
			tableHandle.setProperty("borderLeftStyle", "solid");
			tableHandle.setProperty("borderRightStyle", "solid");
		} catch (SemanticException e) {
			logger.error("Could not set borders on table: " + tableHandle.getName(), e);
		}
	}

	public static ExtendedItemHandle copyChart(ExtendedItemHandle original) {
		ExtendedItemHandle copy = null;

		if (original != null) {
			// Unlike copyTableItem, a null original throws here instead of returning an empty
			// wrapper.
			copy = new ExtendedItemHandle(original.getModule(), (DesignElement) original.copy());
		} else {
			throw new RuntimeException("Trying to copy a null chart");
		}

		return copy;
	}
}
