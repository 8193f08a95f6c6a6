/*
 * XStream writes each parameter as a parameter element with id and value attributes, set once in
 * the constructor, and only getId exposes a field.
 */
package com.norsadex.birtgenerator.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Model definition of parameter
 */
@XStreamAlias("parameter")
public class Parameter {
	@XStreamAsAttribute
	private final String id;
	@XStreamAsAttribute
	private final String value;

	public Parameter(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}
}
