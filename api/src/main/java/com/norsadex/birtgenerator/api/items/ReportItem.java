package com.norsadex.birtgenerator.api.items;

/**
 * Base of the items that a template holds or that are added to it.
 */
public abstract class ReportItem {

	/**
	 * Removes the item from its design. The base has no design element and so drops nothing.
	 */
	public void drop() {
	}

	/**
	 * Null unless a subclass knows its name.
	 */
	public String getName() {
		return null;
	}
}
