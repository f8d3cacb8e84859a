/*
 * Shows a grid of photos from /api/discovery/photo_show with pull-to-refresh, paging on scroll and
 * a follow action for each photo's owner. InitData fetches the first page and replaces mData,
 * while moreData appends the next page using the last photo's Pubtime as startId. Both then notify
 * PhotoShowingAdapter, which holds the same mData list. The adapter calls postAttentionPostion
 * with a grid position, and requestAttention posts to /api/user/follow for that photo's UserId,
 * marking it followed on success or on error code 602.
 */
package com.dalrotia.tata.main.ui;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.adapter.PhotoShowingAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoShowingActivity extends BaseAcitivity implements
	OnScrollMoreListener.OnLoadMoreListener, PhotoShowingAdapter.OnAttentionShowing  {

	private PullToRefreshGridView pullGrid;
	private ArrayList<Photo> mData = new ArrayList<Photo>();
	private PhotoShowingAdapter mAdapter;
	/**
	 * Calls back onLoadMore when the grid reaches its end; its loading flag is cleared in every
	 * response and error handler so later scrolls can fire again.
	 */
	OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_showing);
		initView();
		InitData();
	}

	private void initView() {
		// The adapter keeps this mData instance, so data changes must mutate the list and then
		// call notifyDataSetChanged, not assign a new list.
		mAdapter = new PhotoShowingAdapter(mData, this);
		pullGrid = (PullToRefreshGridView) findViewById(R.id.pullGrid);

		pullGrid.setAdapter(mAdapter);
		pullGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshBase refreshView) {

				// Pull-down reloads the first page.
				InitData();
			}

		});

		pullGrid.setOnScrollListener(onScrollMoreListener);

	}

	@Override
	public void onLoadMore(AbsListView view) {
		// There is no end-of-data check here, so each trigger requests another page.
		moreData();
	}

	public void InitData() {
		String sApi = "/api/discovery/photo_show";
		ApiParams mApiParams = new ApiParams();
		// userId is added only when a ticket with a UserId exists; the request still goes out
		// without it.
		if (TataApplication.getTicket() != null
				&& TataApplication.getTicket().UserId != null) {
			mApiParams.with("userId",
					"" + TataApplication.getTicket().UserId);
		}

		addRequest(new Response.Listener<String>() {
			public void onResponse(String response) {
				// The pull-to-refresh header and the load-more flag are both reset first, whatever
				// the outcome.
				pullGrid.onRefreshComplete();
				onScrollMoreListener.setLoadingMore(false);
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(),
							error.Message, Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (!jsonObject.isNull("result")) {
							// Old photos are cleared only once a non-null result is present, so an
							// error reply or a missing result keeps the current grid.
							mData.clear();
							ArrayList<Photo> arrayList = Photo
									.parseJsonArrarys(jsonObject
											.getString("result"));
							mData.addAll(arrayList);
							mAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			public void onLoadingTotal(int loaded, int total) {

			}

			public void onError(String error) {
				onScrollMoreListener.setLoadingMore(false);
				pullGrid.onRefreshComplete();
				Utility.showToast(getApplicationContext(),
						error, Toast.LENGTH_SHORT);
			}

		}, sApi, mApiParams);
	}

	public void moreData() {
		String sApi = "/api/discovery/photo_show";
		ApiParams mApiParams = new ApiParams();
		if (TataApplication.getTicket() != null
				&& TataApplication.getTicket().UserId != null) {
			mApiParams.with("userId",
					"" + TataApplication.getTicket().UserId);
		}
		// With no photos loaded, no startId is sent, and the reply is appended to the empty list,
		// which acts like a first load.
		if (mData.size() > 0) {
			// The cursor is the Pubtime of the last photo in the list, so paging depends on mData
			// staying in the order the server returned it.
			mApiParams.with("startId",
					"" + mData.get(mData.size() - 1).Pubtime);
		}

		addRequest(new Response.Listener<String>() {
			public void onResponse(String response) {
				pullGrid.onRefreshComplete();
				onScrollMoreListener.setLoadingMore(false);

				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(),
							error.Message, Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (!jsonObject.isNull("result")) {
							ArrayList<Photo> arrayList = Photo
									.parseJsonArrarys(jsonObject
											.getString("result"));
							mData.addAll(arrayList);
							mAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			public void onLoadingTotal(int loaded, int total) {

			}

			public void onError(String error) {
				onScrollMoreListener.setLoadingMore(false);
				pullGrid.onRefreshComplete();
				Utility.showToast(getApplicationContext(),
						error, Toast.LENGTH_SHORT);
			}

		}, sApi, mApiParams);
	}
	
	@Override
	public void postAttentionPostion(int position) {
		requestAttention(position);

	}

	/**
	 * Does nothing, with no message, when there is no signed-in user. The item at position is
	 * looked up again when the reply arrives, not captured now.
	 */
	private void requestAttention(final int position) {
		if (TataApplication.getTicket() == null
				|| TataApplication.getTicket().UserId == null) {
			return;
		}
		ApiParams apiParams = new ApiParams();
		apiParams.with("userId",
				TataApplication.getTicket().UserId.toString());
		apiParams.with("targetId", "" + mData.get(position).UserId);

		addRequest(new Response.Listener<String>() {
			@Override
			public void onLoadingTotal(int loaded, int total) {
			}

			@Override
			public void onError(String error) {
				Utility.showToast(getApplicationContext(),
						error, Toast.LENGTH_SHORT);
			}

			@Override
			public void onResponse(String response) {
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(),
							error.Message, Toast.LENGTH_LONG);

					// 已关注则返回602
					if (error.Code.equals(602)) {
						// An already-followed reply is treated like success so the grid shows the
						// followed state.
						mData.get(position).IsAttentioned = 1;
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// A successful follow reply is expected to be short: a body longer than 50
					// characters after trimming, such as a 200-character HTML page, shows the
					// network error toast and leaves the item unchanged.
					if (response.trim().length() > 50) {
						Utility.showToast(getApplicationContext(),
								R.string.txt_error_networkerror,
								Toast.LENGTH_LONG);
					} else {
							mData.get(position).IsAttentioned = 1;
							mAdapter.notifyDataSetChanged();
					}
				}
			}
		}, "/api/user/follow",
		apiParams);
	}

}
