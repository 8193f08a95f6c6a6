/*
 * Two dataset kinds, each with a lowercase label from getName.
 */
package com.norsadex.birtgenerator.api.items;

public enum DataSetTypes {
	PARAMETER("parameter"), 
	DATUM("datum");

	private String name;

	private DataSetTypes(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
