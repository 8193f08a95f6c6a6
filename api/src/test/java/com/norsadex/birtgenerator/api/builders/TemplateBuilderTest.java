/*
 * Exercises TemplateBuilder on a two-block export, one block with datums and one with a parameter.
 * The template built from the export is saved and reopened with a resource folder. The test then
 * checks that its data source's FILELIST names a file that parses back to the same export, and
 * that each data set holds blockOrder plus the ids of its values. Exports with no values, item
 * round trips through a saved file, and a build from nothing are covered as well.
 */
package com.norsadex.birtgenerator.api.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsadex.birtgenerator.api.BirtQueryFormatter;
import com.norsadex.birtgenerator.api.BirtTemplate;
import com.norsadex.birtgenerator.api.items.ItemFactory;
import com.norsadex.birtgenerator.api.items.ReportItem;
import com.norsadex.birtgenerator.api.items.TableItem;
import com.norsadex.birtgenerator.model.Datum;
import com.norsadex.birtgenerator.model.Parameter;
import com.norsadex.birtgenerator.model.ReportExport;
import com.norsadex.birtgenerator.model.builders.BlockBuilder;
import com.norsadex.birtgenerator.model.builders.ReportExportBuilder;
import com.norsadex.birtgenerator.model.parser.ModelParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateBuilderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static ReportExport export() {
		return ReportExportBuilder.aReport().withRefId("t.rptdesign")
				.withBlocks(BlockBuilder.aBlock().withOrder("1").withType("datablock")
						.withDatums(new Datum("price", "10"), new Datum("item", "Frame")).build(),
						BlockBuilder.aBlock().withOrder("2").withType("datablock")
								.withParameters(new Parameter("name", "Jane")).build())
				.build();
	}

	@Test
	public void modelTemplateHasDataSourceOverInputAndDataSetsOfItsIds() throws Exception {
		ReportExport export = export();
		File saved = folder.newFile("t.rptdesign");

		// Building from the model is expected to write the export to an input file and point the
		// data source at it. The check below passes both sides through parseToString, so it
		// compares their serialized forms.
		BirtTemplate template = (BirtTemplate) TemplateBuilder.aTemplate().from(export).build();
		template.saveAs(saved.getAbsolutePath());

		ReportDesignHandle design = ((BirtTemplate) TemplateBuilder.aTemplate()
				.from(saved, folder.getRoot().getAbsolutePath()).build()).getDesignHandle();
		DataSourceHandle dataSource = design.findDataSource("datasource");
		File input = new File(dataSource.getStringProperty("FILELIST"));
		assertEquals(ModelParser.parseToString(export), ModelParser.parseToString(ModelParser.parseInput(input)));
		assertEquals(Arrays.asList("blockOrder", "name"), columns(design, "parameter"));
		// The datums were given price first, yet item is expected before price, so the columns
		// don't follow the datums' order.
		assertEquals(Arrays.asList("blockOrder", "item", "price"), columns(design, "datum"));
	}

	@Test
	public void exportWithoutValuesGivesDataSourceAlone() {
		ReportExport export = ReportExportBuilder.aReport().withBlocks(BlockBuilder.aBlock().build()).build();

		ReportDesignHandle design = ((BirtTemplate) TemplateBuilder.aTemplate().from(export).build()).getDesignHandle();

		// A block with no datums or parameters gives one data source and no data sets.
		assertEquals(1, design.getDataSources().getCount());
		assertEquals(0, design.getDataSets().getCount());
	}

	@Test
	public void savedTemplateReopensWithItsItemsAndEmptyBuildIsEmpty() throws Exception {
		BirtTemplate template = (BirtTemplate) TemplateBuilder.aTemplate().from(export()).build();
		ReportDesignHandle design = template.getDesignHandle();
		List<ReportItem> items = new ArrayList<>();
		items.add(ItemFactory.createTableItem(design.getElementFactory(), "1", "products", 2, Arrays.asList("item")));
		template.addReportItems(items);
		File saved = folder.newFile("t.rptdesign");
		template.saveAs(saved.getAbsolutePath());

		// Reopened with a null resource dir, which leaves the session's folder unset.
		List<ReportItem> reopened = TemplateBuilder.aTemplate().from(saved, null).build().getReportItems();

		assertEquals(1, reopened.size());
		assertEquals("products", ((TableItem) reopened.get(0)).getTableHandle().getName());
		// A builder given no source still builds a template, with no table or chart in its body.
		assertTrue(TemplateBuilder.aTemplate().build().getReportItems().isEmpty());
	}

	private static List<String> columns(ReportDesignHandle design, String dataSet) {
		List<String> names = new ArrayList<>();
		String queryText = ((OdaDataSetHandle) design.findDataSet(dataSet)).getQueryText();
		for (String mapping : new BirtQueryFormatter().parseColumnMappings(queryText)) {
			// The column name is the text between the opening brace and the first semicolon:
			// {item;STRING;...} gives item.
			names.add(mapping.substring(1, mapping.indexOf(';')));
		}
		return names;
	}
}
