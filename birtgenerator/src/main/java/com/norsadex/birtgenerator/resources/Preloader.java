/*
 * Warms up the report engine by building a default template, exporting it once as a "doc" file
 * into the folder named by the temp_dir property and deleting that file again. runPreLoader is a
 * separate check that decides from a producer type whether preloading applies.
 */
package com.norsadex.birtgenerator.resources;

import com.norsadex.birtgenerator.api.BirtTemplate;
import com.norsadex.birtgenerator.api.builders.TemplateBuilder;
import com.norsadex.birtgenerator.exporter.BirtReportExporter;

import java.io.File;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preloader exports a sample report to warm up birt framework
 */
public class Preloader {
	private static final Logger logger = LoggerFactory.getLogger(Preloader.class.getName());
	private static final String TEMP_DIR = "temp_dir";
	private static final String PRODUCER_TYPE = "producer";

	public static void preload(Properties properties) {
		String tmpDir = properties.getProperty(TEMP_DIR);
		String outputFileName = generateUniqueName();
		// A random UUID keeps concurrent runs apart; with temp_dir "/tmp" the path is "/tmp/" +
		// uuid + "preload.doc", with no separator before "preload".
		String outputFilePath = tmpDir + File.separator + outputFileName + "preload.doc";

		BirtTemplate template = (BirtTemplate) TemplateBuilder.aTemplate().build();

		BirtReportExporter exporter = new BirtReportExporter();
		exporter.export(template.getDesignHandle(), new File(outputFilePath), "doc", "", false);
		removeFile(outputFilePath);
		logger.info("Report generator preloaded!");
	}

	private static String generateUniqueName() {
		return String.valueOf(UUID.randomUUID());
	}

	/**
	 * Returns true for any non-null type other than "gui"; a null type logs a warning and, like
	 * "gui", returns false.
	 */
	public static boolean runPreLoader(String producerType) {
		if (producerType == null) {
			logger.warn("Property: " + PRODUCER_TYPE + " not set!");
		} else if (!producerType.equals("gui")) {
			return true;
		}
		return false;
	}

	private static void removeFile(String outputFilePath) {
		File file = new File(outputFilePath);
		if (file.exists()) {
			file.delete();
		}
	}
}
