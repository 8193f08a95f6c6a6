/*
 * Reads report settings from a Properties object into typed fields and exposes them through
 * getters. readProperties must be called first; until then the file and setting fields keep their
 * defaults (null, false, "png"). It resolves the folders, then plain settings, then derived files,
 * because the dictionary name depends on the locale and both derived files depend on the folders.
 * Missing required keys only log warnings, while a configured template or temp folder that does
 * not exist throws.
 */
package com.norsadex.birtgenerator.resources;

import java.io.File;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReportProperties reads, validates and stores properties for resources,
 * settings or files
 */
public class ReportProperties {
	private static final Logger logger = LoggerFactory.getLogger(ReportProperties.class);

	/**
	 * Input property names
	 */
	private static final String TEMP_DIR = "temp_dir";
	private static final String TEMPLATE_DIR = "template_dir";
	public static final String RESOURCE_DIR = "resource_dir";
	private static final String OUTPUT_FILE_NAME = "output_file_name";
	private static final String OUTPUT_FILE_EXTENSION = "output_file_extension";
	private static final String OUTPUT_FILE_ORIENTATION = "output_file_orientation";
	private static final String REPORT_LOCALE = "report_locale";
	private static final String REPORT_TEMPLATE_FILE_NAME = "report_template_file_name";
	private static final String CHART_TYPE = "chart_type";
	private static final String SAVE_DESIGN = "save_design";

	/**
	 * Default file names/prefixes
	 */
	private static final String RUNTIME_DATASRC_NAME = "config";
	private static final String DICTIONARY_PREFIX = "inputdata";

	/**
	 * Report input properties
	 */
	private File templateDir;
	private File resourceDir;
	private File tempDir;

	/**
	 * Report input/output files path
	 */
	private File runtimeDataSrcFile;
	private File blockMapperFile;
	private File dictionaryFile;

	/**
	 * Report input/output file names
	 */
	private String templateFileName;
	private String outputFileName;
	private String outputFileExtension;
	private String outputFileOrientation;

	/**
	 * Input properties
	 */
	private final Properties properties;

	/**
	 * Report properties
	 */
	private String reportLocale;
	private boolean saveDesign = false;
	/*
	 * Use or not the block mapper file to properly match data block to report data
	 * blocks
	 */
	private final boolean USE_BLOCK_MAPPER = false;

	private String chartType = "png";

	public ReportProperties(Properties properties) {
		this.properties = properties;
	}

	public void readProperties() {
		readFolders();
		// settings first, so the locale is known when the dictionary file is chosen
		readSettings();
		readFiles();
	}

	private void readFolders() {
		// The template folder is read before the resource folder because createResourceFolder
		// checks containment against templateDir.
		String pathToTemplateDir = readProperty(TEMPLATE_DIR);
		// An absent key skips the folder and leaves it null; a set path that does not exist throws
		// RuntimeException.
		if (pathToTemplateDir != null) {
			templateDir = new File(pathToTemplateDir);
			validateFolder(templateDir);
		}

		String pathToResourceDir = readProperty(RESOURCE_DIR);
		if (pathToResourceDir != null) {
			resourceDir = new File(pathToResourceDir);
			createResourceFolder(resourceDir);
		}

		String pathToTempDir = readProperty(TEMP_DIR);
		if (pathToTempDir != null) {
			tempDir = new File(pathToTempDir);
			validateFolder(tempDir);
		}
	}

	/**
	 * Runtime data source file is located in tempDir
	 */
	private void readFiles() {
		dictionaryFile = readInputDataDictionaryFile(reportLocale);

		String dataSourceFileName = RUNTIME_DATASRC_NAME + ".xml";
		// With tempDir null, the two-argument File constructor yields the relative path config.xml
		// in the working directory.
		runtimeDataSrcFile = new File(tempDir, dataSourceFileName);
	}

	private void readSettings() {
		try {
			templateFileName = readProperty(REPORT_TEMPLATE_FILE_NAME);
			saveDesign = saveDesign();
			reportLocale = readOptionalProperty(REPORT_LOCALE);
			outputFileName = readProperty(OUTPUT_FILE_NAME);
			outputFileExtension = readProperty(OUTPUT_FILE_EXTENSION);
			outputFileOrientation = readOptionalProperty(OUTPUT_FILE_ORIENTATION);

			// chartType keeps its "png" default unless chart_type is present.
			if (readOptionalProperty(CHART_TYPE) != null) {
				chartType = readOptionalProperty(CHART_TYPE);
			}

		} catch (Exception e) {
			// Any exception is only logged; fields assigned before it keep their new values and
			// the rest keep their defaults.
			logger.error(e.getMessage());
		}
	}

	/**
	 * Only the exact, case-sensitive string "true" enables saving; "TRUE", "yes" or a missing key
	 * all give false.
	 */
	private boolean saveDesign() {
		String save = properties.getProperty(SAVE_DESIGN);
		if (save == null) {
			logger.warn("Property: " + SAVE_DESIGN + " not set!");
			return false;
		}
		return save.equals("true");
	}

	/**
	 * Checks existence only, so a regular file passes as well as a folder.
	 */
	public void validateFolder(File file) {
		if (file == null || !file.exists()) {
			throw new RuntimeException("File: [" + file + "] is null or does not exists");
		}
	}

	/**
	 * Null or empty values are logged but still returned unchanged, so callers may receive an
	 * empty string; a null properties object gives null without a warning.
	 */
	public String readProperty(String key) {
		if (properties != null) {
			String value = properties.getProperty(key);
			if (value == null || value.isEmpty()) {
				logger.warn("Property: [" + key + "] not set!");
			}
			return value;
		} else {
			return null;
		}
	}

	/**
	 * The resource folder is expected to be a child of the template directory
	 */
	private void createResourceFolder(File resourceDir) {
		if (resourceDir != null) {
			// Being outside the template folder only logs a warning and does not stop creation.
			if (!pathToFolderIsInsideParent(templateDir, resourceDir)) {
				logger.warn("Resource folder must be located inside template directory!");
			}
			// mkdir creates only the last path element, so nothing is created when the parent
			// folder is missing.
			if (!resourceDir.exists() && !resourceDir.isDirectory()) {
				resourceDir.mkdir();
				logger.info("Resource folder: " + resourceDir.getAbsolutePath() + " created!");
			}
		}
	}

	/**
	 * Only the immediate parent counts: the child's parent path string must equal the parent's
	 * absolute path. A missing parent or a child without a parent path is not inside.
	 */
	private boolean pathToFolderIsInsideParent(File parent, File child) {
		// child.getParent() is not made absolute, so a relative path such as "templates/res" gives
		// "templates", which never equals an absolute parent path.
		String thisChildsParent = child.getParent();
		return parent != null && thisChildsParent != null && thisChildsParent.equals(parent.getAbsolutePath());
	}

	/**
	 * Dictionary file takes the format "inputdata_{locale}.properties", e.g.,
	 * inputdata_en_US.properties
	 */
	private File readInputDataDictionaryFile(String locale) {
		// The locale-specific name is tried first, then plain inputdata.properties; null means
		// neither exists as a regular file. A null resourceDir resolves both names against the
		// working directory.
		String dictionaryName = DICTIONARY_PREFIX + "_" + locale + ".properties";
		File dictFile = new File(resourceDir, dictionaryName);
		if (dictFile.exists() && dictFile.isFile()) {
			logger.info("Using: " + dictFile.getAbsolutePath() + " to translate inpudata");
			return dictFile;
		}
		dictionaryName = DICTIONARY_PREFIX + ".properties";
		dictFile = new File(resourceDir, dictionaryName);
		if (dictFile.exists() && dictFile.isFile()) {
			logger.info("Using (default): " + dictFile.getAbsolutePath() + " to translate inpudata");
			return dictFile;
		}

		return null;
	}

	/**
	 * Unlike readProperty, it logs no warning and passes empty strings through.
	 */
	private String readOptionalProperty(String key) {
		if (properties != null) {
			return properties.getProperty(key);
		} else {
			return null;
		}
	}

	public File getTemplateDir() {
		return templateDir;
	}

	public File getTempDir() {
		return tempDir;
	}

	public String getTemplateFileName() {
		return templateFileName;
	}

	public File getBlockMapperFile() {
		return blockMapperFile;
	}

	public File getRuntimeDataSrcFile() {
		return runtimeDataSrcFile;
	}

	public String getRuntimeDataSrcName() {
		return RUNTIME_DATASRC_NAME;
	}

	public boolean useBlockMapper() {
		return USE_BLOCK_MAPPER;
	}

	public File getResourceDir() {
		return this.resourceDir;
	}

	public File getInputDataDictionary() {
		return this.dictionaryFile;
	}

	public String getOutputFileName() {
		return this.outputFileName;
	}

	public String getOutputFileExtension() {
		return this.outputFileExtension;
	}

	public String getOutputFileOrientation() {
		return this.outputFileOrientation;
	}

	public boolean getSaveDesign() {
		return this.saveDesign;
	}

	public String getLocale() {
		return this.reportLocale;
	}

	public String getChartType() {
		return this.chartType;
	}
}
