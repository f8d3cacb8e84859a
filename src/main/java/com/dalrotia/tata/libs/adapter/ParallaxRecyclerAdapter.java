package com.dalrotia.tata.libs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrotia.tata.libs.view.CustomRelativeWrapper;

/**
 * A RecyclerView adapter with a parallax header: the header view is item 0, the rows of the
 * implemented RecyclerAdapterMethods follow it (row i is adapter position i + 1). While the list
 * scrolls, the wrapper inside the header moves down at half the scroll speed, and
 * OnParallaxScroll gets how far the header has gone (0..1), the scrolled offset and the wrapper.
 */
public class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Outside the row types of the implementing adapter (UserShowActivity's run 0 to 10). */
    public static final int VIEW_TYPE_HEADER = 1000;
    private static final float SCROLL_MULTIPLIER = 0.5f;

    public interface RecyclerAdapterMethods {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType);

        void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

        int getItemCount();

        int getItemViewType(int position);
    }

    public interface OnParallaxScroll {
        void onParallaxScroll(float percentage, float offset, View parallax);
    }

    private RecyclerAdapterMethods mRecyclerAdapterMethods;
    private OnParallaxScroll mParallaxScroll;
    private CustomRelativeWrapper mHeader;
    private View mHeaderView;
    private RecyclerView mRecyclerView;
    private int mTotalYScrolled;

    public ParallaxRecyclerAdapter() {
    }

    public void implementRecyclerAdapterMethods(RecyclerAdapterMethods callbacks) {
        mRecyclerAdapterMethods = callbacks;
    }

    public void setOnParallaxScroll(OnParallaxScroll parallaxScroll) {
        mParallaxScroll = parallaxScroll;
    }

    /**
     * @param header     the part that moves, a descendant of headView
     * @param view       the list this adapter is set on
     * @param headView   the view shown as item 0
     */
    public void setParallaxHeader(CustomRelativeWrapper header, RecyclerView view, View headView) {
        mHeader = header;
        mRecyclerView = view;
        mHeaderView = headView;
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mTotalYScrolled += dy;
                translateHeader(mTotalYScrolled);
            }
        });
    }

    private void translateHeader(float of) {
        float ofCalculated = of * SCROLL_MULTIPLIER;
        if (of < mHeader.getHeight()) {
            mHeader.setTranslationY(ofCalculated);
        }
        if (mParallaxScroll != null) {
            float left = 1;
            if (mRecyclerView.findViewHolderForAdapterPosition(0) != null && mHeader.getHeight() > 0) {
                left = Math.min(1, of / mHeader.getHeight());
            }
            mParallaxScroll.onParallaxScroll(left, of, mHeader);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new RecyclerView.ViewHolder(mHeaderView) {
            };
        }
        return mRecyclerAdapterMethods.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position > 0) {
            mRecyclerAdapterMethods.onBindViewHolder(viewHolder, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return mRecyclerAdapterMethods.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        return mRecyclerAdapterMethods.getItemViewType(position - 1);
    }
}
