package com.dalrotia.tata.libs.view;

import android.view.View;
import android.widget.AbsListView;

import java.util.List;

/**
 * Keeps one row active: the visible row with the highest getVisibilityPercents (the upper one on a
 * tie). Positions are list positions, first visible position plus child index, at most the item
 * count (like the callers' indexOfChild: with a header row before the items, the last item is at
 * the count); the item passed is the one at that index of the list, clamped to its last element.
 * When the scroll comes to rest the most visible row is activated again even if it is still the
 * same, so a player paused in between starts again; while the finger drags, only a change is
 * reported.
 */
public class SingleListViewItemActiveCalculator implements ListItemsVisibilityCalculator {

    public interface Callback<T extends ListItem> {
        void onActivateNewCurrentItem(T item, View view, int position);

        void onDeactivateCurrentItem(T item, View view, int position);
    }

    private final Callback<ListItem> mCallback;
    private final List<? extends ListItem> mListItems;
    private int mCurrentPosition = -1;
    private View mCurrentView;

    public SingleListViewItemActiveCalculator(Callback<ListItem> callback, List<? extends ListItem> listItems) {
        mCallback = callback;
        mListItems = listItems;
    }

    @Override
    public void onScrollStateIdle(ItemsPositionGetter itemsPositionGetter, int firstVisiblePosition, int lastVisiblePosition) {
        activateMostVisible(itemsPositionGetter, firstVisiblePosition, true);
    }

    @Override
    public void onScroll(ItemsPositionGetter itemsPositionGetter, int firstVisibleItem, int visibleItemCount, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            activateMostVisible(itemsPositionGetter, firstVisibleItem, false);
        }
    }

    private void activateMostVisible(ItemsPositionGetter itemsPositionGetter, int firstVisiblePosition, boolean always) {
        if (mListItems.isEmpty()) {
            return;
        }
        int bestPosition = -1;
        int bestPercents = -1;
        View bestView = null;
        for (int i = 0; i < itemsPositionGetter.getChildCount(); i++) {
            View view = itemsPositionGetter.getChildAt(i);
            int position = Math.min(firstVisiblePosition + i, mListItems.size());
            int percents = itemAt(position).getVisibilityPercents(view);
            if (percents > bestPercents) {
                bestPercents = percents;
                bestPosition = position;
                bestView = view;
            }
        }
        if (bestPosition < 0 || (!always && bestPosition == mCurrentPosition)) {
            return;
        }
        if (mCurrentPosition >= 0 && bestPosition != mCurrentPosition) {
            // The list may have been refilled shorter since.
            mCurrentPosition = Math.min(mCurrentPosition, mListItems.size());
            ListItem old = itemAt(mCurrentPosition);
            old.deactivate(mCurrentView, mCurrentPosition);
            mCallback.onDeactivateCurrentItem(old, mCurrentView, mCurrentPosition);
        }
        mCurrentPosition = bestPosition;
        mCurrentView = bestView;
        ListItem item = itemAt(bestPosition);
        item.setActive(bestView, bestPosition);
        mCallback.onActivateNewCurrentItem(item, bestView, bestPosition);
    }

    private ListItem itemAt(int position) {
        return mListItems.get(Math.min(position, mListItems.size() - 1));
    }
}
