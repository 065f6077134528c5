// Stand-in for the chart view of the AChartEngine charting library (org.achartengine), written for
// this project from the calls its code makes; not the library's code. Draws the dataset's series
// as grouped bars or as a smoothed line, scaled to the view, in the colours of the series
// renderers, with the axes, grid, labels, titles and legend that the renderer asks for.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean bars;
    private final float smoothness;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** bars: draw bars, else a line; smoothness (0 = straight segments) only applies to lines. */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            boolean bars, float smoothness) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.bars = bars;
        this.smoothness = smoothness;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);

        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }

        // Plot area: room on the left for the Y labels and title, at the bottom for the X labels,
        // title and legend, at the top for the chart title.
        float left = textSize * 5;
        float right = width - textSize;
        float top = textSize * 2;
        float bottom = height - textSize * 5;
        if (right <= left || bottom <= top) {
            return;
        }

        // Ranges: what the renderer sets, else the data's own (X with half a slot at each end, Y
        // including zero).
        double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
        double dataMinY = 0, dataMaxY = 0;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                dataMinX = Math.min(dataMinX, series.getX(i));
                dataMaxX = Math.max(dataMaxX, series.getX(i));
                dataMinY = Math.min(dataMinY, series.getY(i));
                dataMaxY = Math.max(dataMaxY, series.getY(i));
            }
        }
        if (dataMinX > dataMaxX) {
            dataMinX = 0;
            dataMaxX = 1;
        }
        double minX = Double.isNaN(renderer.getXAxisMin()) ? dataMinX - 0.5 : renderer.getXAxisMin();
        double maxX = Double.isNaN(renderer.getXAxisMax()) ? dataMaxX + 0.5 : renderer.getXAxisMax();
        double minY = Double.isNaN(renderer.getYAxisMin()) ? dataMinY : renderer.getYAxisMin();
        double maxY = Double.isNaN(renderer.getYAxisMax()) ? dataMaxY : renderer.getYAxisMax();
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        float xScale = (float) ((right - left) / (maxX - minX));
        float yScale = (float) ((bottom - top) / (maxY - minY));

        // Grid and numeric labels on Y.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        int yTicks = renderer.getYLabels();
        if (yTicks > 0) {
            for (int t = 0; t <= yTicks; t++) {
                double value = minY + (maxY - minY) * t / yTicks;
                float y = bottom - (float) (value - minY) * yScale;
                if (renderer.isShowGridY()) {
                    paint.setColor(renderer.getGridColor());
                    canvas.drawLine(left, y, right, y, paint);
                }
                paint.setColor(renderer.getLabelsColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format(value), left - textSize / 3, y + textSize / 3, paint);
            }
        }

        // Numeric labels on X, then the text labels at their positions.
        float labelY = bottom + textSize * 1.3f;
        int xTicks = renderer.getXLabels();
        if (xTicks > 0) {
            for (int t = 0; t <= xTicks; t++) {
                double value = minX + (maxX - minX) * t / xTicks;
                drawXLabel(canvas, format(value), left + (float) (value - minX) * xScale, labelY, false);
            }
        }
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            double value = label.getKey();
            if (value < minX || value > maxX) {
                continue;
            }
            float x = left + (float) (value - minX) * xScale;
            if (renderer.isShowGridX()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(x, top, x, bottom, paint);
            }
            drawXLabel(canvas, label.getValue(), x, labelY, true);
        }

        // Axes: the Y axis on the left, the X axis at zero when zero is in range, else at the
        // bottom.
        float baseY = (float) (minY <= 0 && maxY >= 0 ? bottom + minY * yScale : (minY > 0 ? bottom : top));
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, baseY, right, baseY, paint);

        // Series.
        int seriesCount = dataset.getSeriesCount();
        float slot = xScale * 0.8f;
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererCount() > 0
                    ? renderer.getSeriesRendererAt(s % renderer.getSeriesRendererCount())
                    : new XYSeriesRenderer();
            int n = series.getItemCount();
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = left + (float) (series.getX(i) - minX) * xScale;
                ys[i] = bottom - (float) (series.getY(i) - minY) * yScale;
                if (bars) {
                    // Series side by side inside one slot around each X.
                    xs[i] += -slot / 2 + slot * (s + 0.5f) / seriesCount;
                }
            }
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            paint.setColor(seriesRenderer.getColor());
            if (bars) {
                paint.setStyle(Paint.Style.FILL);
                float half = slot / seriesCount / 2;
                for (int i = 0; i < n; i++) {
                    canvas.drawRect(xs[i] - half, Math.min(ys[i], baseY), xs[i] + half,
                            Math.max(ys[i], baseY), paint);
                }
            } else if (n > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(seriesRenderer instanceof XYSeriesRenderer
                        ? ((XYSeriesRenderer) seriesRenderer).getLineWidth() : 1);
                canvas.drawPath(linePath(xs, ys), paint);
                paint.setStrokeWidth(1);
            }
            canvas.restore();

            if (seriesRenderer.isDisplayChartValues()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
                for (int i = 0; i < n; i++) {
                    boolean below = series.getY(i) < 0;
                    float y = below ? Math.max(ys[i], baseY) + textSize : Math.min(ys[i], baseY) - textSize / 3;
                    canvas.drawText(format(series.getY(i)), xs[i], y, paint);
                }
            }
        }

        // Titles: chart title on top, X title under the labels, Y title up the left side.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        if (renderer.getChartTitle() != null && renderer.getChartTitle().length() > 0) {
            canvas.drawText(renderer.getChartTitle(), (left + right) / 2, textSize * 1.3f, paint);
        }
        if (renderer.getXTitle() != null && renderer.getXTitle().length() > 0) {
            canvas.drawText(renderer.getXTitle(), (left + right) / 2, bottom + textSize * 3.3f, paint);
        }
        if (renderer.getYTitle() != null && renderer.getYTitle().length() > 0) {
            canvas.save();
            canvas.rotate(-90, textSize, (top + bottom) / 2);
            canvas.drawText(renderer.getYTitle(), textSize, (top + bottom) / 2, paint);
            canvas.restore();
        }

        // Legend: a colour square and the series title for each series, along the bottom.
        float legendX = left;
        float legendY = height - textSize / 2;
        paint.setTextAlign(Paint.Align.LEFT);
        for (int s = 0; s < seriesCount; s++) {
            String title = dataset.getSeriesAt(s).getTitle();
            if (renderer.getSeriesRendererCount() > 0) {
                paint.setColor(renderer.getSeriesRendererAt(s % renderer.getSeriesRendererCount()).getColor());
            }
            canvas.drawRect(legendX, legendY - textSize * 0.8f, legendX + textSize * 0.8f, legendY, paint);
            legendX += textSize * 1.2f;
            paint.setColor(renderer.getLabelsColor());
            String text = title == null ? "" : title;
            canvas.drawText(text, legendX, legendY, paint);
            legendX += paint.measureText(text) + textSize * 1.5f;
        }
    }

    private void drawXLabel(Canvas canvas, String text, float x, float y, boolean useAngle) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(renderer.getXLabelsAlign());
        float angle = useAngle ? renderer.getXLabelsAngle() : 0;
        if (angle != 0) {
            canvas.save();
            // Turned the same way as the library: a positive angle leans the text down to the left.
            canvas.rotate(-angle, x, y);
            canvas.drawText(text, x, y, paint);
            canvas.restore();
        } else {
            canvas.drawText(text, x, y, paint);
        }
    }

    /** Joins the points with cubic curves whose control points lie smoothness of the way to the neighbours. */
    private Path linePath(float[] xs, float[] ys) {
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) {
            int before = Math.max(i - 2, 0);
            int after = Math.min(i + 1, xs.length - 1);
            float c1x = xs[i - 1] + (xs[i] - xs[before]) * smoothness;
            float c1y = ys[i - 1] + (ys[i] - ys[before]) * smoothness;
            float c2x = xs[i] - (xs[after] - xs[i - 1]) * smoothness;
            float c2y = ys[i] - (ys[after] - ys[i - 1]) * smoothness;
            path.cubicTo(c1x, c1y, c2x, c2y, xs[i], ys[i]);
        }
        return path;
    }

    private static String format(double value) {
        return value == Math.rint(value) && Math.abs(value) < 1e15
                ? String.valueOf((long) value)
                : String.format("%.2f", value);
    }
}
