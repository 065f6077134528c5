// Stand-in for the chart factory of the AChartEngine charting library (org.achartengine), written
// for this project from the calls its code makes; not the library's code. Returns a
// GraphicalView that draws the given dataset with the given renderer.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /** A view that draws each series as bars, the series of one X side by side. */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, dataset, renderer, true, 0);
    }

    /** A view that draws each series as a curved line; smoothness 0 gives straight segments. */
    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        return new GraphicalView(context, dataset, renderer, false, smoothness);
    }
}
