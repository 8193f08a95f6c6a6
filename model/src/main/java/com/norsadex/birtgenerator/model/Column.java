/*
 * XStream maps each column to a column element carrying its fixed id as an attribute.
 */
package com.norsadex.birtgenerator.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Model definition of column
 */
@XStreamAlias("column")
public class Column {
	@XStreamAsAttribute
	private final String id;

	public Column(String id) {
		this.id = id;
	}
}
