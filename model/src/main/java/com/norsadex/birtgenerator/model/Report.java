/*
 * Represents the report below the export. Its id, language code and reference id are fixed
 * attributes, while data blocks and outputs are appended in call order. With either name coder in
 * ModelParser, the language_code field keeps its underscore as the attribute name. The list
 * getters return the live lists.
 */
package com.norsadex.birtgenerator.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Model definition of report
 */
@XStreamAlias("report")
public class Report {
	@XStreamAsAttribute
	private final String id;
	@XStreamAsAttribute
	private final String language_code;
	@XStreamAsAttribute
	private final String refid;
	private final List<Block> blocks = new ArrayList<>();
	private final List<Output> outputs = new ArrayList<>();

	public Report(String id, String language_code, String refid) {
		this.id = id;
		this.language_code = language_code;
		this.refid = refid;
	}

	public String getId() {
		return id;
	}

	public String getLanguageCode() {
		return language_code;
	}

	public String getRefId() {
		return refid;
	}

	public void addDataBlock(Block block) {
		blocks.add(block);
	}

	public List<Block> getDataBlock() {
		return blocks;
	}

	public void addOutput(Output out) {
		outputs.add(out);
	}

	public List<Output> getOutput() {
		return outputs;
	}
}
