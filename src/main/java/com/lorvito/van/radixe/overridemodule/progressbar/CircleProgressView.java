/*
 * Draws a ring: a full circle in the silver_sand colour, then an arc in dodger_blue from the top,
 * clockwise, whose length follows the progress that setProgress clamps and onDraw reads.
 */
package com.lorvito.van.radixe.overridemodule.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorvito.van.radixe.R;

/**
 * 圆环进度条，进度 0 到 100；可在任意线程设置进度
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    /**
     * volatile so a value set from a background thread is seen by onDraw on the UI thread.
     */
    private volatile int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels, e.g. 12 px at density 3; the stroke width is fixed once here.
        strokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        // postInvalidate rather than invalidate, because callers may be off the UI thread.
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2;
        // Inset by half the stroke, because the stroke is centred on the oval's edge and would
        // otherwise be clipped at the view's bounds.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.silver_sand));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.dodger_blue));
        // -90 starts at twelve o'clock, and each percent is 3.6 degrees, so 25 sweeps 90 degrees
        // to three o'clock.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
    }
}
