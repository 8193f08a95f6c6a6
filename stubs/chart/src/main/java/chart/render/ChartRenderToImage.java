/*
 * Small working replacement for the outside chart renderer, which cannot be had here: only the
 * members that the report generator calls. It hands the drawing to BIRT's chart engine.
 */
package chart.render;

import java.io.ByteArrayOutputStream;

import org.eclipse.birt.chart.api.ChartEngine;
import org.eclipse.birt.chart.device.IDeviceRenderer;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.factory.GeneratedChartState;
import org.eclipse.birt.chart.factory.Generator;
import org.eclipse.birt.chart.factory.RunTimeContext;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ibm.icu.util.ULocale;

public class ChartRenderToImage {

	private static final Logger logger = LoggerFactory.getLogger(ChartRenderToImage.class.getName());

	private static final double POINTS_PER_INCH = 72;

	/**
	 * Draws the chart as an image of the given type ("png" or "svg") and size in inches. A null
	 * chart gives null.
	 */
	public byte[] renderToImage(Chart chart, String type, double width, double height) {
		if (chart == null) {
			logger.warn("No chart to render!");
			return null;
		}
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		try {
			IDeviceRenderer renderer = ChartEngine.instance().getRenderer("dv." + type.toUpperCase());
			renderer.setProperty(IDeviceRenderer.FILE_IDENTIFIER, image);
			RunTimeContext context = new RunTimeContext();
			context.setULocale(ULocale.getDefault());
			Generator generator = Generator.instance();
			GeneratedChartState state = generator.build(renderer.getDisplayServer(), chart,
					BoundsImpl.create(0, 0, width * POINTS_PER_INCH, height * POINTS_PER_INCH), null, context);
			generator.render(renderer, state);
		} catch (ChartException e) {
			throw new RuntimeException("Chart could not be rendered as: " + type, e);
		}
		return image.toByteArray();
	}
}
