package com.norsadex.birtgenerator.api;

import java.io.File;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Creates the XML data sources and data sets of a template; the caller adds them to it.
 */
public class BirtElementFactory {

	private static final String XML_DATA_SOURCE = "org.eclipse.datatools.enablement.oda.xml";
	private static final String XML_DATA_SET = XML_DATA_SOURCE + ".dataSet";
	private static final String FILELIST = "FILELIST";

	private final ElementFactory elementFactory;

	public BirtElementFactory(BirtTemplate template) {
		this.elementFactory = template.getDesignHandle().getElementFactory();
	}

	/**
	 * An XML data source that reads the given file.
	 */
	public DataSourceHandle createDataSource(File dataSourceFile, String name) {
		OdaDataSourceHandle dataSource = elementFactory.newOdaDataSource(name, XML_DATA_SOURCE);
		try {
			dataSource.setProperty(FILELIST, dataSourceFile.getAbsolutePath());
		} catch (SemanticException e) {
			throw new RuntimeException("Data source: " + name + " could not be created!", e);
		}
		return dataSource;
	}

	/**
	 * An XML data set on the named data source, with the given query text.
	 */
	public DataSetHandle createDataSet(String name, String dataSourceName, String queryText) {
		OdaDataSetHandle dataSet = elementFactory.newOdaDataSet(name, XML_DATA_SET);
		try {
			dataSet.setDataSource(dataSourceName);
			dataSet.setQueryText(queryText);
		} catch (SemanticException e) {
			throw new RuntimeException("Data set: " + name + " could not be created!", e);
		}
		return dataSet;
	}
}
