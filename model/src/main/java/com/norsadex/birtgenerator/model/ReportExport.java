/*
 * Top-level object that ModelParser reads and writes: a single Report, set with addReport (a later
 * call replaces it), and a file path string.
 */
package com.norsadex.birtgenerator.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Model definition of reportexport
 */
@XStreamAlias("reportexport")
public class ReportExport {
	
	private String filePath;
	private Report report;

	public ReportExport() {
	}

	public Report getReport() {
		return report;
	}

	public void addReport(Report inp) {
		this.report = inp;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}
}
