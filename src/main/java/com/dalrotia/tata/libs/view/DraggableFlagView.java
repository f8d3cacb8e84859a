/*
 * A touch moves the badge by translation, measured against the raw screen point where the finger
 * went down. On release or cancel the translation is reset, and the distance it had reached
 * decides whether the badge is dismissed.
 */
package com.dalrotia.tata.libs.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Unread-count badge. Dragging it farther than three times its size and letting go hides it and
 * reports onFlagDismiss; a shorter drag puts it back.
 */
public class DraggableFlagView extends TextView {

    public interface OnDraggableFlagViewListener {
        void onFlagDismiss(DraggableFlagView view);
    }

    private OnDraggableFlagViewListener onDraggableFlagViewListener;
    /**
     * Raw screen coordinates are used because getX and getY are relative to the view, which itself
     * moves as it is translated.
     */
    private float downX, downY;

    public DraggableFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // A background set in layout is kept; the red oval is only a default.
        if (getBackground() == null) {
            GradientDrawable badge = new GradientDrawable();
            badge.setShape(GradientDrawable.OVAL);
            badge.setColor(Color.RED);
            setBackgroundDrawable(badge);
        }
    }

    public void setOnDraggableFlagViewListener(OnDraggableFlagViewListener onDraggableFlagViewListener) {
        this.onDraggableFlagViewListener = onDraggableFlagViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Stops a scrolling parent from taking over the drag; returning true keeps the
                // MOVE and UP events coming here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downX);
                setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before resetting, since the reset below puts the badge back either way.
                float dx = getTranslationX(), dy = getTranslationY();
                setTranslationX(0);
                setTranslationY(0);
                // For example, a 20 px badge needs more than 60 px; a drag of (40, 50) is about 64
                // px and dismisses it. CANCEL never dismisses.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.hypot(dx, dy) > 3 * Math.max(getWidth(), getHeight())) {
                    setVisibility(GONE);
                    if (onDraggableFlagViewListener != null) {
                        onDraggableFlagViewListener.onFlagDismiss(this);
                    }
                }
                return true;
        }
        // Other actions get TextView's handling.
        return super.onTouchEvent(event);
    }
}
