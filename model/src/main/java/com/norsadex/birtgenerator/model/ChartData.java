/*
 * Pairs a parser id, written as an XML attribute, with a text payload whose field name cdata makes
 * ModelParser's writer emit it inside a CDATA section.
 */
package com.norsadex.birtgenerator.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Model definition of chartdata
 */
@XStreamAlias("chartdata")
public class ChartData {
	@XStreamAsAttribute
	private final String parserid;
	private final String cdata;

	public ChartData(String parserid, String data) {
		this.parserid = parserid;
		this.cdata = data;
	}
	
	public String getParserid() {
		return parserid;
	}
	
	public String getCdata() {
		return cdata;
	}
}
