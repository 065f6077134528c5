// Stand-in for the XY series renderer of the AChartEngine charting library (org.achartengine),
// written for this project from the calls its code makes; not the library's code. Adds the line
// width used by line charts.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private float lineWidth = 1;

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
