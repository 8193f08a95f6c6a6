/*
 * Checks that ModelParser reads back what it writes, and that it reads attributes split across
 * lines. The round-trip test builds a report with a datum block, a parameter block with no id and
 * a chart block whose CSV data holds a newline. It writes that report to a temporary file, then
 * compares the parseToString text of the built model with the text of the models parsed from the
 * file and from the file's text.
 */
package com.norsadex.birtgenerator.model.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsadex.birtgenerator.model.Block;
import com.norsadex.birtgenerator.model.ChartData;
import com.norsadex.birtgenerator.model.Datum;
import com.norsadex.birtgenerator.model.Output;
import com.norsadex.birtgenerator.model.Parameter;
import com.norsadex.birtgenerator.model.ReportExport;
import com.norsadex.birtgenerator.model.builders.BlockBuilder;
import com.norsadex.birtgenerator.model.builders.ReportExportBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writtenModelReadsBackEqualFromFileAndString() throws Exception {
		ReportExport built = ReportExportBuilder.aReport().withRefId("offer.rptdesign")
				.withBlocks(BlockBuilder.aBlock().withRefId("products").withOrder("1").withId("b1").withType("datablock")
						.withDatums(new Datum("item", "Frame"), new Datum("price", "120.00")).build(),
						BlockBuilder.aBlock().withRefId("customer").withOrder("2").withType("datablock")
								.withParameters(new Parameter("name", "Jane"), new Parameter("city", "Oslo")).build(),
						BlockBuilder.aBlock().withRefId("sales").withOrder("3").withType("chartblock")
								.withChartData(new ChartData("csv", "Q1,10\nQ2,25")).build())
				.withOutputs(new Output("offer", "pdf", "landscape")).build();
		File file = folder.newFile("input.xml");

		ModelParser.writeModelToFile(file, built);

		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The chart data must be written as a CDATA section with its newline kept as is, and the
		// file text serves as the failure message.
		assertTrue(text, text.contains("<![CDATA[Q1,10\nQ2,25]]>"));
		String expected = ModelParser.parseToString(built);
		ReportExport fromFile = ModelParser.parseInput(file);
		assertEquals(expected, ModelParser.parseToString(fromFile));
		assertEquals(expected, ModelParser.parseToString(ModelParser.parseInput(text)));
		// Index 2 is the third block, the sales chart, so this checks that its CSV comes back from
		// the file unchanged.
		assertEquals("Q1,10\nQ2,25", fromFile.getReport().getDataBlock().get(2).getChartData().getCdata());
	}

	@Test
	public void attributesOnSeparateLinesRead() throws Exception {
		File file = folder.newFile("input.xml");
		// This hand-written XML puts line breaks between the attributes inside the report and
		// block tags.
		Files.write(file.toPath(), ("<reportexport>\n<report id=\"r\"\nlanguage_code=\"en_US\"\nrefid=\"t.rptdesign\">\n"
				+ "<blocks><block id=\"b1\"\norder=\"1\"\nrefid=\"products\"\ntype=\"datablock\"/></blocks>\n"
				+ "</report>\n</reportexport>\n").getBytes(StandardCharsets.UTF_8));

		Block block = ModelParser.parseInput(file).getReport().getDataBlock().get(0);

		assertEquals("b1", block.getId());
		assertEquals("1", block.getOrder());
		assertEquals("products", block.getRefId());
	}
}
