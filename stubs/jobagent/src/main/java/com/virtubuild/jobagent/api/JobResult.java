/*
 * Stand-in for the job agent host API, which cannot be had here: only the members that the
 * report generator calls.
 */
package com.virtubuild.jobagent.api;

import java.util.Map;

/**
 * The files a job produced: each entry maps a name to the file's bytes.
 */
public interface JobResult {

	public Map<String, byte[]> getEntries();
}
