/*
 * Drives ReportGeneratorMain through its command-line arguments, with the example template copied
 * to a new template folder and output going to a temporary folder. The tests check the text order
 * in the PDF, the debug design written next to each report, each output type and its landscape
 * orientation, separate chart data per chart block, usage output when an argument is missing, and
 * GeneratorException messages. Helpers run main with System.out captured, read text from PDF, Word
 * and spreadsheet outputs, and check that parts occur in a given order.
 */
package com.norsadex.birtgenerator.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norsadex.birtgenerator.api.BirtTemplate;
import com.norsadex.birtgenerator.api.builders.TemplateBuilder;
import com.norsadex.birtgenerator.model.Block;
import com.norsadex.birtgenerator.model.ChartData;
import com.norsadex.birtgenerator.model.Output;
import com.norsadex.birtgenerator.model.builders.BlockBuilder;
import com.norsadex.birtgenerator.model.builders.ReportExportBuilder;
import com.norsadex.birtgenerator.model.parser.ModelParser;
import com.virtubuild.jobagent.api.exceptions.GeneratorException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.birt.report.model.api.ImageHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.elements.structures.EmbeddedImage;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportGeneratorMainTest {

	static final File EXAMPLE = new File("../example");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File templates;
	private File out;

	@Before
	public void setUp() throws Exception {
		templates = folder.newFolder("templates");
		out = folder.newFolder("out");
		// Each test gets its own copy, so no test sees a template changed by another.
		Files.copy(new File(EXAMPLE, "templates/offer.rptdesign").toPath(), new File(templates, "offer.rptdesign").toPath());
	}

	@Test
	public void exampleGivesTableCopiesInBlockOrderAndTheChart() throws Exception {
		String printed = run(new File(EXAMPLE, "input.xml"));

		File report = new File(out, "offer.pdf");
		assertTrue(printed, printed.contains("Report generated and stored at: " + report.getAbsolutePath()));
		String text = pdfText(report);
		// The PDF text has all whitespace removed, so the cells of one row run together, as in
		// 1Frame120.00.
		assertInOrder(text, "1Frame120.00", "1Wheel45.50", "3Saddle30.00", "4JaneDoeOslo");
		ReportDesignHandle design = debugDesign("offer.pdf");
		List<Object> body = design.getBody().getContents();
		// The debug design's body holds four items: tables filtered to orders 1, 3 and 4, with an
		// image in second place.
		assertEquals(4, body.size());
		// Filter values are BIRT expressions, which is why the order is quoted.
		assertEquals("\"1\"", filterValue(body.get(0)));
		assertTrue(body.get(1) instanceof ImageHandle);
		assertEquals("\"3\"", filterValue(body.get(2)));
		assertEquals("\"4\"", filterValue(body.get(3)));
		EmbeddedImage chart = (EmbeddedImage) design.getListProperty("images").get(0);
		assertEquals("image/svg+xml", chart.getType(design.getModule()));
		String svg = imageText(design, 0);
		assertInOrder(svg, "Q1", "Q2", "Q3", "Q4");
		// Matching >25< finds 25 as a whole text node in the SVG, not as part of a longer number.
		assertTrue(svg.contains(">25<"));
	}

	@Test
	public void everyOutputTypeHoldsTheRowsInLandscape() throws Exception {
		String example = Files.readString(new File(EXAMPLE, "input.xml").toPath());
		for (String type : new String[] { "pdf", "doc", "docx", "xls", "xlsx" }) {
			File input = folder.newFile(type + ".xml");
			// Each run rewrites the example's output attributes so that type and orientation
			// change together. The replace needs the exact text type="pdf" orientation="portrait"
			// in the example; if it is missing, nothing changes and the landscape check fails.
			Files.write(input.toPath(), example.replace("type=\"pdf\" orientation=\"portrait\"",
					"type=\"" + type + "\" orientation=\"landscape\"").getBytes(StandardCharsets.UTF_8));
			run(input);
			File report = new File(out, "offer." + type);
			String text;
			boolean landscape;
			if (type.equals("pdf")) {
				text = pdfText(report);
				PdfReader reader = new PdfReader(report.getAbsolutePath());
				// Landscape is judged by page one's size with rotation applied: width greater than
				// height.
				landscape = reader.getPageSizeWithRotation(1).getWidth() > reader.getPageSizeWithRotation(1).getHeight();
			} else if (type.startsWith("doc")) {
				// doc output is read directly as UTF-8 text, while docx is a zip whose body is
				// word/document.xml. In both cases tags become spaces and whitespace runs collapse
				// before the order check.
				text = type.equals("doc") ? new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8)
						: zipEntry(report, "word/document.xml");
				landscape = text.contains("w:orient=\"landscape\"");
				text = text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
			} else {
				// Cells come from the first sheet only and are joined with spaces; landscape is
				// read from that sheet's print setup.
				Sheet sheet;
				try (InputStream in = new FileInputStream(report)) {
					sheet = WorkbookFactory.create(in).getSheetAt(0);
				}
				StringBuilder cells = new StringBuilder();
				for (Row row : sheet) {
					for (Cell cell : row) {
						cells.append(cell.toString()).append(' ');
					}
				}
				text = cells.toString();
				landscape = sheet.getPrintSetup().getLandscape();
			}
			assertInOrder(text, "Frame", "Wheel", "Saddle", "Oslo");
			assertTrue(type, landscape);
		}
	}

	@Test
	public void eachChartBlockGetsItsOwnDataAndOneWithoutParserIsLeftOut() throws Exception {
		List<Block> blocks = new ArrayList<>();
		blocks.add(chartBlock("1", new ChartData("csv", "North,11;South,12")));
		// Block 2's chart data has a null parser type and is expected to be left out, so only two
		// images reach the body.
		blocks.add(chartBlock("2", new ChartData(null, "East,13")));
		blocks.add(chartBlock("3", new ChartData("csv", "West,14")));
		File input = folder.newFile("charts.xml");
		ModelParser.writeModelToFile(input, ReportExportBuilder.aReport().withRefId("offer.rptdesign").withBlocks(blocks)
				.withOutputs(new Output("charts", "pdf", "portrait")).build());

		run(input);

		ReportDesignHandle design = debugDesign("charts.pdf");
		assertEquals(2, design.getBody().getCount());
		String first = imageText(design, 0);
		String second = imageText(design, 1);
		assertTrue(first.contains("North") && first.contains("South") && !first.contains("West"));
		// Each image holds only its own block's data: block 1 has North and South, and block 3 has
		// West.
		assertTrue(second.contains("West") && !second.contains("North"));
	}

	@Test
	public void missingArgumentPrintsUsage() throws Exception {
		// Without -o, main is expected to print usage.
		String printed = capture(() -> ReportGeneratorMain.main(new String[] { "-i", "input.xml", "-t", "templates" }));

		assertTrue(printed, printed.startsWith("Usage example"));
	}

	@Test
	public void missingTemplateAndUnknownTypeEndInGeneratorException() throws Exception {
		String example = Files.readString(new File(EXAMPLE, "input.xml").toPath());
		File noTemplate = folder.newFile("noTemplate.xml");
		// Replacing the template name throughout the input points the refid at a file that is not
		// in the template folder.
		Files.write(noTemplate.toPath(), example.replace("offer.rptdesign", "missing.rptdesign").getBytes(StandardCharsets.UTF_8));
		File unknownType = folder.newFile("unknownType.xml");
		Files.write(unknownType.toPath(), example.replace("type=\"pdf\"", "type=\"txt\"").getBytes(StandardCharsets.UTF_8));

		assertGeneratorException(noTemplate, "missing.rptdesign does not exist!");
		assertGeneratorException(unknownType, "Unknown extension type : txt");
	}

	private void assertGeneratorException(File input, String message) throws Exception {
		try {
			run(input);
			fail("no GeneratorException");
		} catch (GeneratorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	private static Block chartBlock(String order, ChartData data) {
		return BlockBuilder.aBlock().withRefId("sales").withOrder(order).withType("chartblock").withChartData(data).build();
	}

	private String run(File input) throws Exception {
		return capture(() -> ReportGeneratorMain.main(new String[] { "-i", input.getPath(), "-t", templates.getPath(), "-o", out.getPath() }));
	}

	private ReportDesignHandle debugDesign(String report) {
		// Each report is expected to have its final design beside it as <report>_debug.rptdesign,
		// which is reopened here with no resource folder.
		File design = new File(out, report + "_debug.rptdesign");
		return ((BirtTemplate) TemplateBuilder.aTemplate().from(design, null).build()).getDesignHandle();
	}

	private static String imageText(ReportDesignHandle design, int index) {
		EmbeddedImage image = (EmbeddedImage) design.getListProperty("images").get(index);
		return new String(image.getData(design.getModule()), StandardCharsets.UTF_8);
	}

	private static Object filterValue(Object table) {
		return ((FilterCondition) ((TableHandle) table).getListProperty("filter").get(0)).getValue1();
	}

	static String pdfText(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		}
		// All whitespace is stripped, so line and cell breaks don't split the parts being searched
		// for.
		return text.toString().replaceAll("\\s+", "");
	}

	static void assertInOrder(String text, String... parts) {
		int from = 0;
		for (String part : parts) {
			int at = text.indexOf(part, from);
			assertTrue(part + " in order in: " + text, at >= 0);
			// Each search starts after the end of the previous match, so the parts must occur in
			// the given order without overlapping.
			from = at + part.length();
		}
	}

	private static String zipEntry(File zip, String entry) throws Exception {
		try (ZipFile file = new ZipFile(zip); InputStream in = file.getInputStream(file.getEntry(entry))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	interface Action {
		void run() throws Exception;
	}

	static String capture(Action action) throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, and the original stream is restored in finally, so a failing action
		// still gives System.out back.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			action.run();
		} finally {
			System.setOut(original);
		}
		return printed.toString("UTF-8");
	}
}
