package com.norsadex.birtgenerator.generator;

import com.norsadex.birtgenerator.api.BirtElementFactory;
import com.norsadex.birtgenerator.api.BirtTemplate;
import com.norsadex.birtgenerator.api.items.ImageItem;
import com.norsadex.birtgenerator.api.items.ReportItem;
import com.norsadex.birtgenerator.api.items.TableItem;
import com.virtubuild.jobagent.api.exceptions.GeneratorException;

import java.io.File;
import java.util.List;

import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for building report content from runtime data.
 *
 *
 */
public class BirtReportContentBuilder {

    /**
     * The logger.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(BirtReportContentBuilder.class.getName());

    /**
     * Set by createDataSource; addDataSource needs it to be set first.
     */
    private DataSourceHandle birtDataSource;

    private final BirtTemplate template;
    private final BirtElementFactory birtElementFactory;
    private List<ReportItem> reportItems;

    public BirtReportContentBuilder(BirtTemplate template) {
        this.template = template;
        this.birtElementFactory = new BirtElementFactory(template);
    }

    public void createDataSource(File dataSourceFile, String dataSourceName) {
        this.birtDataSource = this.birtElementFactory.createDataSource(dataSourceFile, dataSourceName);
    }

    /**
     * Clears everything the template itself brought, so that only runtime content remains.
     */
    public void removeTemplateData() {
        removeItems();
        removeDataSources();
    }

    /**
     * Removes all report items of the template.
     *
     */
    private void removeItems() {

        List<ReportItem> templateItems = template.getReportItems();
        for (ReportItem reportItem : templateItems) {
            reportItem.drop();
        }
    }

    /**
     * Removes all data sources of the template
     */
    private void removeDataSources() {

        List<DataSourceHandle> dataSources = template.getDataSources();

        // A data source that cannot be dropped is only logged, and the loop moves on to the rest.
        for (DataSourceHandle dataSourceHandle : dataSources) {
            try {
                dataSourceHandle.drop();
            } catch (SemanticException e) {
                logger.error("Could not remove dataSource", e);
            }
        }
    }

    /**
     * Removes the data source with the specified name from the required
     * template.
     *
     * @param dataSourceName
     */
    public void removeDataSource(String dataSourceName) {
        DataSourceHandle dh = this.template.getDataSourceWithName(dataSourceName);
        try {
            // Any failure becomes a GeneratorException without the original cause attached.
            dh.drop();
        } catch (Exception e) {
            throw new GeneratorException("Template Data source could not be removed!");
        }

    }

    /**
     * Adds the content to the report: the runtime data source and the report
     * items.
     */
    public void addReportContent() {
        // The runtime data source is added before the items that will be bound to it.
        addDataSource();
        addReportItems();
    }

    /**
     * Adds the runtime data source to the report template.
     */
    public void addDataSource() {
        try {
            template.addDataSource(this.birtDataSource);
        } catch (Exception e) {
            throw new GeneratorException("Data source could not be added!", e);
        }
    }

    /**
     * Adds tables and images to the report template.
     */
    private void addReportItems() {

        // setReportItems must have been called. Items that are neither tables nor images are
        // skipped without notice.
        for (ReportItem item : this.reportItems) {
            if (item instanceof TableItem) {
                addTable((TableItem) item);
            }
            if (item instanceof ImageItem) {
                addImage((ImageItem) item);
            }
        }
    }

    /**
     * Adds image to the template
     */
    private void addImage(ImageItem image) {
        template.addImage(image);
    }

    /**
     * Adds table to the template. Throws exception if table could not be added.
     */
    private void addTable(TableItem table) {
        try {
            // One failing table aborts the loop, so later items are not added.
            template.addTable(table.getTableHandle());
        } catch (Exception e) {
            throw new GeneratorException("Table: " + table.getName() + " could not be added!", e);
        }
    }

    /**
     * Updates the data set bindings to the given data source
     */
    public void updateBindings(String dataSourceName) {
        template.updateDataSetBinding(dataSourceName);
    }

    public void setReportItems(List<ReportItem> reportItems) {
        this.reportItems = reportItems;
    }
}
