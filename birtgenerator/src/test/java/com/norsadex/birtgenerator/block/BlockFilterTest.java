/*
 * Checks two block utilities: BlockFilter removing, in place, the blocks whose refid is in a given
 * list, and BlockComparator ordering dotted order strings by their numbers.
 */
package com.norsadex.birtgenerator.block;

import static org.junit.Assert.assertEquals;

import com.norsadex.birtgenerator.model.Block;
import com.norsadex.birtgenerator.model.builders.BlockBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BlockFilterTest {

	@Test
	public void dropsTheBlocksOfTheGivenRefids() {
		List<Block> blocks = new ArrayList<>(Arrays.asList(BlockBuilder.aBlock().withRefId("a").build(),
				BlockBuilder.aBlock().withRefId("b").build(), BlockBuilder.aBlock().withRefId("c").build()));

		new BlockFilter(blocks, Arrays.asList("a", "c")).filter();

		assertEquals(1, blocks.size());
		assertEquals("b", blocks.get(0).getRefId());
	}

	@Test
	public void blocksSortByEachOrderNumber() {
		List<Block> blocks = new ArrayList<>();
		for (String order : new String[] { "1.10", "2", "1.9", "1" }) {
			blocks.add(BlockBuilder.aBlock().withOrder(order).build());
		}

		// The sort is by number, not by string. As strings "1.10" would sort before "1.9", but
		// here 9 comes before 10 within part 1.
		blocks.sort(new BlockComparator());

		List<String> orders = new ArrayList<>();
		blocks.forEach(block -> orders.add(block.getOrder()));
		assertEquals(Arrays.asList("1", "1.9", "1.10", "2"), orders);
	}
}
