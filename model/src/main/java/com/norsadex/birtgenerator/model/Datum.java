/*
 * XStream maps each datum to a datum element with id and value as attributes, both fixed at
 * construction, and only the id is readable.
 */
package com.norsadex.birtgenerator.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Model definition of datum
 */
@XStreamAlias("datum")
public class Datum {
	@XStreamAsAttribute
	private final String id;
	@XStreamAsAttribute
	private final String value;

	public Datum(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}
}
