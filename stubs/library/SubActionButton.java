// Stand-in for the floating action menu library: a 48dp button holding one content view, shown by FloatingActionMenu.
package library;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SubActionButton extends FrameLayout {

    public SubActionButton(Context context) {
        super(context);
    }

    public static class Builder {
        private final Activity activity;
        private View contentView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /** A 48dp button with the content view centred in it. */
        public SubActionButton build() {
            SubActionButton button = new SubActionButton(activity);
            int size = Math.round(48 * activity.getResources().getDisplayMetrics().density);
            button.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            if (contentView != null) {
                button.addView(contentView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            return button;
        }
    }
}
