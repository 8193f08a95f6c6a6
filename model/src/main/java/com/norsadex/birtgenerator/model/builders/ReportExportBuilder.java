/*
 * Builds a ReportExport holding one Report whose id and language are fixed to "id" and "lang",
 * with only the reference id configurable. Blocks are added to the report in list order, and a
 * single output is added when one was set.
 */
package com.norsadex.birtgenerator.model.builders;

import com.norsadex.birtgenerator.model.Block;
import com.norsadex.birtgenerator.model.Output;
import com.norsadex.birtgenerator.model.Report;
import com.norsadex.birtgenerator.model.ReportExport;

import java.util.ArrayList;
import java.util.List;

public class ReportExportBuilder {
	private List<Block> blocks = new ArrayList<>();
	private Output output;
	private String refId;
	
	public static ReportExportBuilder aReport() {
		return new ReportExportBuilder();
	}
	
	/**
	 * Keeps the caller's list itself, so blocks added earlier are dropped and later varargs
	 * withBlocks calls add into the caller's list.
	 */
	public ReportExportBuilder withBlocks(List<Block> blocks) {
		this.blocks = blocks;
		return this;
	}
	
	public ReportExportBuilder withOutputs(Output output) {
		this.output = output;
		return this;
	}
	
	public ReportExportBuilder withBlocks(Block ... blocks) {
		for(Block block : blocks) {
			this.blocks.add(block);
		}
		return this;
	}
	
	public ReportExportBuilder withRefId(String refId) {
		this.refId = refId;
		return this;
	}
	
	public ReportExport build() {
		ReportExport reportExport = new ReportExport();
		Report report = new Report("id", "lang", refId);
		reportExport.addReport(report);
		if (!blocks.isEmpty()) {
			for(Block block : blocks) {
				reportExport.getReport().addDataBlock(block);
			}
		} 
		if (output != null) {
			reportExport.getReport().addOutput(output);
		}
		return reportExport;
	}
}
