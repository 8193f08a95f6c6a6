/*
 * Turns a raw job string into a report-export model and hands it to an injected job generator.
 * consume parses the string with InputParser, runs the validator, wraps the model in a
 * BirtJobInput and passes it to the generator. setJobGenerator must therefore be called before
 * consume. Validation failures and other generator errors surface as ConsumerException, while
 * GeneratorException passes through.
 */
package com.norsadex.birtgenerator.consumer;

import com.norsadex.birtgenerator.model.ReportExport;
import com.virtubuild.jobagent.api.JobConsumer;
import com.virtubuild.jobagent.api.JobGenerator;
import com.virtubuild.jobagent.api.JobInput;
import com.virtubuild.jobagent.api.JobResult;
import com.virtubuild.jobagent.api.exceptions.ConsumerException;
import com.virtubuild.jobagent.api.exceptions.GeneratorException;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BirtJobConsumer implements JobConsumer {

    private static final Logger logger = LoggerFactory.getLogger(BirtJobConsumer.class.getName());

    private static final String PROPERTY_SOURCEPATH = "sourcepath";

    private final InputParser parser = new InputParser();
    private final InputValidator validator = new InputValidator();

    private String sourcepath;

    private JobGenerator jobGenerator;

    @Override
    public void setProperties(Properties properties) {
        // Stays null when the properties lack a sourcepath key.
        sourcepath = properties.getProperty(PROPERTY_SOURCEPATH);
    }

    @Override
    public void setJobGenerator(JobGenerator jobgenerator) {
        this.jobGenerator = jobgenerator;
    }

    @Override
    public JobResult consume(String rawJob) {
        JobInput job = parse(rawJob);
        return build(job);
    }

    private JobInput parse(String rawJob) {
        logger.info("Parsing raw jobinput");
        ReportExport input = parser.parse(rawJob);
        try {
            // Any exception from the validator, including its checked FileNotFoundException, is
            // wrapped in ConsumerException with the original as cause.
            validator.validate();
        } catch (Exception e) {
            throw new ConsumerException("Could not validate input.", e);
        }
        return new BirtJobInput(input);
    }

    private JobResult build(JobInput job) {
        logger.info("Generating job");
        try {
            return jobGenerator.generate(job);
        } catch (GeneratorException ee) {
            throw ee;
        } catch (Exception e) {
            throw new ConsumerException("Could not Generate job.", e);
        }
    }

}
