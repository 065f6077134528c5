// Stand-in for the bar chart of the AChartEngine charting library (org.achartengine), written for
// this project from the calls its code makes; not the library's code. The code only names its
// Type; the drawing is done by org.achartengine.GraphicalView.
package org.achartengine.chart;

public class BarChart {

    public enum Type {
        DEFAULT
    }
}
