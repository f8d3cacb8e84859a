/*
 * Wraps an AbsListView scroll listener to fire a load-more callback near the end of the list.
 * onScroll arms a flag when the visible items reach within distance of the end. The next scroll
 * state change then calls onLoadMore once and sets loadingMore, which blocks further calls until
 * the caller clears it with setLoadingMore(false). An optional extra listener receives every event
 * as well.
 */
package com.dalrotia.listener;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public class OnScrollMoreListener implements OnScrollListener {
	private boolean enableLoadMore = false; // 允许上拉刷新
	private boolean loadingMore = false;
	private int distance = 2;// 滑动到底部距离监听底部有多少个距离事件

	private OnScrollListener mOnscroll;
	private OnLoadMoreListener onLoadMoreListener;

	public OnScrollMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public OnScrollMoreListener(OnLoadMoreListener onLoadMoreListener, int distance) {
		this.onLoadMoreListener = onLoadMoreListener;
		this.distance = distance;
	}

	/** 是否正在加载更多. */
	public boolean isLoadingMore() {
		return loadingMore;
	}

	public void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	public void setOnscroll(OnScrollListener mOnscroll) {
		this.mOnscroll = mOnscroll;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != mOnscroll) {
			mOnscroll.onScrollStateChanged(view, scrollState);
		}
		if (enableLoadMore && !loadingMore) {
			// The flag is cleared before the callback, so one state change fires only one load.
			enableLoadMore = false;
			loadingMore = true;
			if (onLoadMoreListener != null) {
				onLoadMoreListener.onLoadMore(view);
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with 20 items and a distance of 2, showing items 10 to 17 gives 18 >= 18, which
		// arms the flag. The visible-count check stops an empty list from arming, since 0 >= -2.
		if ((firstVisibleItem + visibleItemCount >= totalItemCount - distance) && (visibleItemCount >= 1)) {
			enableLoadMore = true;
		} else {
			enableLoadMore = false;
		}
		if (null != mOnscroll) {
			mOnscroll.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

	}

	public interface OnLoadMoreListener {
		void onLoadMore(AbsListView view);
	}

}
