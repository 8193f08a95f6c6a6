/*
 * Turns a BIRT report design into an output file or a stored report document. initEngine starts
 * the platform, creates the engine and opens the design into a runnable, and these are the two
 * fields every later task reads. export runs initEngine, sets the first master page's orientation,
 * builds render options from the extension, runs and renders to the file, and can also save the
 * design beside it. exportReportDocument only runs the design into a document file and reopens it,
 * so createDataExtractionTask can work on that document. destroyEngine is meant to be called last
 * and shuts the platform down.
 */
package com.norsadex.birtgenerator.exporter;

import com.virtubuild.jobagent.api.exceptions.GeneratorException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.DocxRenderOption;
import org.eclipse.birt.report.engine.api.EXCELRenderOption;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IDataExtractionTask;
import org.eclipse.birt.report.engine.api.IPDFRenderOption;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.IRunTask;
import org.eclipse.birt.report.engine.api.PDFRenderOption;
import org.eclipse.birt.report.engine.api.RenderOption;
import org.eclipse.birt.report.model.api.MasterPageHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BirtReportExporter {
	
	private static final Logger logger = LoggerFactory.getLogger(BirtReportExporter.class);

	private static final String OUTPUT_FORMAT_PDF = "pdf";
	private static final String OUTPUT_FORMAT_DOC = "doc";
	private static final String OUTPUT_FORMAT_DOCX = "docx";
	private static final String OUTPUT_FORMAT_XLS = "xls";
	private static final String OUTPUT_FORMAT_XLSX = "xlsx";
	
	/**
	 * Input is lowercased before the lookup, so "Landscape" and "PORTRAIT" are also accepted.
	 */
	private final List<String> validOrientations = Arrays.asList("landscape", "portrait");
	
	/**
	 * Stays null until initEngine runs, so createDataExtractionTask fails if no export call came
	 * first.
	 */
	private IReportEngine engine = null;
	private IReportRunnable reportRunnable = null;
	
	/**
	 * Platform.startup must run before the factory lookup. Any BirtException is rethrown as a
	 * GeneratorException, so a failed start ends the export.
	 */
	public void initEngine(ReportDesignHandle designHandle) {
		//create config and start engine
		try {
			EngineConfig reportConfig = new EngineConfig();
			reportConfig.setLogConfig(null, Level.FINE);
			Platform.startup(reportConfig);
			IReportEngineFactory factory =
					(IReportEngineFactory) Platform.createFactoryObject(
							IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
			engine =
					factory.createReportEngine(reportConfig);
			// Once the engine exists, its log level is raised from FINE to ALL.
			engine.changeLogLevel(Level.ALL);
			//open design
			reportRunnable = engine.openReportDesign(designHandle);
		} catch (BirtException e) {
			throw new GeneratorException("Report exporter could not be initialized!", e);
		}

	}
	
	
	public void export(ReportDesignHandle designHandle, File outputFile, String ext, String orientation, boolean saveDesign) {
		initEngine(designHandle);
		//set orientation
		setOrientation(orientation, designHandle);
		//create RenderOptions
		RenderOption renderOption = createRenderOptions(outputFile, ext);		
		//save document
		saveDocument(renderOption, outputFile);
		
		if (saveDesign) {
			// The debug design is written next to the output, e.g. /out/report.pdf gives
			// /out/report.pdf_debug.rptdesign.
			File debugFile = new File(outputFile.getParent(), outputFile.getName() + "_debug.rptdesign");
			saveDesign(designHandle, debugFile);
		}		
	}

	/**
	 * Runs the design without rendering, writes a report document to the output path and reopens
	 * it for data extraction. Both the run and the reopen failing are wrapped in
	 * GeneratorException.
	 */
	public  IReportDocument exportReportDocument(ReportDesignHandle designHandle, String output) {
		initEngine(designHandle);	
		IReportDocument rptdoc = null;
		try {
			saveDocument(output);
			rptdoc = engine.openReportDocument(output);
			
		} catch (EngineException e) {
			throw new GeneratorException(
					"Export task could not be completed!" , e);
		}
		logger.info("Output stored to: " + output);		
		return rptdoc;

	}

	private RenderOption createRenderOptions(File outputFile, String ext) {
		// A null extension falls back to "doc", which then takes the doc branch below.
		if (ext == null){
			ext = OUTPUT_FORMAT_DOC;
			logger.warn("No extension specified, trying to generate output with '" + OUTPUT_FORMAT_DOC + "' extension");
		}
				
		RenderOption renderOption = null;

		// The match ignores case, but ext is not normalized, so "PDF" selects PDF options yet is
		// passed to setOutputFormat as "PDF".
		if (ext.equalsIgnoreCase(OUTPUT_FORMAT_PDF)) {
			renderOption = new PDFRenderOption();
			addPDFOptions((PDFRenderOption) renderOption);
		} else if (ext.equalsIgnoreCase(OUTPUT_FORMAT_XLS)){
			renderOption = new EXCELRenderOption();
			// Only xls swaps its output format, to "xls_spudsoft". xlsx keeps "xlsx" and picks its
			// emitter by ID instead.
			ext = "xls_spudsoft";
			addXLSOptions(renderOption);
		} else if (ext.equalsIgnoreCase(OUTPUT_FORMAT_XLSX)){
			renderOption = new EXCELRenderOption();
			addXLSXOptions(renderOption);
		} else if (ext.equalsIgnoreCase(OUTPUT_FORMAT_DOC)){
			// Doc output is configured through a PDFRenderOption, while its output format stays
			// "doc".
			renderOption = new PDFRenderOption();
			addDOCOptions((PDFRenderOption) renderOption);
		} else if (ext.equalsIgnoreCase(OUTPUT_FORMAT_DOCX)){
			renderOption = new DocxRenderOption();
			addDOCXOptions((DocxRenderOption) renderOption);
		} else {
			// Any other extension stops the export here, before a task is created.
			throw new GeneratorException("Unknown extension type : " + ext);
		}
		
		// These settings are shared by every format and are applied after the format branch, so
		// they are not overwritten by it.
		renderOption.setSupportedImageFormats("PNG;GIF;JPG;BMP;SWF;SVG");
		renderOption.setBaseURL("");
		renderOption.setOutputFormat(ext);
		renderOption.setOutputFileName(outputFile.getAbsolutePath());
		
		return renderOption;
	}

	private void addXLSXOptions(RenderOption renderOption){
		// Selects the xlsx emitter by ID and asks for the office2007 file version.
		renderOption.setEmitterID("uk.co.spudsoft.birt.emitters.excel.XlsxEmitter");
		renderOption.setOption("excelRenderOption.officeVersion", "office2007");	
	}

	private void addDOCOptions(PDFRenderOption renderOption ){
		String text = "Doc print - 7";
		logger.warn(text);
		logger.info(text);
		// Doc output embeds fonts, paginates as HTML, renders at 96 DPI and scales overflowing
		// content to fit the page.
		renderOption.setEmbededFont(true);
		renderOption.setOption("htmlPagination", Boolean.TRUE);
		renderOption.setOption("RenderDpi", 96);
		renderOption.setOption("pdfRenderOption.pageOverflow", IPDFRenderOption.FIT_TO_PAGE_SIZE);
	}

	private void addDOCXOptions(DocxRenderOption renderOption ){
		String text = "Docx print - 7";
		logger.warn(text);
		logger.info(text);
		// Docx uses the same pagination, DPI and overflow settings as doc, but selects the docx
		// emitter instead of embedding fonts.
		renderOption.setEmitterID("org.eclipse.birt.report.engine.emitter.docx");
		renderOption.setOption("htmlPagination", Boolean.TRUE);
		renderOption.setOption("RenderDpi", 96);
		renderOption.setOption("pdfRenderOption.pageOverflow", IPDFRenderOption.FIT_TO_PAGE_SIZE);
	}
	
	private void addXLSOptions(RenderOption renderOption){
		renderOption.setEmitterID("uk.co.spudsoft.birt.emitters.excel.XlsEmitter");
	}
	
	private void addPDFOptions(PDFRenderOption renderOption){
		renderOption.setOption("htmlPagination", true);
		renderOption.setEmbededFont(true);
	}
	
	/**
	 * A missing master page only logs and returns. A null or unknown orientation keeps the
	 * design's current one. Only a rejected set throws.
	 */
	private void setOrientation(String orientation, ReportDesignHandle reportDesignHandle) {
		MasterPageHandle masterPage = findMasterPage(reportDesignHandle);
		if (masterPage == null){
			logger.error("No Masterpage found in template, orientation cannot be set!");
			return;
		}
		if (orientation != null && validOrientation(orientation)){
			try {
				masterPage.setOrientation(orientation);
			} catch (SemanticException e) {
				throw new GeneratorException("Orientation: " + orientation + " could not be set!", e);
			}
		} else
			logger.info("Document orientation " + orientation + " not supported! Keeping current orientation.");
	}
	
	/**
	 * Finds the first masterpage of the current design
	 * 
	 * @return masterPageHandle the master page, or null if there is none
	 */
	private  MasterPageHandle findMasterPage(ReportDesignHandle reportDesignHandle ){
		
		// Entries that are not MasterPageHandle are skipped. An empty slot returns null, which
		// setOrientation treats as "no master page".
		SlotHandle masterPages = reportDesignHandle.getMasterPages();
		Iterator<?> iterator = masterPages.iterator();
		while(iterator.hasNext()) {
			  Object object = iterator.next();
			  if (object instanceof MasterPageHandle){
				  return (MasterPageHandle) object;
			  }
		}
		return null;
	}
	
	private boolean validOrientation(String orientation){
		return validOrientations.contains(orientation.toLowerCase());
	}

	public IDataExtractionTask createDataExtractionTask(IReportDocument rptdoc) throws EngineException{
		return engine.createDataExtractionTask(rptdoc);
	}
	
	/**
	 * The engine is destroyed only if it was created, but Platform.shutdown runs even when
	 * initEngine never ran.
	 */
	public void destroyEngine() {
		// destroy engine and shutdown platform
		if(engine != null) {
			engine.destroy();
		}
		Platform.shutdown();	
	}	
		
	/**
	 * Runs and renders in one task. The task is closed in finally, so a failed run still releases
	 * it. A failed run is rethrown as a GeneratorException.
	 */
	private void saveDocument(RenderOption renderOption, File outputFile) {
		// render file and pass RenderOption into it
		IRunAndRenderTask task = engine.createRunAndRenderTask(reportRunnable);
		task.setRenderOption(renderOption);
		try {
			task.run();
			logger.info("Output stored to: " + outputFile.getAbsolutePath());
		} catch (EngineException e) {
			throw new GeneratorException(
					"Export task could not be completed. Make sure the file is not already previewed in another process!" , e);
		} finally {
			task.close();
		}
	}
	

	/**
	 * A failed save is only logged, so the export still succeeds. The same handle is returned
	 * unchanged.
	 */
	private ReportDesignHandle saveDesign(ReportDesignHandle designHandle, File file) {

		try {
			designHandle.saveAs(file.getAbsolutePath());
			logger.info("design saved to: " + file.getAbsolutePath());
		} catch (IOException e) {
			logger.error("Could not save design to: " + file.getAbsolutePath(), e);
		}
		return designHandle;
	}


	/**
	 * Writes an unrendered report document to the output path. EngineException propagates to
	 * exportReportDocument, which wraps it, and the task is closed in every case.
	 */
	private void saveDocument(String output) throws EngineException {
		IRunTask task = engine.createRunTask(reportRunnable);
		try {
			task.run(output);
		} finally {
			task.close();
		}
	}


}
