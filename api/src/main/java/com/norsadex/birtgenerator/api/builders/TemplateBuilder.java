/*
 * Builds a Template in one of three ways, picked in build() by which inputs were set. A report
 * export takes precedence over a template file, and with neither an empty design is made. The
 * export path writes the export to a temporary file and creates an empty design. It binds a
 * BirtElementFactory to that design and parses the export into datasets. It then adds one data
 * source pointing at the temporary file, adds one Birt dataset per parsed DataSet, and prunes
 * unused column bindings across the whole module. The factory field is shared state, set only at
 * the start of the export path and read by addDataSource and addDataSets.
 */
package com.norsadex.birtgenerator.api.builders;

import com.norsadex.birtgenerator.api.BirtElementFactory;
import com.norsadex.birtgenerator.api.BirtEngine;
import com.norsadex.birtgenerator.api.BirtQueryFormatter;
import com.norsadex.birtgenerator.api.BirtTemplate;
import com.norsadex.birtgenerator.api.QueryFormatter;
import com.norsadex.birtgenerator.api.Template;
import com.norsadex.birtgenerator.api.items.DataSet;
import com.norsadex.birtgenerator.api.parsers.ReportExportParser;
import com.norsadex.birtgenerator.api.utils.FileIOUtils;
import com.norsadex.birtgenerator.model.ReportExport;
import com.norsadex.birtgenerator.model.parser.ModelParser;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.DesignElement;
import org.eclipse.birt.report.model.core.Module;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the model builder template from a report export. The report export
 * info is written to temporary file and the required dataset(s) are added to
 * the template.
 */
public class TemplateBuilder {

	private static final Logger logger = LoggerFactory
			.getLogger(TemplateBuilder.class.getName());

	/**
	 * Shared name that links each created dataset to the single data source, so both calls must
	 * pass the same string.
	 */
	private static final String DATASOURCE_NAME = "datasource";

	private ReportExport reportExport;

	/**
	 * Assigned only in buildTemplateFromModel, so addDataSource and addDataSets must run after
	 * that assignment or they fail on a null field.
	 */
	private BirtElementFactory birtElementFactory;

	private File templateFile;

	private String resourceDir;

	/**
	 * Entry point of the builder.
	 */
	public static TemplateBuilder aTemplate() {
		return new TemplateBuilder();
	}

	public TemplateBuilder from(ReportExport reportExport) {
		this.reportExport = reportExport;
		return this;
	}

	/**
	 * resourceDir is stored as given, so null is passed on unchanged to createDesignFromFile.
	 */
	public TemplateBuilder from(File templateFile, String resourceDir) {
		this.templateFile = templateFile;
		this.resourceDir = resourceDir;
		return this;
	}

	public Template build() {
		// If both from methods were called, the export wins and the template file is ignored.
		if (reportExport != null) {
			return buildTemplateFromModel(reportExport,
					new BirtQueryFormatter());
		} else if (templateFile != null) {
			return buildTemplateFromFile(templateFile, resourceDir);
		} else {
			return buildTemplate();
		}
	}

	private Template buildTemplate() {
		BirtEngine engine = BirtEngine.getEngine();
		ReportDesignHandle design = engine.createDesign();
		return new BirtTemplate(design);
	}

	private Template buildTemplateFromModel(ReportExport data,
			QueryFormatter queryFormatter) {
		// The export is written before any design exists; if writing fails a RuntimeException ends
		// the build and no template is returned.
		File tmpDataSource = writeDataSourceToDisk(data);
		Template designTemplate = buildTemplate();

		// after creating the design create birt factory
		birtElementFactory = new BirtElementFactory(
				(BirtTemplate) designTemplate);

		// parse() must run before getDataSets() so that the parser has filled its dataset list.
		ReportExportParser parser = new ReportExportParser(data, queryFormatter);
		parser.parse();

		// Add data source to template
		addDataSource(designTemplate, tmpDataSource);

		// Add DataSet

		List<DataSet> dataSets = parser.getDataSets();
		// With no datasets the template keeps its data source but has no dataset, and bindings are
		// left untouched.
		if (!dataSets.isEmpty()) {
			addDataSets(designTemplate, dataSets, queryFormatter);
			// Pruning runs after all datasets are added, over every element of the design's
			// module.
			updateBindings(((BirtTemplate) designTemplate).getDesignHandle()
					.getModule());
		} else {
			logger.warn("No datasets are found and will not be created on the template!");
		}
		return designTemplate;
	}

	private Template buildTemplateFromFile(File file, String res) {
		BirtEngine engine = BirtEngine.getEngine();
		ReportDesignHandle designFromFile = engine.createDesignFromFile(file,
				res);

		return new BirtTemplate(designFromFile);
	}

	private void addDataSource(Template template, File dataSourceFile) {
		DataSourceHandle dataSourceHandle = birtElementFactory.createDataSource(
				dataSourceFile, DATASOURCE_NAME);
		((BirtTemplate) template).addDataSource(dataSourceHandle);
	}

	/**
	 * for each dataset get the name and query text - creates the dataset
	 * 
	 * @param template
	 * @param dataSets
	 * @param queryFormatter
	 */
	private void addDataSets(Template template, List<DataSet> dataSets,
			QueryFormatter queryFormatter) {
		for (DataSet dataSet : dataSets) {
			String dataSetName = dataSet.getName();
			String queryText = queryFormatter
					.createQueryTextFromDataSet(dataSet);

			DataSetHandle dsh = birtElementFactory.createDataSet(dataSetName,
					DATASOURCE_NAME, queryText);

			((BirtTemplate) template).addDataSet(dsh);
		}
	}

	/**
	 * Removes the any unused bindings on elements causing a semantic exception
	 * 
	 * @param module
	 */
	private void updateBindings(Module module) {
		List<DesignElement> allElements = module.getAllElements();
		for (DesignElement designElement : allElements) {
			// Only elements whose handle is a ReportItemHandle have bindings pruned. A failure on
			// one element is logged and the loop continues with the rest.
			DesignElementHandle handle = designElement.getHandle(module);
			if (handle instanceof ReportItemHandle) {
				ReportItemHandle reportItemHandle = (ReportItemHandle) handle;
				try {
					reportItemHandle.removedUnusedColumnBindings();
				} catch (SemanticException e) {
					logger.error("could not update bindings", e);
				}
			}
		}
	}

	private File writeDataSourceToDisk(ReportExport data) {
		// On IOException the error is logged and the build fails, because the data source would
		// be missing its data.
		File tmpFile = FileIOUtils.createTempFile();
		try {
			ModelParser.writeModelToFile(tmpFile, data);
		} catch (IOException e) {
			logger.error("could not write datasource to tmp dir", e);
			throw new RuntimeException("Data source could not be written to: " + tmpFile.getAbsolutePath(), e);
		}
		return tmpFile;
	}
}
