/*
 * Stand-in for the job agent host API, which cannot be had here: only the members that the
 * report generator calls.
 */
package com.virtubuild.jobagent.api.exceptions;

/**
 * Unchecked, as it is thrown undeclared.
 */
public class ConsumerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConsumerException(String message, Throwable cause) {
		super(message, cause);
	}
}
