/*
 * Holds a dataset name, its parameter names without duplicates, and a map from parameter name to
 * formatted path in which the first path stored for a name is kept. The copy constructor shares
 * the same parameter collection and map objects with its source. A change made through either
 * object is therefore seen by both.
 */
package com.norsadex.birtgenerator.api.items;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the list of parameter names for a corresponding <code>DataSet</code> in
 * Birt.
 */
public class DataSet {

	private String name;

	private Collection<String> parameters = new ArrayList<>();

	private Map<String, String> nameToPathMap = new HashMap<>();

	public DataSet(String name) {
		this.name = name;
	}

	public DataSet(DataSet ds) {
		this.name = ds.getName();
		this.parameters = ds.getParameters();
		this.nameToPathMap = ds.getNameToPathMap();
	}

	public Map<String, String> getNameToPathMap() {
		return nameToPathMap;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setParameters(Collection<String> parameters) {
		this.parameters = parameters;
	}

	public Collection<String> getParameters() {
		return parameters;
	}

	/**
	 * The contains check keeps parameters unique. Adding "id" twice leaves a single "id", in
	 * first-insertion order.
	 */
	public void addParameter(String param) {
		if (!parameters.contains(param)) {
			parameters.add(param);
		}
	}

	/**
	 * Returns null when no path was stored for the name.
	 */
	public String getPathForParameter(String n) {
		return this.nameToPathMap.get(n);
	}

	/**
	 * Later paths for a name already present are ignored, so adding ("id", "a") then ("id", "b")
	 * leaves "a".
	 */
	public void addParameterPath(String n, String formattedParameter) {
		if (!nameToPathMap.containsKey(n)) {
			this.nameToPathMap.put(n, formattedParameter);
		}
	}
}
