/*
 * Describes one output of a report as three immutable strings (name, type and orientation), all
 * written by XStream as attributes of an output element. No value is checked or normalized here.
 */
package com.norsadex.birtgenerator.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Model definition of output
 */
@XStreamAlias("output")
public class Output {
	@XStreamAsAttribute
	private final String name;
	@XStreamAsAttribute
	private final String type;
	@XStreamAsAttribute
	private final String orientation;
	
	public Output(String name, String type, String orientation) {
		this.name = name;
		this.type = type;
		this.orientation = orientation;
	}
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}
	
	public String getOrientation() {
		return orientation;
	}
}
