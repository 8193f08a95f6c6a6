/*
 * Plain stand-in for the job agent host program, which cannot be had here. It does what the agent
 * does with a plug-in and no more: it reads a properties file, creates the consumer and generator
 * classes it names (keys consumer.class and generator.class), hands both the properties, gives the
 * consumer its generator, passes consume() the text of each job file, and writes each entry of the
 * JobResult into the output directory.
 */
package jobagent.host;

import com.virtubuild.jobagent.api.JobConsumer;
import com.virtubuild.jobagent.api.JobGenerator;
import com.virtubuild.jobagent.api.JobResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

public class JobAgentHost {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("Usage: JobAgentHost agent.properties outputDir/ job.xml [job.xml ...]");
			return;
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			properties.load(in);
		}
		File outputDir = new File(args[1]);
		outputDir.mkdirs();

		JobGenerator generator = (JobGenerator) create(properties.getProperty("generator.class"));
		JobConsumer consumer = (JobConsumer) create(properties.getProperty("consumer.class"));
		generator.setProperties(properties);
		consumer.setProperties(properties);
		consumer.setJobGenerator(generator);

		for (int i = 2; i < args.length; i++) {
			String job = new String(Files.readAllBytes(new File(args[i]).toPath()), StandardCharsets.UTF_8);
			JobResult result = consumer.consume(job);
			for (Map.Entry<String, byte[]> entry : result.getEntries().entrySet()) {
				File file = new File(outputDir, new File(entry.getKey()).getName());
				Files.write(file.toPath(), entry.getValue());
				System.out.println("Job result stored at: " + file.getAbsolutePath());
			}
		}
	}

	private static Object create(String className) throws Exception {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
