// Stand-in for the floating action menu library: tapping the main view opens its sub-action buttons on an arc around it (over the activity's content) and tapping again closes them.
package library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionMenu {

    private static final long DURATION = 300;

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    /** Tells whether the buttons are moving. */
    public static class AnimationHandler {
        private int running;

        public boolean isAnimating() {
            return running > 0;
        }
    }

    private final Activity activity;
    private final View mainActionView;
    private final List<View> subActionViews;
    private final int startAngle;
    private final int endAngle;
    private final int radius;
    private final AnimationHandler animationHandler = new AnimationHandler();
    private MenuStateChangeListener stateChangeListener;
    private boolean open;

    private FloatingActionMenu(Builder builder) {
        activity = builder.activity;
        mainActionView = builder.mainActionView;
        subActionViews = builder.subActionViews;
        startAngle = builder.startAngle;
        endAngle = builder.endAngle;
        radius = builder.radius;
        mainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationHandler.isAnimating()) {
                    return;
                }
                if (open) {
                    close(true);
                } else {
                    open();
                }
            }
        });
    }

    public boolean isOpen() {
        return open;
    }

    public AnimationHandler getAnimationHandler() {
        return animationHandler;
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    private void open() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        float[] center = mainCenter(content);
        float centerX = center[0];
        float centerY = center[1];
        int count = subActionViews.size();
        // The angle step uses count - 1 gaps, so the first and last buttons sit at the two ends of
        // the arc. For example, 180 to 270 degrees with three buttons places them at 180, 225 and
        // 270. The library uses count gaps when the arc spans 360 degrees, so its ends never meet.
        // Here a full circle stacks the first and last buttons on the same spot.
        float step = count > 1 ? (endAngle - startAngle) / (float) (count - 1) : 0;
        for (int i = 0; i < count; i++) {
            View sub = subActionViews.get(i);
            ViewGroup.LayoutParams params = sub.getLayoutParams();
            int width = params != null && params.width > 0 ? params.width : 0;
            int height = params != null && params.height > 0 ? params.height : 0;
            double angle = Math.toRadians(startAngle + step * i);
            float x = (float) (centerX + radius * Math.cos(angle)) - width / 2f;
            float y = (float) (centerY + radius * Math.sin(angle)) - height / 2f;
            if (sub.getParent() != null) {
                ((ViewGroup) sub.getParent()).removeView(sub);
            }
            content.addView(sub, new FrameLayout.LayoutParams(width > 0 ? width : FrameLayout.LayoutParams.WRAP_CONTENT,
                    height > 0 ? height : FrameLayout.LayoutParams.WRAP_CONTENT));
            sub.setTranslationX(centerX - width / 2f);
            sub.setTranslationY(centerY - height / 2f);
            sub.setAlpha(0f);
            move(sub, x, y, 1f, false);
        }
        open = true;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuOpened(this);
        }
    }

    public void close(boolean animated) {
        if (!open) {
            return;
        }
        float[] center = mainCenter(activity.findViewById(android.R.id.content));
        for (View sub : subActionViews) {
            if (animated) {
                move(sub, center[0] - sub.getWidth() / 2f, center[1] - sub.getHeight() / 2f, 0f, true);
            } else if (sub.getParent() != null) {
                ((ViewGroup) sub.getParent()).removeView(sub);
            }
        }
        open = false;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuClosed(this);
        }
    }

    /** The centre of the main view in the content view's coordinates. */
    private float[] mainCenter(View content) {
        int[] mainLocation = new int[2];
        int[] contentLocation = new int[2];
        mainActionView.getLocationOnScreen(mainLocation);
        content.getLocationOnScreen(contentLocation);
        return new float[]{mainLocation[0] - contentLocation[0] + mainActionView.getWidth() / 2f,
                mainLocation[1] - contentLocation[1] + mainActionView.getHeight() / 2f};
    }

    /** Moves a button to (x, y) in the content view, fading to alpha; removes it afterwards when asked. */
    private void move(final View sub, float x, float y, float alpha, final boolean removeAfter) {
        animationHandler.running++;
        sub.animate().translationX(x).translationY(y).alpha(alpha).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                animationHandler.running--;
                if (removeAfter && sub.getParent() != null) {
                    ((ViewGroup) sub.getParent()).removeView(sub);
                }
            }
        }).start();
    }

    public static class Builder {
        private final Activity activity;
        private final List<View> subActionViews = new ArrayList<View>();
        /**
         * The start angle stays at 180 because this builder has no setter for it, unlike the
         * library's builder, which lets it be set.
         */
        private int startAngle = 180;
        private int endAngle = 270;
        private int radius;
        private View mainActionView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.radius = Math.round(72 * activity.getResources().getDisplayMetrics().density);
        }

        public Builder addSubActionView(View subActionView) {
            subActionViews.add(subActionView);
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /** The view whose taps open and close the menu. */
        public Builder attachTo(View mainActionView) {
            this.mainActionView = mainActionView;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(this);
        }
    }
}
