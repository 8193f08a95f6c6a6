/*
 * Checks the formatter's query text round trip. A datum data set with two ids is written out and
 * parsed back with the same columns and paths, and its column mappings list blockOrder first. A
 * parameter data set reads its rows from each block's parameters, with ../@order as the block
 * order.
 */
package com.norsadex.birtgenerator.api;

import static org.junit.Assert.assertEquals;

import com.norsadex.birtgenerator.api.items.DataSet;
import com.norsadex.birtgenerator.api.items.DataSetTypes;

import java.util.Arrays;

import org.junit.Test;

public class BirtQueryFormatterTest {

	private final BirtQueryFormatter formatter = new BirtQueryFormatter();

	@Test
	public void queryTextRoundTripsDataSetAndListsOneMappingAColumn() {
		DataSet dataSet = formatter.addFormattedPaths(Arrays.asList("item", "price"),
				formatter.createDataSet(DataSetTypes.DATUM));

		String queryText = formatter.createQueryTextFromDataSet(dataSet);
		DataSet parsed = formatter.createDataSetFromQueryText("datum", queryText);

		assertEquals("datum", parsed.getName());
		assertEquals(dataSet.getParameters(), parsed.getParameters());
		assertEquals(dataSet.getNameToPathMap(), parsed.getNameToPathMap());
		assertEquals("/datum[@id=\"price\"]/@value", parsed.getPathForParameter("price"));
		// blockOrder is in the query text but parsing leaves it out of the data set, so three
		// mappings appear here against two parameters above.
		assertEquals(Arrays.asList("{blockOrder;STRING;../../../../@order}", "{item;STRING;/datum[@id=\"item\"]/@value}",
				"{price;STRING;/datum[@id=\"price\"]/@value}"), formatter.parseColumnMappings(queryText));
	}

	@Test
	public void parameterDataSetHasARowPerBlock() {
		DataSet dataSet = formatter.addFormattedPaths(Arrays.asList("name"),
				formatter.createDataSet(DataSetTypes.PARAMETER));

		assertEquals("table0#-TNAME-#table0#:#[/reportexport/report/blocks/block/parameters]#:#"
				+ "{blockOrder;STRING;../@order},{name;STRING;/parameter[@id=\"name\"]/@value}",
				formatter.createQueryTextFromDataSet(dataSet));
	}
}
