/*
 * Collects identifiers from a report export's data blocks and turns them into data sets through a
 * query formatter. The parse method runs in two phases. First it walks each block, gathering
 * parameter ids or datum ids into separate de-duplicated lists. Then it sorts each non-empty list
 * and asks the formatter for a data set of the matching type, filled with formatted paths. Results
 * pile up in a list that getDataSets reads back, so parse must run first; calling parse again
 * reuses the id lists and appends more data sets.
 */
package com.norsadex.birtgenerator.api.parsers;

import com.norsadex.birtgenerator.api.QueryFormatter;
import com.norsadex.birtgenerator.api.items.DataSet;
import com.norsadex.birtgenerator.api.items.DataSetTypes;
import com.norsadex.birtgenerator.model.Block;
import com.norsadex.birtgenerator.model.DataTable;
import com.norsadex.birtgenerator.model.Datum;
import com.norsadex.birtgenerator.model.Parameter;
import com.norsadex.birtgenerator.model.ReportExport;
import com.norsadex.birtgenerator.model.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportExportParser implements DataSetParser {
	
	private static final Logger logger = LoggerFactory.getLogger(ReportExportParser.class.getName());
	
	private final List<String> datumIds;
	private final List<String> parameterIds;
	
	private final List<DataSet> dataSets;
	
	private final ReportExport dataModel;
	private final QueryFormatter queryFormatter;
	
	public ReportExportParser(ReportExport dataModel, QueryFormatter queryFormatter) {
		datumIds = new ArrayList<>();
		parameterIds = new ArrayList<>();
		dataSets = new ArrayList<>();
		
		this.dataModel = dataModel;
		this.queryFormatter = queryFormatter;
	}

	@Override
	public void parse() {
		
		parseInputData();
		createDataSets();
	}

	/**
	 * A block that holds parameters is scanned only for parameters, even if it also has datum
	 * tables, and a block with neither is skipped. A null block list only logs an error, which
	 * leaves both id lists empty, so parse yields no data sets.
	 */
	private void parseInputData() {
		
		List<Block> blocks = dataModel.getReport().getDataBlock();
		if (blocks != null) {
			for (Block block : blocks) {
				
				if (blockContainsParameters(block)) {
					parseParameters(block);
				} else if (blockContainsDatums(block)) {
					parseDatums(block);
				}
			}
		} else {
			logger.error("No blocks found!");
		}
		
	}
	
	private void parseParameters(Block block) {
		List<Parameter> parameters = block.getParameter();
		if (parameters != null) {
			for (Parameter parameter : parameters) {
				if (parameter != null) {
					String id = parameter.getId();
					if (!parameterIds.contains(id)) {
						parameterIds.add(id);
					}
				}
			}
		}
	}
	
	/**
	 * Only the first data table is read, and null row or datum lists are skipped. Ids are
	 * de-duplicated with a linear contains check, so ids a, b, a across rows give [a, b].
	 */
	private void parseDatums(Block block) {
		List<DataTable> datatables = block.getDataTables();
		if ((datatables != null) && (datatables.size() > 0)) {
			List<Row> rows = datatables.get(0).getRow();
			if (rows != null) {
				for (Row row : rows) {
					List<Datum> datums = row.getDatums();
					if (datums != null) {
						for (Datum datum : datums) {
							String id = datum.getId();
							if (!datumIds.contains(id)) {
								datumIds.add(id);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The parameter data set, when present, is always added before the datum data set, and an
	 * empty id list produces no data set of that type. Sorting uses natural String order, so "b10"
	 * comes before "b2".
	 */
	private void createDataSets() {
		
		if (!parameterIds.isEmpty()) {
			
			Collections.sort(parameterIds);
			
			DataSet parameterDataSet = queryFormatter.createDataSet(DataSetTypes.PARAMETER);
			DataSet formattedDataSet = queryFormatter.addFormattedPaths(parameterIds, parameterDataSet);
			
			dataSets.add(formattedDataSet);
			
		}
		
		if (!datumIds.isEmpty()) {
			
			Collections.sort(datumIds);
			
			DataSet datumDataSet = queryFormatter.createDataSet(DataSetTypes.DATUM);
			DataSet formattedDataSet = queryFormatter.addFormattedPaths(datumIds, datumDataSet);
			
			dataSets.add(formattedDataSet);
		}
	}
	
	/**
	 * Decides from the first row of the first table only, so a block whose first row has no datums
	 * counts as datum-free even if later rows have some.
	 */
	private boolean blockContainsDatums(Block block) {
		List<DataTable> dataTables = block.getDataTables();
		if ((dataTables != null) && (dataTables.size() > 0)) {
			List<Row> row = dataTables.get(0).getRow();
			if ((row != null) && (row.size() > 0)) {
				List<Datum> datums = row.get(0).getDatums();
				if ((datums != null) && (datums.size() > 0)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean blockContainsParameters(Block block) {
		List<Parameter> parameters = block.getParameter();
		if ((parameters != null) && (parameters.size() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the internal list itself, which stays empty until parse has run.
	 */
	@Override
	public List<DataSet> getDataSets() {
		return dataSets;
	}

}
