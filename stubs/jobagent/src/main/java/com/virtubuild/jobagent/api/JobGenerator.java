/*
 * Stand-in for the job agent host API, which cannot be had here: only the members that the
 * report generator calls.
 */
package com.virtubuild.jobagent.api;

import java.util.Properties;

public interface JobGenerator {

	public void setProperties(Properties properties);

	public JobResult generate(JobInput job);
}
