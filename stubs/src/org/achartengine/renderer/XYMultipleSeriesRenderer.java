// Stand-in for the chart renderer of the AChartEngine charting library (org.achartengine),
// written for this project from the calls its code makes; not the library's code. Holds the
// settings of a whole chart (axis ranges, titles, labels, grid, colours) and one series renderer
// per series of the dataset; org.achartengine.GraphicalView reads them when it draws.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    public enum Orientation {
        HORIZONTAL
    }

    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    private String chartTitle = "";
    private String xTitle = "";
    private String yTitle = "";
    // NaN means "not set": the view then takes the range from the data.
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private boolean showGridX = false;
    private boolean showGridY = false;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor = false;
    private int xLabels = 5;
    private int yLabels = 5;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private float xLabelsAngle = 0;
    // Kept as given; the stand-in view draws every chart horizontally and neither pans nor zooms.
    private Orientation orientation = Orientation.HORIZONTAL;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    /** Writes text under the X axis at position x, in place of a number. */
    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int color) {
        this.axesColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public boolean isShowGridX() {
        return showGridX;
    }

    public void setShowGridX(boolean show) {
        this.showGridX = show;
    }

    public boolean isShowGridY() {
        return showGridY;
    }

    public void setShowGridY(boolean show) {
        this.showGridY = show;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    /** Roughly how many numeric X labels to write; 0 writes none (only the text labels). */
    public int getXLabels() {
        return xLabels;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    /** Roughly how many numeric Y labels to write; 0 writes none. */
    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setXLabelsAlign(Paint.Align align) {
        this.xLabelsAlign = align;
    }

    public float getXLabelsAngle() {
        return xLabelsAngle;
    }

    public void setXLabelsAngle(float angle) {
        this.xLabelsAngle = angle;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        this.panXEnabled = enabledX;
        this.panYEnabled = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        this.zoomXEnabled = enabledX;
        this.zoomYEnabled = enabledY;
    }
}
