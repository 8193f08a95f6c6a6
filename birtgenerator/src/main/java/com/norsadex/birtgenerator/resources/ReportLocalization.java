/*
 * Applies a locale to a BIRT template. When none is given it falls back to the JVM's language and
 * country, and only a locale with a country part sets both the template's resource folder and the
 * design's locale property.
 */
package com.norsadex.birtgenerator.resources;

import com.norsadex.birtgenerator.api.BirtTemplate;
import com.norsadex.birtgenerator.api.Template;
import com.ibm.icu.util.ULocale;
import com.virtubuild.jobagent.api.exceptions.GeneratorException;

import java.io.File;

import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReportLocalization, sets the chosen locale to templete
 */
public class ReportLocalization {
	private static final Logger logger = LoggerFactory.getLogger(ReportLocalization.class);

	public void setResources(Template template, File resourceDir, String locale) {
		BirtTemplate birtTemplate = (BirtTemplate) template;

		if (locale == null) {
			logger.warn("Unspecified locale! Getting current computer's locale...");
			// For example, user.language "en" and user.country "US" give "en_US".
			locale = System.getProperty("user.language") + "_" + System.getProperty("user.country");
		}
		ULocale uLocale = new ULocale(locale);
		// A locale such as "en" has no country, so the template is left unchanged, resource folder
		// included.
		if (uLocale.getCountry() == null || uLocale.getCountry().isEmpty()) {
			logger.warn("Unsupported locale: " + locale);
		} else {
			birtTemplate.setResourceFolder(resourceDir);

			try {
				birtTemplate.getDesignHandle().setStringProperty("locale", locale);
			} catch (SemanticException e) {
				throw new GeneratorException("locale: " + locale + " could not be set!", e);
			}
		}
	}
}
