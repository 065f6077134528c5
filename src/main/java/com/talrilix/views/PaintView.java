package com.talrilix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: the finger draws black strokes. The drawing can start from an earlier one (a
 * bitmap drawn at the top left). The screens read what was drawn through the drawing cache, with
 * the background colour they set, and clear the pad by putting a new PaintView in its place.
 */
public class PaintView extends View {

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final Bitmap initialDrawing;
    private Bitmap drawing;
    private Canvas drawingCanvas;
    private float lastX;
    private float lastY;

    /**
     * initialDrawing may be null for an empty pad.
     */
    public PaintView(Context context, AttributeSet attrs, Bitmap initialDrawing) {
        super(context, attrs);
        this.initialDrawing = initialDrawing;
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // The strokes so far (or the starting drawing) are carried into the bitmap of the new size.
        Bitmap previous = drawing != null ? drawing : initialDrawing;
        drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawingCanvas = new Canvas(drawing);
        if (previous != null) {
            drawingCanvas.drawBitmap(previous, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawing != null) {
            canvas.drawBitmap(drawing, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the stroke.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (drawingCanvas != null) {
                    drawingCanvas.drawPath(path, paint);
                }
                path.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
