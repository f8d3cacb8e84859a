// Stand-in for the drop-down ("guillotine") menu library: the menu view swings down about its top-left corner when the opening view is tapped, and back up when the closing view is tapped or close() is called.
package com.yalantis.guillotine.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.yalantis.guillotine.interfaces.GuillotineListener;

public class GuillotineAnimation {

    private static final float CLOSED_ANGLE = -90f;
    private static final long DURATION = 600;

    private final View guillotineView;
    private final long startDelay;
    private final GuillotineListener listener;
    private boolean opened;
    private boolean animating;

    private GuillotineAnimation(GuillotineBuilder builder) {
        guillotineView = builder.guillotineView;
        startDelay = builder.startDelay;
        listener = builder.listener;
        guillotineView.setPivotX(0);
        guillotineView.setPivotY(0);
        opened = !builder.closedOnStart;
        guillotineView.setRotation(opened ? 0 : CLOSED_ANGLE);
        guillotineView.setVisibility(opened ? View.VISIBLE : View.INVISIBLE);
        builder.openingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        builder.closingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void open() {
        if (opened || animating) {
            return;
        }
        guillotineView.setVisibility(View.VISIBLE);
        swing(0, true);
    }

    public void close() {
        if (!opened || animating) {
            return;
        }
        swing(CLOSED_ANGLE, false);
    }

    private void swing(float angle, final boolean opening) {
        animating = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(guillotineView, View.ROTATION, angle);
        animator.setStartDelay(startDelay);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                opened = opening;
                if (!opening) {
                    guillotineView.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    if (opening) {
                        listener.onGuillotineOpened();
                    } else {
                        listener.onGuillotineClosed();
                    }
                }
            }
        });
        animator.start();
    }

    public static class GuillotineBuilder {
        private final View guillotineView;
        private final View closingView;
        private final View openingView;
        private long startDelay;
        private boolean closedOnStart;
        private GuillotineListener listener;

        /** The menu view, the view in it that closes it, and the view outside that opens it. */
        public GuillotineBuilder(View guillotineView, View closingView, View openingView) {
            this.guillotineView = guillotineView;
            this.closingView = closingView;
            this.openingView = openingView;
        }

        public GuillotineBuilder setStartDelay(long startDelay) {
            this.startDelay = startDelay;
            return this;
        }

        /** The title bar under the menu: it stays as it is here. */
        public GuillotineBuilder setActionBarViewForAnimation(View actionBarView) {
            // The view is dropped and the builder returned unchanged, so the title bar never
            // moves; the library's builder keeps this view and animates it along with the menu.
            return this;
        }

        public GuillotineBuilder setClosedOnStart(boolean closedOnStart) {
            this.closedOnStart = closedOnStart;
            return this;
        }

        public GuillotineBuilder setGuillotineListener(GuillotineListener listener) {
            this.listener = listener;
            return this;
        }

        public GuillotineAnimation build() {
            return new GuillotineAnimation(this);
        }
    }
}
