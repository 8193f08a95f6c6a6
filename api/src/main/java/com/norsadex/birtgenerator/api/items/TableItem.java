package com.norsadex.birtgenerator.api.items;

import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Wrapper for the <code>TableHandle</code> report item in Birt.
 */
public class TableItem extends ReportItem {

	private final TableHandle tableHandle;

	public TableItem(TableHandle th) {
		this.tableHandle = th;
	}

	public TableHandle getTableHandle() {
		return this.tableHandle;
	}

	@Override
	public String getName() {
		return this.tableHandle.getName();
	}
	
	/**
	 * Unlike ChartItem, this does not call super.drop(). Only the table handle is dropped, and a
	 * SemanticException is printed and rethrown as a RuntimeException.
	 */
	@Override
	public void drop() {
		try {
			this.tableHandle.drop();
		} catch (SemanticException e) {
			e.printStackTrace();
			throw new RuntimeException("Table: " + this.tableHandle.getName() + " could not be dropped!", e);
		}
	}

}
