/*
 * Deletes from the caller's block list, in place, every block whose refId is in the removal list,
 * so the list must allow iterator removal.
 */
package com.norsadex.birtgenerator.block;

import com.norsadex.birtgenerator.model.Block;

import java.util.Iterator;
import java.util.List;

public class BlockFilter {
	private final List<Block> blocks;
	private final List<String> refidsToRemove;
		
	public BlockFilter(List<Block> blocks, List<String> refidsToRemove) {
		this.blocks = blocks;
		this.refidsToRemove = refidsToRemove;
	}

	public void filter(){
		Iterator<Block> it = blocks.iterator();
		while (it.hasNext()){
			Block blk = it.next();
			String refid = blk.getRefId();
			if (refidsToRemove.contains(refid)){
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				it.remove();
			}
		}
	}
}
