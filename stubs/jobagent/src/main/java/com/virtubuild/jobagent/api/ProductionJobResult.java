/*
 * Stand-in for the job agent host API, which cannot be had here: only the members that the
 * report generator calls.
 */
package com.virtubuild.jobagent.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each put entry in the order put.
 */
public class ProductionJobResult implements JobResult {

	private final Map<String, byte[]> entries = new LinkedHashMap<>();

	public void put(String name, byte[] data) {
		entries.put(name, data);
	}

	@Override
	public Map<String, byte[]> getEntries() {
		return entries;
	}
}
