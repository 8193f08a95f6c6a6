package com.norsadex.birtgenerator.generator;

import com.norsadex.birtgenerator.api.BirtTemplate;
import com.norsadex.birtgenerator.api.Template;
import com.norsadex.birtgenerator.consumer.BirtJobInput;
import com.norsadex.birtgenerator.exporter.BirtReportExporter;
import com.norsadex.birtgenerator.model.Output;
import com.norsadex.birtgenerator.model.ReportExport;
import com.norsadex.birtgenerator.resources.Preloader;
import com.virtubuild.jobagent.api.JobGenerator;
import com.virtubuild.jobagent.api.JobInput;
import com.virtubuild.jobagent.api.JobResult;
import com.virtubuild.jobagent.api.ProductionJobResult;
import com.virtubuild.jobagent.api.exceptions.GeneratorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for generating output from VirtuBuild Document Generator.
 *
 *
 */
public class BirtJobGenerator implements JobGenerator {

    /**
     * The logger.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(BirtJobGenerator.class.getName());

    private final static String REPORT_LOCALE = "report_locale";
    private final static String REPORT_TEMPLATE_FILE_NAME = "report_template_file_name";
    private final static String PRODUCER_TYPE = "producer";

    private Properties properties;

    private String tempDir;
    private String saveDesign;

    private Template generatedReportDesign;

    private File outputFile;

    @Override
    public JobResult generate(JobInput job) {
        // The job must be a BirtJobInput; any other JobInput fails here with a ClassCastException.
        BirtJobInput birtJob = (BirtJobInput) job;
        ReportExport reportExport = birtJob.getBirtInput();
        List<String> birtResult = buildBirt(reportExport);

        return createJobResult(birtResult);
    }

    /**
     * Each path becomes a key mapped to the full file contents. One unreadable file fails the
     * whole result instead of being skipped, and an empty path list gives an empty result.
     */
    private JobResult createJobResult(List<String> birtResult) {
        ProductionJobResult result = new ProductionJobResult();

        for (String path : birtResult) {

            try {
                File file = new File(path);

                byte[] byteArray = Files.readAllBytes(file.toPath());
                result.put(path, byteArray);

            } catch (IOException e) {
                throw new GeneratorException("Could not create result from file: " + path, e);
            }

        }

        return result;
    }

    @Override
    public void setProperties(Properties props) {
        // Keys from birtdefault.properties are loaded first and the caller's keys then override
        // them, so a caller value for temp_dir replaces the default one.
        this.properties = addToDefaultproperties(props);

        this.tempDir = this.properties.getProperty("temp_dir");
        this.saveDesign = this.properties.getProperty("save_design");

        String producerType = this.properties.getProperty(PRODUCER_TYPE);

        // Preloading runs only when Preloader accepts the configured producer type, and it
        // receives the merged properties.
        if (Preloader.runPreLoader(producerType)) {
            Preloader.preload(this.properties);
        }
    }

    private String outputFileName;
    private String outputFileExtension;
    private String outputFileOrientation;

    /**
     * setProperties must be called first. The input's locale and template name are written into
     * the same Properties object that the ReportGenerator below reads, so they must be stored
     * before it is created.
     */
    public List<String> buildBirt(ReportExport inputData) {
        List<String> result = new ArrayList<>();

        readPropertiesFromInputData(inputData);

        try {
            ReportGenerator reportGenerator = createReportGenerator(this.properties);
            logger.info("Starting VirtuBuild Document Generator");
            this.generatedReportDesign = reportGenerator.generateReport(inputData);

            this.outputFile = exportToReadableReport(this.generatedReportDesign);

            // A missing output file is only logged, and the caller gets an empty list rather than
            // an exception.
            if (this.outputFile == null || !this.outputFile.exists()) {
                logger.error("The output could not be stored to temporary location, an empty result will be returned!");
            } else {
                result.add(this.outputFile.getAbsolutePath());
            }
        } catch (GeneratorException ee) {
            throw ee;
        } catch (Throwable e) {
            throw new GeneratorException("Could not build Birt output.", e);
        }

        return result;
    }

    private  File exportToReadableReport(Template generatedReportDesign) {
        // The target file is resolved and checked before anything is exported; for example, name
        // "offer" and type "pdf" give "offer.pdf" inside the temp directory.
        File outputFile = createOutputFile(this.outputFileName, this.outputFileExtension);

        BirtTemplate birtTemplate = (BirtTemplate) generatedReportDesign;
        ReportDesignHandle designHandle = birtTemplate.getDesignHandle();

        BirtReportExporter reportExporter = new BirtReportExporter();

        // Only "true", in any case, enables saving the design; null or any other text means false.
        reportExporter.export(designHandle, outputFile, this.outputFileExtension,
                this.outputFileOrientation, Boolean.parseBoolean(saveDesign));

        return outputFile;
    }

    private Properties addToDefaultproperties(Properties globalProperties) {
        Properties defaultProperties = new Properties();

        // Any IOException while reading the defaults is reported as the defaults file being
        // missing.
        URL url = this.getClass().getClassLoader().getResource("birtdefault.properties");
        InputStream in = null;
        try {
            in = url.openStream();
            defaultProperties.load(in);
        } catch (IOException e) {
            throw new GeneratorException("Default BIRT properties 'birtdefault.properties' not found!");
        } finally {
            IOUtils.closeQuietly(in);
        }

        // Only entries whose key and value are both Strings are copied over.
        for (String key : globalProperties.stringPropertyNames()) {
            defaultProperties.setProperty(key, globalProperties.getProperty(key));
        }

        return defaultProperties;
    }

    /**
     * Reads the global settings of the report from the given input data. Fails
     * if any required parameters are missing from the input data. Saves the read
     * properties to the properties of this generator.
     *
     * @param reportExport
     * @throws GeneratorException
     */
    public void readPropertiesFromInputData(ReportExport reportExport) {

        String reportLocale = reportExport.getReport().getLanguageCode();
        // A missing locale only logs a warning; an empty string is still stored.
        addOptionalProperty(REPORT_LOCALE, reportLocale, "Report locale is not specified!");

        String reportTemplateFile = reportExport.getReport().getRefId();
        // The template name comes from the report refid and must be neither null nor empty.
        addProperty(REPORT_TEMPLATE_FILE_NAME, reportTemplateFile, "Report template file must be specified!");

        Output outputData = getOutPut(reportExport);
        readOutputProperties(outputData);

    }

    /**
     * Reads name, type and orientation of the output file from the given
     * output data.
     *
     * @param outputData
     */
    public void readOutputProperties(Output outputData) {

        this.outputFileName = outputData.getName();
        this.outputFileExtension = outputData.getType();
        this.outputFileOrientation = outputData.getOrientation();
    }

    /**
     * Returns the first output from the given input data. Throws the exception
     * if no output is defined.
     *
     * @param inputData
     * @return
     * @throws GeneratorException if the input data contains no output.
     */
    public Output getOutPut(ReportExport inputData) {
        // Only the first output entry is used; any further entries are ignored.
        if (inputData.getReport().getOutput() != null && !inputData.getReport().getOutput().isEmpty()) {
            return inputData.getReport().getOutput().get(0);
        }

        throw new GeneratorException("output tag is missing from input file!");
    }

    /**
     * Adds the given value to the properties with the specified key. If
     * value is null or empty, an exception is thrown with the message.
     *
     * @param key
     * @param value
     * @param msg
     * @throws GeneratorException if the given value is null or empty.
     */
    private void addProperty(String key, String value, String msg) {
        if (value != null && !value.isEmpty()) {
            properties.put(key, value);
        } else {
            throw new GeneratorException(msg);
        }
    }

    /**
     * Adds the given value to the properties with the specified key. If
     * the value is null, then it only logs a warning using the msg and removes the key, so a
     * value from an earlier job is not kept.
     *
     * @param key
     * @param value
     * @param msg
     */
    private  void addOptionalProperty(String key, String value, String msg) {
        if (value == null) {
            logger.warn(msg);
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    /**
     * Creates a file with the given filename and file extension.
     *
     * @exception RuntimeException file could not be created either because the
     * temporary folder could not be found
     * @param name
     * @param outputExtension
     */
    private File createOutputFile(String name, String outputExtension) {
        // The temp directory is checked on every call, so removing it between jobs makes the next
        // export fail.
        if (tempDir == null || !new File(tempDir).exists()) {
            throw new RuntimeException("No valid temporary folder specified, no output will be generated!");
        }

        String fileName = name + "." + outputExtension;
        File file = new File(tempDir, fileName);

        try {
            // This rejects a name or extension that resolves outside the temp directory, for
            // example the name "../x".
            if (!isInsideDirectory(new File(tempDir), file)) {
                throw new RuntimeException("Output file: " + fileName + " is not located inside the temporary folder, no output will be generated!");
            }
        } catch (IOException e) {
            throw new RuntimeException("Output file: " + fileName + " could not be resolved, no output will be generated!", e);
        }

        return file;

    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator keeps a sibling folder from matching: "/tmp/out/" does not prefix
        // "/tmp/outer/a.pdf".
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Creates a new report generator.
     *
     * @param properties
     * @return report generator
     */
    private ReportGenerator createReportGenerator(Properties properties) {
        return new ReportGenerator(properties);
    }

    /**
     * Holds the result of the last buildBirt call, or null before the first one.
     */
    public Template getGeneratedReport() {
        return this.generatedReportDesign;
    }

    public File getOutputFile() {
        return outputFile;
    }

}
