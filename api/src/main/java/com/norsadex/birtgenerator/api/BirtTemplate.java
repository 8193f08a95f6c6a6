/*
 * Wraps one report design and reads or edits it. Body tables and charts come back as item
 * wrappers, new tables, charts and images are appended to the body, and data sources and data sets
 * are added to or looked up in the design. Every SemanticException or IOException from BIRT is
 * rethrown as a RuntimeException that names the element, so callers handle no checked exceptions.
 * The handle is kept as given, so changes made through getDesignHandle and through these methods
 * land in the same design, and saveAs writes what they left.
 */
package com.norsadex.birtgenerator.api;

import com.norsadex.birtgenerator.api.items.ChartItem;
import com.norsadex.birtgenerator.api.items.ImageItem;
import com.norsadex.birtgenerator.api.items.ReportItem;
import com.norsadex.birtgenerator.api.items.TableItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ImageHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.DesignChoiceConstants;
import org.eclipse.birt.report.model.api.elements.structures.EmbeddedImage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Template over a BIRT report design: its body items, data sources and data sets.
 */
public class BirtTemplate implements Template {

	private static final Logger logger = LoggerFactory.getLogger(BirtTemplate.class.getName());

	/**
	 * The extension name an ExtendedItemHandle must have to be read back as a chart; any other
	 * extended item is skipped.
	 */
	private static final String CHART = "Chart";

	private final ReportDesignHandle designHandle;

	public BirtTemplate(ReportDesignHandle designHandle) {
		this.designHandle = designHandle;
	}

	public ReportDesignHandle getDesignHandle() {
		return designHandle;
	}

	@Override
	public void saveAs(String fileName) {
		try {
			designHandle.saveAs(fileName);
		} catch (IOException e) {
			throw new RuntimeException("Design could not be saved to: " + fileName, e);
		}
	}

	/**
	 * The tables and charts of the design's body, in body order.
	 */
	@Override
	public List<ReportItem> getReportItems() {
		List<ReportItem> items = new ArrayList<>();
		// Only top-level body contents are scanned, so items nested in grids or other containers
		// are not found. Any content other than a table or a chart extended item is skipped, so
		// images added by addImage do not come back from here.
		for (Object content : designHandle.getBody().getContents()) {
			if (content instanceof TableHandle) {
				items.add(new TableItem((TableHandle) content));
			} else if (content instanceof ExtendedItemHandle
					&& CHART.equals(((ExtendedItemHandle) content).getExtensionName())) {
				items.add(new ChartItem((ExtendedItemHandle) content));
			}
		}
		return items;
	}

	/**
	 * Adds tables, charts and images to the end of the body, in list order.
	 */
	@Override
	public void addReportItems(List<ReportItem> reportItems) {
		for (ReportItem item : reportItems) {
			// An item of any other subclass is passed over without notice.
			if (item instanceof TableItem) {
				addTable(((TableItem) item).getTableHandle());
			} else if (item instanceof ChartItem) {
				addToBody(((ChartItem) item).getChart());
			} else if (item instanceof ImageItem) {
				addImage((ImageItem) item);
			}
		}
	}

	public void addDataSource(DataSourceHandle dataSource) {
		try {
			designHandle.getDataSources().add(dataSource);
		} catch (SemanticException e) {
			throw new RuntimeException("Data source: " + dataSource.getName() + " could not be added!", e);
		}
	}

	public void addDataSet(DataSetHandle dataSet) {
		try {
			designHandle.getDataSets().add(dataSet);
		} catch (SemanticException e) {
			throw new RuntimeException("Data set: " + dataSet.getName() + " could not be added!", e);
		}
	}

	public List<DataSourceHandle> getDataSources() {
		List<DataSourceHandle> dataSources = new ArrayList<>();
		for (Object content : designHandle.getDataSources().getContents()) {
			dataSources.add((DataSourceHandle) content);
		}
		return dataSources;
	}

	public DataSourceHandle getDataSourceWithName(String name) {
		return designHandle.findDataSource(name);
	}

	public void setResourceFolder(File resourceDir) {
		// A null folder clears the design's resource folder instead of failing on getAbsolutePath.
		designHandle.setResourceFolder(resourceDir == null ? null : resourceDir.getAbsolutePath());
	}

	public void addTable(TableHandle table) {
		addToBody(table);
	}

	/**
	 * Embeds the image's bytes in the design and adds an image of the item's size and unit to the
	 * body. An item without bytes, such as a chart that could not be drawn, is left out.
	 */
	public void addImage(ImageItem image) {
		if (image.getImageData() == null) {
			logger.warn("Image: " + image.getName() + " has no data and is not added!");
			return;
		}
		EmbeddedImage embeddedImage = StructureFactory.createEmbeddedImage();
		embeddedImage.setName(image.getName());
		embeddedImage.setData(image.getImageData());
		// The MIME type is built from the item's type: "svg" in any letter case gives
		// image/svg+xml, and "png" gives image/png.
		embeddedImage.setType("svg".equalsIgnoreCase(image.getType()) ? "image/svg+xml" : "image/" + image.getType());

		ImageHandle imageHandle = designHandle.getElementFactory().newImage(image.getName());
		try {
			// The embedded image must be in the design before the handle names it. Width and
			// height take the unit as a suffix: width 12 and unit "cm" give "12cm".
			designHandle.addImage(embeddedImage);
			imageHandle.setSource(DesignChoiceConstants.IMAGE_REF_TYPE_EMBED);
			imageHandle.setImageName(image.getName());
			imageHandle.setWidth(image.getWidth() + image.getUnit());
			imageHandle.setHeight(image.getHeight() + image.getUnit());
		} catch (SemanticException e) {
			throw new RuntimeException("Image: " + image.getName() + " could not be added!", e);
		}
		// The handle reaches the body only after all its properties are set, so a failure above
		// puts no image element into the body.
		addToBody(imageHandle);
	}

	public TableHandle getTableWithName(String name) {
		DesignElementHandle element = designHandle.findElement(name);
		// findElement looks the name up across the design; no match, or a match that is not a
		// table, gives null.
		return element instanceof TableHandle ? (TableHandle) element : null;
	}

	public ExtendedItemHandle findExtendedItemWithName(String name) {
		DesignElementHandle element = designHandle.findElement(name);
		return element instanceof ExtendedItemHandle ? (ExtendedItemHandle) element : null;
	}

	/**
	 * Puts every data set of the design on the named data source.
	 */
	public void updateDataSetBinding(String dataSourceName) {
		// The first data set that can't be bound stops the loop, and the data sets before it stay
		// rebound.
		for (Object content : designHandle.getDataSets().getContents()) {
			DataSetHandle dataSet = (DataSetHandle) content;
			try {
				dataSet.setDataSource(dataSourceName);
			} catch (SemanticException e) {
				throw new RuntimeException("Data set: " + dataSet.getName() + " could not be bound to: " + dataSourceName, e);
			}
		}
	}

	private void addToBody(DesignElementHandle element) {
		try {
			designHandle.getBody().add(element);
		} catch (SemanticException e) {
			throw new RuntimeException("Item: " + element.getName() + " could not be added!", e);
		}
	}
}
