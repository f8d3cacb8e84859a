/*
 * Shows the chat requests that the current user has received, in a pull-to-refresh list fetched
 * from "/api/chat/list_received_chatrequestmerge" in pages of 20. initData loads the first page
 * and replaces the list contents. It runs on create, on pull-to-refresh, and when the loading
 * panel is tapped after an error or an empty result. moreData runs when the scroll listener
 * reports the list end and appends the page that follows the last loaded RequestId. postRefused
 * rejects one entry and marks it locally. LodingCurrent records the loading panel's state, and
 * onClick checks it before retrying.
 */
package com.dalrotia.tata.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.chat.adapter.ReceiveRequseAdapter;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ChatRequestMerge;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;

import java.util.ArrayList;

public class ReceiveRequseActivity extends BaseAcitivity implements View.OnClickListener,
		OnScrollMoreListener.OnLoadMoreListener {

	private PullToRefreshListView pullList;
	private ListView mListView;
	/**
	 * The adapter gets this same instance, so updates must change it in place (clear/addAll) and
	 * then call notifyDataSetChanged; assigning a new list would leave the adapter showing the old
	 * one.
	 */
	private ArrayList<ChatRequestMerge> mData = new ArrayList<ChatRequestMerge>();
	private ReceiveRequseAdapter mAdapter;
	private ImageView imgBack;
	private LinearLayout layloding;
	private MaterialProgressWheel ProLoder;
	private TextView txtLoding;

	/**
	 * Loading panel states. onClick retries only from ERROR or NODATA, so taps while START or
	 * FINISH is set do nothing.
	 */
	private int LODING_ERROR = 1;
	private int LODING_START = 2;
	private int LODING_FINISH = 3;
	private int LODING_NODATA = 4;
	private int LodingCurrent = LODING_START;
	
	/**
	 * Its loading-more flag is cleared with setLoadingMore(false) in both the response and error
	 * paths of moreData.
	 */
	OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		beginOpenMain();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_receive_layout);
		initView();
		initData();
	}

	private void initView() {
		pullList = (PullToRefreshListView) findViewById(R.id.pullList);
		layloding = (LinearLayout) findViewById(R.id.layloding);
		ProLoder = (MaterialProgressWheel) findViewById(R.id.ProLoder);
		txtLoding = (TextView) findViewById(R.id.txtLoding);
		layloding.setOnClickListener(this);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		pullList.onRefreshComplete();
		mListView = pullList.getRefreshableView();
		// As the list's empty view, the loading panel is visible only while mData is empty, so its
		// progress, error and no-data texts show only before any rows are loaded.
		mListView.setEmptyView(layloding);
		mListView.setOnScrollListener(onScrollMoreListener);
		imgBack.setOnClickListener(this);
		mAdapter = new ReceiveRequseAdapter(this, mData);
		mListView.setAdapter(mAdapter);
	}
	

	void startLodingLayout() {
		LodingCurrent = LODING_START;
		ProLoder.setVisibility(View.VISIBLE);
		txtLoding.setText(getString(R.string.loding_start));
	}

	/**
	 * Matches startLodingLayout except for the state value. The panel stays on screen only while
	 * the list is empty.
	 */
	void finishLodingLayout() {
		LodingCurrent = LODING_FINISH;
		ProLoder.setVisibility(View.VISIBLE);
		txtLoding.setText(getString(R.string.loding_start));
	}

	void errorLodingLayout() {
		LodingCurrent = LODING_ERROR;
		ProLoder.setVisibility(View.GONE);
		txtLoding.setText(getString(R.string.loding_error));
	}

	/**
	 * First page: no startId and a page size of 20. A non-empty result replaces mData. An empty or
	 * unparsable result switches the panel to no-data and leaves mData as it is.
	 */
	private void initData() {
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("pageSize", "20");
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Stops the pull-to-refresh indicator in every outcome; onError does the same.
				pullList.onRefreshComplete();
				// A non-null ResponseError means the server reported a failure, and its Message is
				// shown as a toast.
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					errorLodingLayout();
					Utility.showToast(getApplicationContext(), error.Message,
							Toast.LENGTH_LONG);
				} else {
					finishLodingLayout();
					ChatRequestMerge.ChatRequestMerges chatRequestMerge = ChatRequestMerge
							.parseJsonArrary(response);
					if (chatRequestMerge != null && chatRequestMerge.result != null && chatRequestMerge.result.size() > 0) {
						mData.clear();
						mData.addAll(chatRequestMerge.result);
						mAdapter.notifyDataSetChanged();
					} else {
						noLodingDataLayout();
					}
				}
			}

			@Override
			public void onLoadingTotal(int current, int total) {
			}

			@Override
			public void onError(String error) {
				errorLodingLayout();
				pullList.onRefreshComplete();
			}

		}, "/api/chat/list_received_chatrequestmerge", mApiParams);
	}

	/**
	 * Needs at least one loaded item, because startId is read from the last element of mData.
	 */
	private void moreData() {
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("pageSize", "20");
		// Keys the next page to the last loaded entry. If the last row has RequestId 512, startId
		// is "512".
		mApiParams.with("startId", mData.get(mData.size() - 1).RequestId + "");
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Cleared first, so the scroll listener can start another load whatever the
				// response holds.
				onScrollMoreListener.setLoadingMore(false);
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message,
							Toast.LENGTH_LONG);
				} else {
					ChatRequestMerge.ChatRequestMerges chatRequestMerge = ChatRequestMerge
							.parseJsonArrary(response);
					// An empty page appends nothing and sets no end-of-list state.
					if (chatRequestMerge != null && chatRequestMerge.result != null) {
						mData.addAll(chatRequestMerge.result);
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onLoadingTotal(int current, int total) {
			}

			@Override
			public void onError(String error) {
				onScrollMoreListener.setLoadingMore(false);
			}

		}, "/api/chat/list_received_chatrequestmerge", mApiParams);
	}

	void noLodingDataLayout() {
		LodingCurrent = LODING_NODATA;
		ProLoder.setVisibility(View.GONE);
		txtLoding.setText(getString(R.string.loding_no_data_send));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgBack) {
			finish();
		} else if (v.getId() == R.id.layloding) {
			// Retrying only from ERROR or NODATA keeps taps during a running or finished load from
			// sending duplicate requests.
			if (LodingCurrent == LODING_ERROR || LodingCurrent == LODING_NODATA) {
				startLodingLayout();
				initData();
			}
		}
	}

	/**
	 * postion indexes mData, and that entry's UserId is sent as toId. The row is changed only
	 * after the server answers without a ResponseError.
	 */
	public void postRefused(final int postion) {
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("toId", mData.get(postion).UserId + "");
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message,
							Toast.LENGTH_LONG);
				} else {
					// 3 = refused
					mData.get(postion).Status = 3;
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadingTotal(int current, int total) {
			}

			// A failed request leaves the entry unchanged and shows nothing.
			@Override
			public void onError(String error) {

			}

		}, "/api/chat/reject_chat_request", mApiParams);
	}

	@Override
	public void onLoadMore(AbsListView view) {
		moreData();
	}

	@Override
	public Class getChildClass() {
		return getClass();
	}
}
