package com.norsadex.birtgenerator.consumer;

import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * validate declares FileNotFoundException but never throws it; callers must still handle it.
 */
public class InputValidator {

    private static final Logger logger = LoggerFactory.getLogger(InputValidator.class.getName());

    /**
     * Always reports the input as valid.
     * 
     * @return always {@code true}
     */
    public boolean validate() throws FileNotFoundException {

        logger.debug("always validate true");
        
        return true;
    }

}
