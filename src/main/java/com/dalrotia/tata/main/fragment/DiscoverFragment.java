/*
 * Shows a pull-to-refresh list of activity entries from the discovery API, below a header with two
 * shortcut panels. onCreateView wires the header, the adapter, the refresh listener and the
 * item-click listener, then calls InitData, which replaces the shared arrayList with the first
 * page. Scrolling to the end reaches onLoadMore and then moreData, which appends the next page.
 * The adapter wraps arrayList itself, so every change to that list is followed by
 * notifyDataSetChanged. Tapping an entry opens its Url in WebActivity, and each header panel opens
 * its own screen.
 */
package com.dalrotia.tata.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.entity.OPAcitvity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.adapter.DiscoverAdapter;
import com.dalrotia.tata.main.ui.PhotoShowingActivity;
import com.dalrotia.tata.main.ui.RedEnvelopeNew1Activity;
import com.dalrotia.tata.main.ui.WebActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener, OnScrollMoreListener.OnLoadMoreListener {

	private PullToRefreshListView pullList;
	private ListView mListView;
	private DiscoverAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter. InitData clears and refills it, moreData appends to it,
	 * and item clicks index into it.
	 */
	private ArrayList<OPAcitvity> arrayList = new ArrayList<OPAcitvity>();
	/**
	 * Calls back onLoadMore when the list is scrolled. Every response handler resets its loading
	 * flag so the next scroll can ask again.
	 */
	OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discover, null, false);
		pullList = (PullToRefreshListView) view.findViewById(R.id.pullList);
		mListView = pullList.getRefreshableView();
		View headView = inflater.inflate(R.layout.view_head_discover, null, false);
		LinearLayout layout01 = (LinearLayout) headView.findViewById(R.id.layLayout01);
		LinearLayout layout02 = (LinearLayout) headView.findViewById(R.id.layLayout02);
		layout01.setOnClickListener(this);
		layout02.setOnClickListener(this);
		// The header is added before setAdapter so it becomes one of the list rows, ahead of the
		// entries.
		mListView.addHeaderView(headView);
		mListView.setOnScrollListener(onScrollMoreListener);
		mAdapter = new DiscoverAdapter(arrayList);
		mListView.setAdapter(mAdapter);

		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				InitData();
			}
		});
		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the first two rows are the refresh header and the discover header
				int index = position - 2;
				if (index < 0 || index >= arrayList.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(), WebActivity.class);
				String url = arrayList.get(index).Url;
				// With a ticket the user id is appended as a query string. For example, a Url
				// ending in /page with UserId 42 becomes /page?userId=42.
				if (TataApplication.getTicket() != null) {
					url += "?userId=" + TataApplication.getTicket().UserId;
				}
				intent.putExtra("Url", url);
				intent.putExtra("Title", arrayList.get(index).Title);
				startActivity(intent);
			}
		});

		InitData();
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layLayout01) {
			Intent intent = new Intent(getActivity(), RedEnvelopeNew1Activity.class);
			// CLEAR_TOP brings an existing instance of the screen forward and closes the ones
			// above it, instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v.getId() == R.id.layLayout02) {
			Intent intent = new Intent(getActivity(), PhotoShowingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Fetches the first page and replaces the list. It runs at creation and on pull-to-refresh.
	 * userId is sent only when a ticket with a user id exists.
	 */
	public void InitData() {
		String sApi = "/api/discovery/get_opactivity_list";
		ApiParams mApiParams = new ApiParams();
		if (TataApplication.getTicket() != null && TataApplication.getTicket().UserId != null) {
			mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		}

		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Both the pull state and the scroll state are reset before parsing, so even an
				// error body ends the spinner.
				pullList.onRefreshComplete();
				onScrollMoreListener.setLoadingMore(false);
				ResponseError error = ResponseError.parseJson(response);
				// An error body is shown as a toast and leaves the current list untouched.
				if (null != error) {
					Utility.showToast(getActivity().getApplicationContext(), error.Message, Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject json = new JSONObject(response);
						// A null or missing result keeps the old entries. Only a present result
						// clears the list and refills it from the parsed array.
						if (!json.isNull("result")) {
							arrayList.clear();
							ArrayList<OPAcitvity> list = OPAcitvity.parseJsonArrary(json.getString("result"));
							arrayList.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onLoadingTotal(int progress, int total) {
			}

			@Override
			public void onError(String error) {
				pullList.onRefreshComplete();
				Utility.showToast(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT);
			}
		}, sApi, mApiParams);

	}

	/**
	 * Appends the next page. Fewer than 10 loaded entries is taken as the last page, so no request
	 * is made and only the loading states are reset. For example, 7 entries stop here and 10 go
	 * on.
	 */
	public void moreData() {
		if (arrayList.size() < 10) {
			pullList.onRefreshComplete();
			onScrollMoreListener.setLoadingMore(false);
		} else {
			String sApi = "/api/discovery/get_opactivity_list";
			ApiParams mApiParams = new ApiParams();
			if (TataApplication.getTicket() != null && TataApplication.getTicket().UserId != null) {
				mApiParams.with("userId", TataApplication.getTicket().UserId + "");
			}
			if (arrayList.size() > 0) {
				// Paging cursor: the PubTime of the last loaded entry is sent as startId so the
				// request continues from there.
				mApiParams.with("startId", arrayList.get(arrayList.size() - 1).PubTime + "");
			}

			addRequest(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					pullList.onRefreshComplete();
					onScrollMoreListener.setLoadingMore(false);
					ResponseError error = ResponseError.parseJson(response);
					if (null != error) {
						Utility.showToast(getActivity().getApplicationContext(), error.Message, Toast.LENGTH_LONG);
					} else {
						try {
							JSONObject json = new JSONObject(response);
							if (!json.isNull("result")) {
								ArrayList<OPAcitvity> list = OPAcitvity.parseJsonArrary(json.getString("result"));
								// Unlike InitData this appends without clearing, so earlier pages
								// stay above the new entries.
								arrayList.addAll(list);
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onLoadingTotal(int progress, int total) {
				}

				@Override
				public void onError(String error) {
					pullList.onRefreshComplete();
					// Unlike the error path in InitData, this also resets the loading flag so
					// scrolling can request again.
					onScrollMoreListener.setLoadingMore(false);
					Utility.showToast(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT);
				}
			}, sApi, mApiParams);
		}
	}

	@Override
	public void onLoadMore(AbsListView view) {
		moreData();
	}

}
