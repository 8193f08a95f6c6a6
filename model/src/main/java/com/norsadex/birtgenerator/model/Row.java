/*
 * Holds one row: an integer order written as an attribute and its values. The implicit-collection
 * annotation writes those values as repeated datum elements directly inside the row, with no
 * wrapping list element.
 */
package com.norsadex.birtgenerator.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/**
 * Model defintion of row
 *
 */
@XStreamAlias("row")
public class Row {
	@XStreamAsAttribute
	private final int order;
	@XStreamImplicit(itemFieldName = "datum")
	private final List<Datum> datums = new ArrayList<>();

	public Row(int order) {
		this.order = order;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void addDatum(Datum datum) {
		datums.add(datum);
	}
	
	public List<Datum> getDatums() {
		return datums;
	}
}
