/*
 * Holds one block of a report: four string attributes fixed at construction, plus data tables,
 * parameters and an optional chart data item that are added afterwards. XStream writes the four
 * strings as attributes of a block element and the collections as nested elements. The getters
 * hand out the live lists, which BlockBuilder fills directly.
 */
package com.norsadex.birtgenerator.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Model definition of block
 */
@XStreamAlias("block")
public class Block {
	@XStreamAsAttribute
	private final String id;
	@XStreamAsAttribute
	private final String order;
	@XStreamAsAttribute
	private final String refid;
	@XStreamAsAttribute
	private final String type;
	private final List<DataTable> datatables = new ArrayList<>();
	private final List<Parameter> parameters = new ArrayList<>();
	/**
	 * Stays null until addChartData is called, and a second call replaces the first value.
	 */
	private ChartData chartdata = null;		/* Optional data */
	
	public Block(String refid, String order, String id, String type) {
		this.refid = refid;
		this.order = order;
		this.id = id;
		this.type = type;
	}
	
	public String getRefId() {
		return refid;
	}
	
	public String getOrder() {
		return order;
	}
	
	public String getId() {
		return id;
	}
	
	public String getType() {
		return type;
	}
	
	public void addParameter(Parameter parameter) {
		parameters.add(parameter);
	}
	
	public void addDataTable(DataTable datatable) {
		datatables.add(datatable);
	}
	
	public List<DataTable> getDataTables() {
		return datatables;
	}
	
	public List<Parameter> getParameter() {
		return parameters;
	}
	
	public ChartData getChartData() {
		return chartdata;
	}
	
	public void addChartData(ChartData chartData) {
		this.chartdata = chartData;
	}
}
