/*
 * Builds a template from a two-block model, binds a two-column table to its datum data set,
 * exports a report document and reads the table's result set back through a data extraction task.
 * Each row pairs blockOrder with item. The test thus checks that the datum query gives one row per
 * datum, in input order, each carrying the order of its own block.
 */
package com.norsadex.birtgenerator.exporter;

import static org.junit.Assert.assertEquals;

import com.norsadex.birtgenerator.api.BirtTemplate;
import com.norsadex.birtgenerator.api.builders.TemplateBuilder;
import com.norsadex.birtgenerator.api.items.ItemFactory;
import com.norsadex.birtgenerator.api.items.ReportItem;
import com.norsadex.birtgenerator.api.items.TableItem;
import com.norsadex.birtgenerator.model.Datum;
import com.norsadex.birtgenerator.model.builders.BlockBuilder;
import com.norsadex.birtgenerator.model.builders.ReportExportBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.birt.report.engine.api.IDataExtractionTask;
import org.eclipse.birt.report.engine.api.IDataIterator;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IResultSetItem;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BirtReportExporterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void reportDocumentOfModelTemplateListsTheInputRows() throws Exception {
		BirtTemplate template = (BirtTemplate) TemplateBuilder.aTemplate().from(ReportExportBuilder.aReport()
				.withBlocks(BlockBuilder.aBlock().withOrder("1").withDatums(new Datum("item", "Frame"), new Datum("item", "Wheel")).build(),
						BlockBuilder.aBlock().withOrder("2").withDatums(new Datum("item", "Saddle")).build())
				.build()).build();
		ReportDesignHandle design = template.getDesignHandle();
		TableItem table = ItemFactory.createTableItem(design.getElementFactory(), "1", "products", 2, Arrays.asList("item"));
		// Binding the table to the datum data set is what gives its result set the input rows.
		table.getTableHandle().setDataSet(design.findDataSet("datum"));
		template.addReportItems(Collections.<ReportItem>singletonList(table));
		BirtReportExporter exporter = new BirtReportExporter();

		IReportDocument document = exporter.exportReportDocument(design, new File(folder.getRoot(), "report.rptdocument").getAbsolutePath());
		IDataExtractionTask task = exporter.createDataExtractionTask(document);
		// The first result set is taken; the products table is the only bound item in the body.
		task.selectResultSet(((IResultSetItem) task.getResultSetList().get(0)).getResultSetName());
		IDataIterator rows = task.extract().nextResultIterator();
		List<String> values = new ArrayList<>();
		while (rows.next()) {
			values.add(rows.getValue("blockOrder") + ":" + rows.getValue("item"));
		}
		// Task, document and engine are closed in that order, so the task closes before the
		// document it reads.
		task.close();
		document.close();
		exporter.destroyEngine();

		assertEquals(Arrays.asList("1:Frame", "1:Wheel", "2:Saddle"), values);
	}
}
