// Stand-in for CamomileSpinner of the iOS-dialog library (com.gmail.samehadar.iosdialog), written
// for this project from the calls its code makes; not the library's code. A busy indicator: while
// running it draws a ring of dots, one of them highlighted, the highlight stepping round; when
// stopped (and before the first start) it draws nothing.
package com.gmail.samehadar.iosdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CamomileSpinner extends View {
    private static final int DOTS = 8;
    private static final long STEP_MS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running = false;
    private int step = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                step = (step + 1) % DOTS;
                invalidate();
                postDelayed(this, STEP_MS);
            }
        }
    };

    public CamomileSpinner(Context context) {
        super(context);
    }

    public CamomileSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CamomileSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        invalidate();
        postDelayed(tick, STEP_MS);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float dot = radius / 5;
        float ring = radius - dot;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            // The dot just reached is darkest; the ones behind it fade out.
            int age = (step - i + DOTS) % DOTS;
            paint.setColor(Color.argb(255 - age * 200 / DOTS, 80, 80, 80));
            canvas.drawCircle(cx + ring * (float) Math.sin(angle), cy - ring * (float) Math.cos(angle), dot, paint);
        }
    }
}
