/*
 * Stand-in for the job agent host API, which cannot be had here: only the members that the
 * report generator calls.
 */
package com.virtubuild.jobagent.api;

/**
 * A parsed job, handed from a consumer to its generator.
 */
public interface JobInput {
}
