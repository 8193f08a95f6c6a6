/*
 * Holds a table with a fixed id attribute and two growing lists, columns and rows, that are
 * serialized as nested elements in insertion order. Calling addRow has the same effect as
 * getRow().add, since getRow returns the live list.
 */
package com.norsadex.birtgenerator.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Model definition of datatable
 */
@XStreamAlias("datatable")
public class DataTable {
	@XStreamAsAttribute
	private final String tableid;
	private final List<Column> columns = new ArrayList<>();
	private final List<Row> rows = new ArrayList<>();
	
	public DataTable(String tableid) {
		this.tableid = tableid;
	}
	
	public String getId() {
		return tableid;
	}
	
	public List<Row> getRow() {
		return rows;
	}
	
	public List<Column> getColumn() {
		return columns;
	}
	
	public void addRow(Row row) {
		rows.add(row);
	}
	
	public void addColumn(Column column) {
		columns.add(column);
	}
}
