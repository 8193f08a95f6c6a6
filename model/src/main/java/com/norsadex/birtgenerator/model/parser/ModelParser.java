/*
 * Converts the ReportExport model to and from XML with XStream, using UTF-8 for files. Writing
 * goes through writeModelToString, whose writer wraps cdata text in CDATA sections. Reading goes
 * from a file to a string to parseInput(String), which uses a separately configured instance
 * limited to permitted types. Each call builds a fresh XStream instance, and failures are reported
 * by returning null.
 */
package com.norsadex.birtgenerator.model.parser;

import com.norsadex.birtgenerator.model.ReportExport;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles (un-)marshalling of model to/from XML
 */
public class ModelParser {
	
	private static final Logger logger = LoggerFactory.getLogger(ModelParser.class.getName());
	private static Charset encoding = StandardCharsets.UTF_8;
	
	/**
	 * Tries the platform look and feel before the error dialog is shown; if that fails, the
	 * current one stays, and window decorations are still switched on.
	 */
	private static void setLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			/* Keep the default look and feel */
		}
		
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
	}

	/**
	 * Setup a XStream instance for parsing the ReportExport model
	 */
	private static XStream setupXStream(String encoding) {
		// Passing "_" as the escape replacement leaves underscores in names such as language_code
		// unchanged, and NO_REFERENCES writes or expects each object in full rather than as
		// reference attributes.
		XStream xstream = new XStream(new DomDriver(encoding, new XmlFriendlyNameCoder("_-", "_")));
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.setClassLoader(ModelParser.class.getClassLoader());
		// Permissions start by denying every type, then allow null, primitives, String,
		// collections and any type in the model package or its subpackages, so deserialization
		// fails for other classes named in the input.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypesByWildcard(new String[] { ReportExport.class.getPackage().getName() + ".**" });
		xstream.processAnnotations(ReportExport.class);
		return xstream;
	}
	
	/**
	 * Setup a XStream instance that writes the text of "cdata" nodes as CDATA sections
	 */
	private static XStream setupXStreamWithSupportForCData(String encoding) {
		XmlFriendlyNameCoder nameCoder = new XmlFriendlyNameCoder("ddd", "_");
		DomDriver hierarchicalStreamDriver = new DomDriver(encoding, nameCoder) {
		    @Override
			public HierarchicalStreamWriter createWriter(Writer out) {
		        return new PrettyPrintWriter(out, nameCoder) {
		            boolean cdata = true;
		            @Override
					public void startNode(String name, Class clazz) {
		                super.startNode(name, clazz);
		                cdata = name.equals("cdata");
		            }
		            @Override
					protected void writeText(QuickWriter writer, String text) {
		                if (cdata) {
		                    writer.write("<![CDATA[");
		                    writer.write(text);
		                    writer.write("]]>");
		                } else {
		                    writer.write(text);
		                }
		            }
		        };
		    }
		};
		XStream xstream = new XStream(hierarchicalStreamDriver);
		xstream.setMode(XStream.NO_REFERENCES);
		xstream.processAnnotations(ReportExport.class);
		return xstream;
	}
	
	/**
	 * Write model to xml file
	 */
	public static void writeModelToFile( File destination, ReportExport data ) throws IOException{
		String xml = writeModelToString(data);
		// Splitting on the platform separator and writing the list gives one file line per XML
		// line, each ended by the platform separator, and an existing file is truncated.
		List<String> lines = Arrays.asList(xml.split(System.getProperty("line.separator")));
		
		Files.write(destination.toPath(), lines, encoding, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
	}
	
	/**
	 * Write model to String variable
	 */
	public static String writeModelToString(ReportExport data) {
		XStream xstream = setupXStreamWithSupportForCData(encoding.name());
		return xstream.toXML(data);
	}
	
	/**
	 * Parse data from string variable to ReportExport model.
	 * Will return null in case of error
	 */
	public static ReportExport parseInput(String data) {
		XStream xstream = setupXStream(encoding.name());
		ReportExport fromXML = null;

		// Catches every exception, including a cast failure when the root is not a ReportExport,
		// then logs it, shows a modal dialog with no parent frame and returns null.
		try {
			fromXML = (ReportExport) xstream.fromXML(data);
		} catch (Exception e) {
			logger.error("Could not parse inputdata", e);
			setLookAndFeel();
			JOptionPane.showMessageDialog(null, "Inputdata is invalid.", "Parser error", JOptionPane.ERROR_MESSAGE);
		}

		return fromXML;
	}	
	
	/**
	 * Parse data from file to ReportExport model
	 * Will return null in case of error
	 */
	public static ReportExport parseInput(File inputFile) {
		try {
			// Lines are joined with line breaks, so attributes on separate lines stay apart and
			// line breaks inside text, including CDATA, are kept.
			List<String> lines = Files.readAllLines(inputFile.toPath(), encoding);
			StringBuilder sb = new StringBuilder();
			for (String line : lines) {
				sb.append(line).append('\n');
			}
			
			return parseInput(sb.toString());
		} catch (IOException e) {
			logger.error("Could not read file: " + inputFile.getAbsolutePath() + " to string", e);
			return null;
		}
	}
	
	/**
	 * Parse ReportExport model to String.
	 */
	public static String parseToString(ReportExport inputData) {
		// Uses the reading configuration, so unlike writeModelToString, the cdata text is written
		// as escaped plain text without a CDATA section.
		XStream xstream = setupXStream(encoding.name());
		return xstream.toXML(inputData);
	}
}
