/*
 * Command-line front end for the BIRT generator: getParams turns -i, -t and -o flags into a map,
 * main checks that all three are present, createProperties builds generator settings from the
 * directories, and generateReport parses the XML input and runs BirtJobGenerator on it. The output
 * directory doubles as the generator's temp_dir, so the report file is written there, named after
 * the input's output entry.
 */
package com.norsadex.birtgenerator.generator;

import com.norsadex.birtgenerator.model.ReportExport;
import com.norsadex.birtgenerator.model.parser.ModelParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ReportGeneratorMain {

    /**
     * Static strings used in properties.
     */
    private static final String TEMPLATE_DIR = "template_dir";
    private static final String RESOURCE_DIR = "resource_dir";
    private static final String TEMP_DIR = "temp_dir";
    private static final String PRODUCER_TYPE = "producer";
    private static final String SAVE_DESIGN = "save_design";
    private static final String PREVIEW = "filepoll_gui";
    private static final String CHART_TYPE = "chart_type";
    /**
     * Static defaults copied into every property set; with these values the design is saved and
     * filepoll_gui is set to true.
     */
    private static String saveDesign = "true";
    private static String preview = "true";
    private final String producerType = "gui";
    private final String defaultChartType = "svg";

    public enum Param {

        INPUT_DATA_FILE, TEMPLATE, OUTPUT
    };

    /**
     * Generates report from given input parameters.
     *
     * @param inputFile XML input file name and path
     * @param properties generator properties
     * @return the generated output file
     * @throws GeneratorException if the generation failed.
     */
    public File generateReport(File inputFile, Properties properties) {
        // Read the configuration data from input file
        ReportExport inputData = ModelParser.parseInput(inputFile);

        // Create report generator and generate document
        BirtJobGenerator reportGenerator = new BirtJobGenerator();
        // Must run first: setProperties creates the merged property set that
        // readPropertiesFromInputData writes the locale and template name into.
        reportGenerator.setProperties(properties);

        reportGenerator.readPropertiesFromInputData(inputData);

        // The returned path list is ignored; the file is read back through getOutputFile, which is
        // set even when export left no file on disk.
        reportGenerator.buildBirt(inputData);

        return reportGenerator.getOutputFile();
    }

    /**
     * Every directory argument must be non-null, since getAbsolutePath is called on each; these
     * values later override the same keys from birtdefault.properties in setProperties.
     */
    public Properties createProperties(File templateDir, File resourceDir, File tempDir, String chartType) {

        Properties properties = new Properties();

        properties.put(TEMPLATE_DIR, templateDir.getAbsolutePath());
        properties.put(RESOURCE_DIR, resourceDir.getAbsolutePath());

        properties.put(TEMP_DIR, tempDir.getAbsolutePath());
        properties.put(CHART_TYPE, chartType);
        properties.put(PRODUCER_TYPE, producerType);
        properties.put(SAVE_DESIGN, saveDesign);
        properties.put(PREVIEW, preview);

        return properties;
    }

    private void preview(File outputFile) {
        ReportGenerator.previewReport(outputFile);
    }

    /**
     * Prints usage information to console when invalid number of arguments is
     * given.
     */
    private static void usage() {
        System.out.println("Usage example: java -jar ReportGenerator.jar -i inputDataFile.xml -t templateDir/ -o outputDir/\n");
        System.out.println("Where:");
        System.out.println("-i\tinput data file (.xml)");
        System.out.println("-t\treport template directory");
        System.out.println("-o\toutput directory\n");

    }

    private static Map<Param, String> getParams(String[] args) {
        Map<Param, String> params = new HashMap<Param, String>();

        Param currentParam = null;

        // A flag selects the parameter that the following plain arguments fill, and a later value
        // replaces an earlier one: "-i a.xml b.xml" stores b.xml as INPUT_DATA_FILE. Plain
        // arguments before any flag are dropped.
        for (String arg : args) {

            if (!arg.isEmpty() && arg.charAt(0) == '-') {
                // Only the first letter after the dash counts, case-insensitively, so "-I" and
                // "-input" both select the input file; a lone "-" becomes '-' and falls through to
                // usage.
                char flag = Character.toLowerCase(arg.length() > 1 ? arg.charAt(1) : '-');

                if (flag == 'i') {
                    currentParam = Param.INPUT_DATA_FILE;
                } else if (flag == 't') {
                    currentParam = Param.TEMPLATE;
                } else if (flag == 'o') {
                    currentParam = Param.OUTPUT;
                } else {
                    // An unknown flag leaves currentParam unchanged, so the value that follows is
                    // stored under the previous flag.
                    usage();
                }
            } else {
                if (arg.isEmpty()) {
                    usage();
                }

                // An empty argument still prints usage, yet it is stored as an empty value if a
                // flag came before it.
                if (currentParam != null) {
                    params.put(currentParam, arg);
                }

            }

        }

        return params;
    }

    /**
     * Main method that can be used to generate the report as a standalone
     * application.
     *
     * @param args input data file, location of the report template and output
     * directory name.
     * @throws GeneratorException if the generation failed.
     */
    public static void main(String[] args) {

        ReportGeneratorMain reportGenerator = new ReportGeneratorMain();

        String inputDataFilePath = null;
        String templatePathDir = null;
        String outputPathDir = null;

        String resourceFolderName = "resources";

        Map<Param, String> params = getParams(args);

        for (Param param : params.keySet()) {

            switch (param) {
                case INPUT_DATA_FILE:
                    inputDataFilePath = params.get(param);
                    break;
                case TEMPLATE:
                    templatePathDir = params.get(param);
                    break;
                case OUTPUT:
                    outputPathDir = params.get(param);
                    break;
            }

        }

        // Each of the three parameters must be given; otherwise usage is printed and nothing is
        // generated.
        if (inputDataFilePath == null || templatePathDir == null || outputPathDir == null) {
            usage();
            return;
        }

        File templateDir = new File(templatePathDir);
        File inputDataFile = new File(inputDataFilePath);
        // Localization resources are looked for in a "resources" folder inside the template
        // directory.
        File resourceDir = new File(templateDir, resourceFolderName);
        File tempDir = new File(outputPathDir);

        Properties properties = reportGenerator.createProperties(templateDir, resourceDir, tempDir, reportGenerator.defaultChartType);

        File outputFile = reportGenerator.generateReport(inputDataFile, properties);

        // The file may be missing if export failed, because the generator only logs that case;
        // nothing is printed then.
        if (outputFile != null && outputFile.exists()) {
            System.out.println("\n\nReport generated and stored at: " + outputFile.getAbsolutePath());
        }
    }
}
