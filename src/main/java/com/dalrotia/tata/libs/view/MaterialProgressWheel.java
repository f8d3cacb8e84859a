package com.dalrotia.tata.libs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress wheel. Until setProgress is called it spins as a busy indicator; after that it
 * draws the arc of the given progress. Callers pass two scales: a fraction 0..1 (upload and
 * download progress) and degrees 0..360 (image loading); a value above 1 is read as degrees.
 */
public class MaterialProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();
    private boolean spinning = true;
    private float sweep = 0;

    public MaterialProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(0x33FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFFFF5A7E);
    }

    public void setProgress(float progress) {
        spinning = false;
        sweep = progress > 1 ? Math.min(progress, 360) : 360 * Math.max(progress, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = barPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        circle.set(getPaddingLeft() + inset, getPaddingTop() + inset, getPaddingLeft() + size - inset, getPaddingTop() + size - inset);
        canvas.drawArc(circle, 0, 360, false, rimPaint);
        if (spinning) {
            // One turn a second, redrawn while shown.
            canvas.drawArc(circle, (SystemClock.uptimeMillis() % 1000) * 0.36f, 90, false, barPaint);
            if (isShown()) {
                postInvalidateOnAnimation();
            }
        } else {
            canvas.drawArc(circle, -90, sweep, false, barPaint);
        }
    }
}
