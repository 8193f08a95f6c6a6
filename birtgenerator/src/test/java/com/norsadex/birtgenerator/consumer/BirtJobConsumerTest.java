/*
 * Runs the job consumer end to end with the example template copied into a temporary template
 * folder. It consumes the example input twice, once with the language code changed to fi_FI and
 * once with the code removed, and compares each result entry with the report file written to temp.
 * It then checks the last generated design. Last, it expects a job with an empty template refid to
 * fail with a GeneratorException.
 */
package com.norsadex.birtgenerator.consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norsadex.birtgenerator.api.BirtTemplate;
import com.norsadex.birtgenerator.generator.BirtJobGenerator;
import com.virtubuild.jobagent.api.JobResult;
import com.virtubuild.jobagent.api.exceptions.GeneratorException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.elements.structures.EmbeddedImage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BirtJobConsumerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void agentJobsGiveTheReportWithPngChartAfterPreload() throws Exception {
		File templates = folder.newFolder("templates");
		File temp = folder.newFolder("temp");
		Files.copy(new File("../example/templates/offer.rptdesign").toPath(), new File(templates, "offer.rptdesign").toPath());
		Properties properties = new Properties();
		properties.setProperty("template_dir", templates.getAbsolutePath());
		properties.setProperty("resource_dir", new File(templates, "resources").getAbsolutePath());
		properties.setProperty("temp_dir", temp.getAbsolutePath());
		// With the producer set to agent, the embedded chart is expected to be PNG, as checked
		// below.
		properties.setProperty("producer", "agent");
		BirtJobGenerator generator = new BirtJobGenerator();
		generator.setProperties(properties);
		BirtJobConsumer consumer = new BirtJobConsumer();
		consumer.setProperties(properties);
		consumer.setJobGenerator(generator);
		String job = new String(Files.readAllBytes(new File("../example/input.xml").toPath()), StandardCharsets.UTF_8);

		assertEquals(0, temp.list((dir, name) -> name.endsWith("preload.doc")).length);
		for (int run = 0; run < 2; run++) {
			// the second job has no language code and must not keep the first job's locale
			String input = run == 0 ? job.replace("en_US", "fi_FI") : job.replace(" language_code=\"en_US\"", "");
			Map<String, byte[]> entries = consumer.consume(input).getEntries();
			File report = new File(temp, "offer.pdf");
			// The first entry key is the absolute path of the written report, and its bytes must
			// equal that file's bytes.
			assertEquals(report.getAbsolutePath(), entries.keySet().iterator().next());
			assertArrayEquals(Files.readAllBytes(report.toPath()), entries.get(report.getAbsolutePath()));
		}
		ReportDesignHandle design = ((BirtTemplate) generator.getGeneratedReport()).getDesignHandle();
		// getGeneratedReport gives the template of the last run, the one with no language code.
		assertNotEquals("fi_FI", design.getStringProperty("locale"));
		assertEquals("image/png", ((EmbeddedImage) design.getListProperty("images").get(0)).getType(design.getModule()));

		try {
			JobResult result = consumer.consume(job.replace("refid=\"offer.rptdesign\"", "refid=\"\""));
			fail("generated: " + result.getEntries().keySet());
		} catch (GeneratorException e) {
			assertEquals("Report template file must be specified!", e.getMessage());
		}
		// The failed job does not remove config.xml from temp.
		assertTrue(new File(temp, "config.xml").exists());
	}
}
