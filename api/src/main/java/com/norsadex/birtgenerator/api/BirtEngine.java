/*
 * Keeps one design engine for the whole process. The first getEngine call starts the BIRT platform
 * with a new DesignConfig and builds the engine from the platform's factory, and later calls reuse
 * that engine. Each createDesign or createDesignFromFile call opens a new session in the default
 * locale, so a resource folder set while opening one file is set only on that file's session.
 */
package com.norsadex.birtgenerator.api;

import java.io.File;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.IDesignEngine;
import org.eclipse.birt.report.model.api.IDesignEngineFactory;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SessionHandle;

import com.ibm.icu.util.ULocale;

/**
 * Starts BIRT's design engine once and opens or creates report designs with it.
 */
public class BirtEngine {

	private static BirtEngine instance;

	private final IDesignEngine designEngine;

	private BirtEngine() {
		DesignConfig config = new DesignConfig();
		try {
			Platform.startup(config);
		} catch (BirtException e) {
			throw new RuntimeException("BIRT platform could not be started!", e);
		}
		// The factory comes from the platform's extension registry, so it can only be looked up
		// after startup; a failed startup has already thrown before this point.
		IDesignEngineFactory factory = (IDesignEngineFactory) Platform
				.createFactoryObject(IDesignEngineFactory.EXTENSION_DESIGN_ENGINE_FACTORY);
		designEngine = factory.createDesignEngine(config);
	}

	/**
	 * Synchronized so that two threads calling it first can't both start the platform and build
	 * two engines.
	 */
	public static synchronized BirtEngine getEngine() {
		if (instance == null) {
			instance = new BirtEngine();
		}
		return instance;
	}

	public ReportDesignHandle createDesign() {
		return newSession().createDesign();
	}

	/**
	 * Opens the design file; a null resourceDir leaves the session's resource folder unset.
	 */
	public ReportDesignHandle createDesignFromFile(File file, String resourceDir) {
		SessionHandle session = newSession();
		session.setResourceFolder(resourceDir);
		try {
			return session.openDesign(file.getAbsolutePath());
		} catch (DesignFileException e) {
			throw new RuntimeException("Design: " + file.getAbsolutePath() + " could not be opened!", e);
		}
	}

	private SessionHandle newSession() {
		return designEngine.newSessionHandle(ULocale.getDefault());
	}
}
