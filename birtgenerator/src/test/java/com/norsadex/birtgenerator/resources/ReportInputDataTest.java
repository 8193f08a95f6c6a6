/*
 * Checks, inside a JUnit temporary folder, how report properties find files under a resource
 * directory: one test checks which locale's input data dictionary is loaded, the other that a
 * resource directory alone is read. The dictionary helper builds ReportProperties and
 * ReportInputData the same way each time, so the two lookups differ only by locale.
 */
package com.norsadex.birtgenerator.resources;

import static org.junit.Assert.assertEquals;

import com.norsadex.birtgenerator.model.ReportExport;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportInputDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void dictionaryOfTheLocaleIsLoadedElseTheDefaultOne() throws Exception {
		File resources = folder.newFolder("resources");
		Files.write(new File(resources, "inputdata.properties").toPath(), "price=Price".getBytes());
		Files.write(new File(resources, "inputdata_nb_NO.properties").toPath(), "price=Pris".getBytes());

		assertEquals("Pris", dictionary(resources, "nb_NO").getProperty("price"));
		// No en_US file is written, so this lookup expects the value from the base
		// inputdata.properties, while nb_NO has its own file.
		assertEquals("Price", dictionary(resources, "en_US").getProperty("price"));
	}

	@Test
	public void resourceDirWithoutTemplateDirIsStillRead() throws Exception {
		File resources = folder.newFolder("resources");
		Properties properties = new Properties();
		// Only resource_dir is given, and readProperties is expected to accept the missing
		// template_dir and still report the folder.
		properties.setProperty("resource_dir", resources.getAbsolutePath());
		ReportProperties reportProperties = new ReportProperties(properties);
		reportProperties.readProperties();
		assertEquals(resources, reportProperties.getResourceDir());
	}

	private Properties dictionary(File resources, String locale) {
		Properties properties = new Properties();
		properties.setProperty("template_dir", folder.getRoot().getAbsolutePath());
		properties.setProperty("resource_dir", resources.getAbsolutePath());
		properties.setProperty("temp_dir", folder.getRoot().getAbsolutePath());
		properties.setProperty("report_locale", locale);
		ReportProperties reportProperties = new ReportProperties(properties);
		reportProperties.readProperties();
		return new ReportInputData(new ReportExport(), reportProperties).createDictionary(reportProperties.getInputDataDictionary());
	}
}
