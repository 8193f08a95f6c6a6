/*
 * Pairs one parsed report export with the report settings. setup writes the export through
 * ModelParser to the runtime data source file chosen by ReportProperties, getBlocks exposes its
 * data blocks, and createDictionary loads a translation properties file. setup needs
 * ReportProperties.readProperties to have run first, since the destination file is only set there.
 */
package com.norsadex.birtgenerator.resources;

import com.norsadex.birtgenerator.model.Block;
import com.norsadex.birtgenerator.model.ReportExport;
import com.norsadex.birtgenerator.model.parser.ModelParser;
import com.virtubuild.jobagent.api.exceptions.GeneratorException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReportInputData, reads and associates different properties with their
 * appropriate resources/classes
 */
public class ReportInputData {
	private static final Logger logger = LoggerFactory.getLogger(ReportInputData.class);
	private final ReportExport inputData;
	private final ReportProperties reportProperties;

	public ReportInputData(ReportExport inputData, ReportProperties reportProperties) {
		this.inputData = inputData;
		this.reportProperties = reportProperties;
	}

	/**
	 * Initializes inputData and stores it as runtimeDataSrcFile
	 */
	public void setup() {
		// A missing block list only logs a warning; the export is still written.
		if (inputData.getReport().getDataBlock() == null) {
			logger.warn("No blocks in configuration data file!");
		}
		File runtimeDataSrcFile = reportProperties.getRuntimeDataSrcFile();
		storeConfigurationData(runtimeDataSrcFile);
	}

	public void storeConfigurationData(File destination) {
		try {
			ModelParser.writeModelToFile(destination, inputData);
		} catch (IOException e) {
			throw new GeneratorException("Input data could not be stored!", e);
		}
	}

	public List<Block> getBlocks() {
		// May return null, the same case setup warns about.
		return inputData.getReport().getDataBlock();
	}

	public Properties createDictionary(File dictFile) {
		Properties props = new Properties();
		// try-with-resources closes the stream even when load fails; a missing or unreadable file
		// ends as a GeneratorException naming its absolute path.
		try (FileInputStream in = new FileInputStream(dictFile)) {
			props.load(in);
		} catch (IOException e) {
			throw new GeneratorException("Could not read: " + dictFile.getAbsolutePath(), e);
		}

		return props;
	}
}
