/*
 * Builds Block instances fluently, starting from default attribute values so that build works
 * without any setter. Datums and parameters accumulate across calls, and build turns them into the
 * block's content, attaching chart data only when one was set.
 */
package com.norsadex.birtgenerator.model.builders;

import com.norsadex.birtgenerator.model.Block;
import com.norsadex.birtgenerator.model.ChartData;
import com.norsadex.birtgenerator.model.DataTable;
import com.norsadex.birtgenerator.model.Datum;
import com.norsadex.birtgenerator.model.Parameter;
import com.norsadex.birtgenerator.model.Row;

import java.util.ArrayList;
import java.util.List;

public class BlockBuilder {
	private final List<Datum> datums = new ArrayList<>();
	private final List<Parameter> parameters = new ArrayList<>();
	private String refId = "defaultRefId";
	private String order = "0";
	private String id = "defaultId";
	private String type = "defaultType";
	private ChartData chartData;
	
	public static BlockBuilder aBlock() {
		return new BlockBuilder();
	}
	
	public BlockBuilder withRefId(String refId) {
		this.refId = refId;
		return this;
	}
	
	public BlockBuilder withOrder(String order) {
		this.order = order;
		return this;
	}
	
	public BlockBuilder withId(String id) {
		this.id = id;
		return this;
	}
	
	public BlockBuilder withType(String type) {
		this.type = type;
		return this;
	}
	
	/**
	 * Each call appends, so datums from earlier calls are kept.
	 */
	public BlockBuilder withDatums(Datum ... datums) {
		for (Datum datum : datums) {
			this.datums.add(datum);
		}
		return this;
	}
	
	public BlockBuilder withParameters(Parameter ... parameters) {
		for(Parameter parameter : parameters) {
			this.parameters.add(parameter);
		}
		return this;
	}
	
	public BlockBuilder withChartData(ChartData chartData) {
		this.chartData = chartData;
		return this;
	}
	
	public Block build() {
		Block block = new Block(refId, order, id, type);
		// Datums take precedence: when any datum was added, the parameters are ignored, so a
		// builder given 2 datums and 3 parameters yields a block with one table and no parameters.
		if (!datums.isEmpty()) {
			addDatums(block, datums);
		} else if (!parameters.isEmpty()) {
			addParameters(block, parameters);
		}
		if (chartData != null) {
			block.addChartData(chartData);
		}
		return block;
	}

	/**
	 * Places every datum in its own row of a single table with id "id", numbering rows from 0, so
	 * three datums give rows 0, 1 and 2 with one datum each.
	 */
	private void addDatums(Block block, List<Datum> datums) {
		DataTable dataTable = new DataTable("id");
		block.getDataTables().add(dataTable);
		int rowOrder = 0;
		for(Datum datum : datums) {
			Row row = new Row(rowOrder++);
			row.getDatums().add(datum);
			dataTable.getRow().add(row);
		}
	}

	private void addParameters(Block block, List<Parameter> parameters) {
		for (Parameter param : parameters) {
			block.getParameter().add(param);
		}
	}
}
