package com.talrilix.utils;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * Builds the datasets and renderers of the bar charts (ChartFactory.getBarChartView).
 */
public class ComaxBarGraphUtils {

    /**
     * One series per title, series i holding values.get(i). The k-th value stands at x = k + 1,
     * where the callers put their text labels (months 1 to 12, entries 1 to n).
     */
    public static XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < titles.length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            double[] seriesValues = values.get(i);
            for (int k = 0; k < seriesValues.length; k++) {
                series.add(k + 1, seriesValues[k]);
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * One XYSeriesRenderer per colour, in the order of the dataset's series, on the given
     * background colour.
     */
    public static XYMultipleSeriesRenderer buildBarRenderer(int[] colors, int backgroundColor) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(backgroundColor);
        for (int color : colors) {
            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            seriesRenderer.setColor(color);
            renderer.addSeriesRenderer(seriesRenderer);
        }
        return renderer;
    }

    /**
     * Sets the chart title, the axis titles, the visible ranges and the colours of the axes and
     * their labels.
     */
    public static void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
                                        String yTitle, double xMin, double xMax, double yMin, double yMax,
                                        int axesColor, int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }
}
