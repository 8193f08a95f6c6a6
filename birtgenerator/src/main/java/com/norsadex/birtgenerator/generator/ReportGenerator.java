package com.norsadex.birtgenerator.generator;

import com.norsadex.birtgenerator.api.BirtTemplate;
import com.norsadex.birtgenerator.api.Template;
import com.norsadex.birtgenerator.api.builders.TemplateBuilder;
import com.norsadex.birtgenerator.block.BlockToReportItemParser;
import com.norsadex.birtgenerator.model.Block;
import com.norsadex.birtgenerator.model.ReportExport;
import com.norsadex.birtgenerator.resources.ReportInputData;
import com.norsadex.birtgenerator.resources.ReportLocalization;
import com.norsadex.birtgenerator.resources.ReportProperties;
import com.virtubuild.jobagent.api.exceptions.GeneratorException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for generating Birt report.
 *
 *
 */
public class ReportGenerator {

    /**
     * The logger.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(ReportGenerator.class);

    /**
     * Localization of the report template.
     */
    private final ReportLocalization reportLocalization = new ReportLocalization();

    private ReportProperties reportProperties;

    private BirtReportContentBuilder contentBuilder;

    private ReportInputData configurationData;

    private BlockToReportItemParser blockToReportParser;

    private final Properties properties;

    private String outputAbsolutePath;

    private BirtTemplate birtTemplate;

    /**
     * Creates new {@link ReportGenerator}.
     *
     * @param properties report properties
     */
    public ReportGenerator(Properties properties) {
        this.properties = properties;
    }

    /**
     * Properties are read first because building the template needs the template directory,
     * resource directory and locale from them.
     */
    public Template generateReport(ReportExport inputData) {
        readProperties();
        buildTemplate();
        process(inputData);
        return birtTemplate;
    }

    /**
     * The caller's template must be a BirtTemplate. No template file is read and no localization
     * resources are set here.
     */
    public Template generateReport(ReportExport inputData, Template template) {

        this.birtTemplate = (BirtTemplate) template;
        readProperties();
        process(inputData);
        return birtTemplate;
    }

    /**
     * Reads all the properties required to generate the report.
     */
    void readProperties() {
        this.reportProperties = new ReportProperties(this.properties);
        reportProperties.readProperties();
    }

    /**
     * Creates the template for the generated report from the template design
     * file and sets its localization resources.
     *
     */
    private void buildTemplate() {
        String res = null;
        File templateFile = createTemplateFile();
        File resourceDir = reportProperties.getResourceDir();
        if (resourceDir != null) {
            res = resourceDir.getAbsolutePath();
        }

        // When no resource directory is configured, null is passed as the resource path.
        birtTemplate = (BirtTemplate) TemplateBuilder.aTemplate().from(templateFile, res).build();

        String reportLocale = reportProperties.getLocale();
        reportLocalization.setResources(birtTemplate, resourceDir, reportLocale);
    }

    /**
     * Fills the template with the content described by the given input data.
     *
     * @param inputData input data
     */
    private void process(ReportExport inputData) {
        // The order matters: the blocks come from the configuration data, and the content needs
        // the parsed report items.
        setupConfigurationData(inputData);
        parseBlocksToReportItems();
        buildContent();
    }

    /**
     * Reads the configuration data from the given input and stores them.
     */
    void setupConfigurationData(ReportExport inputData) {
        this.configurationData = new ReportInputData(inputData, this.reportProperties);
        configurationData.setup();
    }

    public void parseBlocksToReportItems() {
        List<Block> blocks = configurationData.getBlocks();
        blockToReportParser = new BlockToReportItemParser(blocks, birtTemplate, this.reportProperties);
        blockToReportParser.parse();
    }

    /**
     * Creates the required {@link BirtReportContentBuilder} to construct the
     * content of the report.
     */
    void buildContent() {

        // The data source is created before the template data is removed. The template's own items
        // and sources are then replaced by the runtime ones, and bindings are updated last, once
        // the runtime source is in place.
        String runtimeDataSourceName = this.reportProperties.getRuntimeDataSrcName();
        File runtimeDataSourceFile = this.reportProperties.getRuntimeDataSrcFile();

        contentBuilder = new BirtReportContentBuilder(birtTemplate);
        contentBuilder.createDataSource(runtimeDataSourceFile, runtimeDataSourceName);
        contentBuilder.setReportItems(blockToReportParser.getReportItems());
        contentBuilder.removeTemplateData();
        contentBuilder.addReportContent();
        contentBuilder.updateBindings(runtimeDataSourceName);

    }

    /**
     * Open the report in Internet Explorer
     *
     * @param file the report file
     */
    public static void previewReport(File file) {

        // A missing file is logged and ignored instead of failing.
        if (file == null || !file.exists()) {
            logger.info("Output to preview was not found!");
            return;
        }

        try {

            String absolutePath = file.getAbsolutePath();
            // The path is quoted so that a path containing spaces reaches the command as one
            // argument.
            Runtime.getRuntime().exec("cmd /c start IEXPLORE \"" + absolutePath + "\"");
        } catch (Exception e) {
            throw new GeneratorException("Report could not be previewed!", e);
        }

    }

    /**
     * Creates template file object of the main template which is found in the
     * specified template directory.
     *
     * @return template file object
     * @throws GeneratorException generation could not be completed due to wrong
     * inputs
     */
    private File createTemplateFile() {
        File templateDir = reportProperties.getTemplateDir();
        final String templateFileName = reportProperties.getTemplateFileName();

        // The file name comes from the input refid. With no template directory it resolves against
        // the working directory and is not checked for containment.
        File templateFile = new File(templateDir, templateFileName);

        if (templateDir != null) {
            try {
                String dirPath = templateDir.getCanonicalPath();
                // The trailing separator keeps a sibling directory with the same prefix from
                // passing the check.
                if (!dirPath.endsWith(File.separator)) {
                    dirPath = dirPath + File.separator;
                }
                if (!templateFile.getCanonicalPath().startsWith(dirPath)) {
                    throw new GeneratorException("Template file: " + templateFileName + " is not located inside the template directory!\n"
                            + " Check that value of refid in inputfile is correct.");
                }
            } catch (IOException e) {
                throw new GeneratorException("Template file: " + templateFileName + " could not be resolved!", e);
            }
        }

        // Existence is checked only after containment, so the error message never reveals files
        // outside the template directory.
        if (!templateFile.exists()) {
            throw new GeneratorException("Template file: " + templateFile.getAbsolutePath() + " does not exist!\n"
                    + " Check that value of refid in inputfile is correct.");
        }

        return templateFile;
    }

    public String getOutputFilePath() {
        return outputAbsolutePath;
    }

}
