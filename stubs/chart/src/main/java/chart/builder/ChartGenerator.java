/*
 * Small working replacement for the outside chart builder, which cannot be had here: only the
 * members that the report generator calls. It puts a chart block's data into a copy of a template
 * chart.
 */
package chart.builder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.ChartWithoutAxes;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.NumberDataSetImpl;
import org.eclipse.birt.chart.model.data.impl.TextDataSetImpl;

/**
 * Reads chart data of parser id "csv": one record a line (';' separates records too), each record
 * a label and numbers separated by ','. The labels fill the category series, the n-th number of
 * each record the n-th value series.
 */
public class ChartGenerator {

	private static final String CSV = "csv";

	private final Chart chart;
	private final String parserid;
	private final String data;

	public ChartGenerator(Chart chart, String parserid, String data) {
		this.chart = chart;
		this.parserid = parserid;
		this.data = data;
	}

	/**
	 * A copy of the template chart holding the data; the template chart is left as it was.
	 */
	public Chart generateChart() {
		if (!CSV.equals(parserid)) {
			throw new IllegalArgumentException("Unknown chart data parser id: " + parserid);
		}
		List<String[]> records = new ArrayList<>();
		for (String record : data.split("[\\r\\n;]+")) {
			if (!record.trim().isEmpty()) {
				records.add(record.trim().split("\\s*,\\s*"));
			}
		}
		Chart copy = chart.copyInstance();
		List<Series> valueSeries = new ArrayList<>();
		SeriesDefinition categories;
		if (copy instanceof ChartWithAxes) {
			Axis baseAxis = ((ChartWithAxes) copy).getAxes().get(0);
			categories = baseAxis.getSeriesDefinitions().get(0);
			for (Axis axis : baseAxis.getAssociatedAxes()) {
				addSeries(axis.getSeriesDefinitions(), valueSeries);
			}
		} else {
			categories = ((ChartWithoutAxes) copy).getSeriesDefinitions().get(0);
			addSeries(categories.getSeriesDefinitions(), valueSeries);
		}

		String[] labels = new String[records.size()];
		for (int r = 0; r < labels.length; r++) {
			labels[r] = records.get(r)[0];
		}
		categories.getSeries().get(0).setDataSet(TextDataSetImpl.create(labels));
		for (int s = 0; s < valueSeries.size(); s++) {
			double[] values = new double[records.size()];
			for (int r = 0; r < values.length; r++) {
				String[] record = records.get(r);
				if (record.length < s + 2) {
					throw new IllegalArgumentException("Chart data record: " + String.join(",", record)
							+ " has no number for value series " + (s + 1));
				}
				values[r] = Double.parseDouble(record[s + 1]);
			}
			valueSeries.get(s).setDataSet(NumberDataSetImpl.create(values));
		}
		return copy;
	}

	private static void addSeries(List<SeriesDefinition> definitions, List<Series> series) {
		for (SeriesDefinition definition : definitions) {
			series.addAll(definition.getSeries());
		}
	}
}
