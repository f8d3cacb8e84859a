/*
 * Draws five stars, each centred in an equal-width cell. A touch maps its x position to a count,
 * and the view redraws and notifies only when the count changes.
 */
package com.dalrotia.tata.libs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars; touching or dragging over them sets the count 1..5 and reports each change. It
 * starts at 0.
 */
public class RatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(int count);
    }

    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private OnRatingChangeListener onRatingChangeListener;
    /**
     * Touch clamps to at least 1, so 0 (no star lit) is only the initial state.
     */
    private int count = 0;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        // Wants 24 dp per star and one star high; resolveSize then honours exact or at-most specs.
        // At density 2 this asks for 240x48.
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            // For example, with a width of 240 and x = 130, 130*5/240 = 2.7 truncates to 2 and
            // then adds 1, giving 3. The clamp covers drags past either edge: x = 240 would give
            // 6.
            int touched = (int) (event.getX() * STARS / getWidth()) + 1;
            touched = Math.max(1, Math.min(STARS, touched));
            // Moving within the same star neither redraws nor notifies.
            if (touched != count) {
                count = touched;
                invalidate();
                if (onRatingChangeListener != null) {
                    onRatingChangeListener.onRatingChange(count);
                }
            }
            // DOWN and MOVE are consumed; UP and other actions go to View.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / STARS;
        // The outer radius is 0.45 of the smaller of cell width and height, so each star fits its
        // cell with a margin.
        float outer = Math.min(cell, getHeight()) * 0.45f;
        for (int i = 0; i < STARS; i++) {
            star.reset();
            // Ten points, alternating outer and inner radius, starting at the top.
            for (int p = 0; p < 10; p++) {
                float r = p % 2 == 0 ? outer : outer * 0.4f;
                // Steps of 36°, starting at −90°, which points up because canvas y grows downward.
                double a = Math.PI * p / 5 - Math.PI / 2;
                float x = cell * i + cell / 2 + (float) (r * Math.cos(a));
                float y = getHeight() / 2f + (float) (r * Math.sin(a));
                if (p == 0) star.moveTo(x, y);
                else star.lineTo(x, y);
            }
            star.close();
            paint.setColor(i < count ? 0xFFFFB400 : 0xFFDDDDDD);
            canvas.drawPath(star, paint);
        }
    }
}
