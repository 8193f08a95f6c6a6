package com.norsadex.birtgenerator.block;

import chart.builder.ChartGenerator;
import chart.render.ChartRenderToImage;

import com.norsadex.birtgenerator.api.BirtTemplate;
import com.norsadex.birtgenerator.api.items.ImageItem;
import com.norsadex.birtgenerator.api.items.ItemFactory;
import com.norsadex.birtgenerator.api.items.ReportItem;
import com.norsadex.birtgenerator.api.items.TableItem;
import com.norsadex.birtgenerator.model.Block;
import com.norsadex.birtgenerator.resources.ReportProperties;
import com.virtubuild.jobagent.api.exceptions.GeneratorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.report.model.api.DimensionHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses Blocks and determines which blocks become report items in the final report. 
 */
public class BlockToReportItemParser {

	private static final Logger logger = LoggerFactory.getLogger(BlockToReportItemParser.class.getName());
	private static final String BLOCK_CHART = "chartblock";
	private static final String BLOCK_TABLE = "datablock";
	
	private final Map<String, String> blockMapper;
	private final List<ReportItem> reportItems;
	private final List<Block> blocks;
	private final ReportProperties reportProperties;
	private final BirtTemplate template;
	private final boolean USE_BLOCK_MAPPING = false;
	
	
	public BlockToReportItemParser(List<Block> blocks, BirtTemplate template, ReportProperties reportProperties){
		this.blocks = blocks;
		this.template = template;
		this.reportProperties = reportProperties;
		this.blockMapper = new HashMap<String,String>();
		this.reportItems = new ArrayList<ReportItem>();
	}
	
	public void parse(){
		// Only a non-null template with no report items counts as empty; a null template is not
		// caught by this check.
		if (isReportDesignEmpty()){
			throw new RuntimeException("Report design {" + reportProperties.getTemplateFileName() + "} is empty.");
		}
		// Sorting first puts report items in block order. It reorders the caller's list in place.
		sortBlocks();
		createItems();
	}

	private boolean isReportDesignEmpty() {
		if ((template!=null)&&(template.getReportItems().isEmpty()))
			return true;
		
		return false;
	}
	
	/**
	 * Sort the list of blocks
	 */
	public void sortBlocks(){
		BlockComparator blockComparator = new BlockComparator();
		Collections.sort(blocks, blockComparator);
	}
	
	/**
	 * Creates the report items: a table for each table block and a chart image for each chart block
	 */
	public void createItems(){
		for (Block block:blocks) {
			// Unknown types are only logged. A null type throws NullPointerException at equals.
			String type = block.getType();
			if (type.equals(BLOCK_TABLE)){
				copyTableFromTemplate(block);				
			}else if(type.equals(BLOCK_CHART)){
				createChartImage(block);
			}else{
				logger.info("Block with type: " + type + " ignored");
			}
		}
	}
	
	/**
	 * Creates a Chart image from a Block of type @BLOCK_CHART and adds it to the report items list
	 * @param block
	 */
	private void createChartImage(Block block) {
		ImageItem chartImage = createChartImageItemFromBlock(block);
		// A block with no matching template chart is skipped with a warning, and the other blocks
		// are still processed.
		if (chartImage!=null){
			this.reportItems.add(chartImage);
		}else {
			logger.warn("No valid template chart found for block: " + block.getRefId());
		}
	}
	
	/**
	 * Builds a @ImageItem object from a @Block and matches it with a corresponding chart item present in the template 
	 * @param block
	 * @return the image item, or null if no template chart was found
	 */
	private ImageItem createChartImageItemFromBlock(Block block) {
		
		ImageItem imageItem = null;
		String refId = block.getRefId();
		
		ExtendedItemHandle copy = createCopyFromTemplate(block);
		if (copy!=null){
			
			// This is null when the parser id or chart data is missing, and that null chart is
			// still passed to the renderer.
			Chart updatedChart = updateChart(block, refId, copy);
			
			// Image size and units come from the copied template chart, so the image keeps the
			// template's dimensions.
			double w = getWidth(copy);
			double h = getHeight(copy);
			String units = getUnit(copy);
			String type = reportProperties.getChartType();
			byte[] imageData = renderChartToImage(updatedChart, w, h, type);
			imageItem = new ImageItem(imageData, w, h, units);
			// The name joins refId and order, so "sales" and "2.1" give "sales2.1". The same refId
			// at different orders gets different names.
			imageItem.setName(refId + block.getOrder());
			imageItem.setType(type);
		}	
		return imageItem;
	}
	/**
	 * Reads the units of the chart from the w/h properties of the chart
	 * defaults to "in" inches if none are found
	 * @param eih
	 * @return the units
	 */
	private String getUnit(ExtendedItemHandle eih){
		String defunit = "in";
		DimensionHandle width = eih.getWidth();
		DimensionHandle height = eih.getHeight();
		String wunits = width.getUnits();
		String hunits = height.getUnits();
		// If only one dimension has a unit, the default "in" is used. If the units differ, the
		// width unit wins.
		if ((wunits!=null)&&(hunits!=null)){
			if (!wunits.equals(hunits)){
				logger.warn("Units must be uniform - selecting: " + wunits );
				return wunits;
			}
			return wunits;
		}
		logger.warn("No units specified using default : " + defunit);
		return defunit;
	}
	
	private double getWidth(ExtendedItemHandle eih) {
		DimensionHandle w = eih.getWidth();
		// The measure is returned without unit conversion and is read together with getUnit.
		return w.getMeasure();
	}
	
	private double getHeight(ExtendedItemHandle eih) {
		DimensionHandle h = eih.getHeight();
		return h.getMeasure();
	}
	
	/**
	 * Updates a chart template with runtime data.
	 * 
	 * @param block block representation of the template
	 * @param refId the reference id of the block
	 * @param copy  template being copied
	 * @return chart updated chart with runtime data
	 */
	private Chart updateChart(Block block, String refId, ExtendedItemHandle copy){
		Chart chartWithRuntimeData = null;
		// getChartData() must be non-null; only the parser id and data are checked.
		String parserid = block.getChartData().getParserid();
		if (parserid!=null){
			String data = block.getChartData().getCdata();
			if (data!=null){
				Chart chart = ItemFactory.getChartFromExtendedItem(copy);
				ChartGenerator generator = new ChartGenerator(chart, parserid, data);
				chartWithRuntimeData = generator.generateChart();
			}else {
				logger.info("No valid runtime data specified for chart: " + refId);
			}
			
		}else{
			logger.info("No valid parser specified for chart: " + refId);
		}
		return chartWithRuntimeData;
	}
	
	/**
	 * Renders a Chart object into an image (byte array)
	 * @param chart
	 * @return the image data
	 */
	private byte[] renderChartToImage(Chart chart, double w, double h, String type) {			
		ChartRenderToImage renderer = new ChartRenderToImage();
		return renderer.renderToImage(chart, type, w,h);
	}

	private void copyTableFromTemplate(Block block) {
		TableItem table = copyTableHandleFromTemplate(block.getOrder(), block.getRefId());
		if (table != null){			
			this.reportItems.add(table);
		}else{
			logger.warn("No template table found for block: " + block.getRefId());
		}
	}
	
	/**
	 * Copies a table from a template by refId.
	 * 
	 * @return TableItem the new table
	 */
	private TableItem copyTableHandleFromTemplate(String order, String refId){
		TableItem newItem = null;
		// Template tables are matched by a name equal to the block refId.
		TableHandle original = template.getTableWithName(refId);
		if (original != null){			
			try {
				newItem = ItemFactory.copyTableItem(original, order, refId);
			} catch (SemanticException e) {
				// A failed copy aborts the whole parse, while a missing table is only logged.
				throw new GeneratorException("Copy table : " + original.getName() + " failed!", e );
			}
		}else{
			logger.warn("No template table found with refId: " + refId);
		}	
		return newItem;
	}
	
	/**
	 * Copies a chart from a template by refId
	 * @param block
	 * @return new ExtendedItemHandle with the chart
	 */
	private ExtendedItemHandle createCopyFromTemplate(Block block){
		ExtendedItemHandle copy = null;
		String refId = block.getRefId();
		ExtendedItemHandle original = template.findExtendedItemWithName(refId);
		if (original != null)
			copy = ItemFactory.copyChart(original);
		else{
			logger.warn("No template chart found for block with refid: {" + refId + "}");
		}
		return copy;
	}
	
	/**
	 * Returns the live list, which is filled only by parse() or createItems().
	 */
	public List<ReportItem> getReportItems() {
		return reportItems;
	}
}
