/*
 * Delegates parsing of raw job text to ModelParser.parseInput and returns the resulting
 * ReportExport.
 */
package com.norsadex.birtgenerator.consumer;

import com.norsadex.birtgenerator.model.ReportExport;
import com.norsadex.birtgenerator.model.parser.ModelParser;

public class InputParser {

    public ReportExport parse(String data) {

    	return ModelParser.parseInput(data);
    }
}
