/*
 * Creates a temporary file in the directory named by the java.io.tmpdir system property, through
 * BIRT's FileUtil with null prefix and suffix.
 */
package com.norsadex.birtgenerator.api.utils;

import java.io.File;

import org.eclipse.birt.report.engine.util.FileUtil;

public class FileIOUtils {
	
	public static File createTempFile() {
		
		File tempDirectory = new File(System.getProperty("java.io.tmpdir"));
		return FileUtil.createTempFile(null, null, tempDirectory.getAbsolutePath());
	}

}
