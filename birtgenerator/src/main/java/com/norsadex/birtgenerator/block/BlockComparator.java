package com.norsadex.birtgenerator.block;

import com.norsadex.birtgenerator.model.Block;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Compares two blocks and returns the result of the comparison based on their order property
 */
public class BlockComparator implements Comparator<Block>{

	@Override
	public int compare(Block o1, Block o2) {
		// Tokens compare as integers, so "1.9" sorts before "1.10". An empty or non-numeric token
		// makes parseInt throw NumberFormatException, and a null order throws
		// NullPointerException.
		List<String> order1Tokens =  Arrays.asList(o1.getOrder().split("\\."));
		List<String> order2Tokens =  Arrays.asList(o2.getOrder().split("\\."));
		int size1 = order1Tokens.size();
		int size2 = order2Tokens.size();
		int min_size = Math.min(size1,size2);
		for (int i=0; i<min_size; i++){
			int num1 = Integer.parseInt(order1Tokens.get(i));
			int num2 = Integer.parseInt(order2Tokens.get(i));
			if (num1 < num2)
				return -1;
			if (num1 > num2)
				return 1;
		}
		//if they are equal, shorter is less.
		if (size1 < size2)
			return -1;
		if (size1 > size2)
			return 1;
		return 0;
	}

}
