/*
 * Shows the logged-in user's purchase log from "/api/user/get_buylogs" in a pull-to-refresh list
 * of PAGE_SIZE rows per request. loadData(Integer.MAX_VALUE) fetches the first page on start and
 * on every pull refresh, and the scroll listener asks for later pages with the last row's LogId.
 * Each response is merged into logList, then bindList switches between the waiting, empty and list
 * panels and creates LogAdapter once. hasMore decides whether scrolling to the end requests
 * another page, and tapping a row's receiptor icon opens that user's page through an intent
 * action.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.BuyLog;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买日志
 */
public class BuyLogActivity extends BaseAcitivity implements View.OnClickListener {

	/**
	 * The same value is sent as pageSize and compared with each page's length to decide hasMore.
	 */
	private static final int PAGE_SIZE = 20;

	private ImageView btnBack;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private LinearLayout pnlWaiting;
	private LinearLayout pnlEmpty;

	/**
	 * Stays null until the first parsed result arrives, and bindList does nothing while it is
	 * null.
	 */
	private List<BuyLog> logList;
	/**
	 * Set to false once a short page arrives; a pull refresh turns load-more back on.
	 */
	private boolean hasMore = true;
	/**
	 * Created by bindList on the first non-empty result and reused afterwards, since it wraps
	 * logList itself.
	 */
	private LogAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_log);
		initView();
		pnlWaiting.setVisibility(View.VISIBLE);
		// Integer.MAX_VALUE as startId asks for the first page, and the response handler treats it
		// as a refresh.
		loadData(Integer.MAX_VALUE);
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		pnlWaiting = (LinearLayout) findViewById(R.id.pnlWaiting);
		pnlEmpty = (LinearLayout) findViewById(R.id.pnlEmpty);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.main_refresh_list);
		// The list stays hidden behind the waiting panel until bindList has data to show or a request fails.
		pullToRefreshListView.setVisibility(View.GONE);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(Integer.MAX_VALUE);
			}
		});
		pullToRefreshListView.onRefreshComplete();

		listView = pullToRefreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(true);
		// The scroll listener goes on the inner ListView, where onScrollMoreListener watches for
		// the end of the list. That field is initialized at construction, so it already exists
		// here.
		listView.setOnScrollListener(onScrollMoreListener);
	}

	protected class LogAdapter extends BaseAdapter implements
			View.OnClickListener {
		private List<BuyLog> list;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private LayoutInflater inflater = getLayoutInflater();

		public LogAdapter(List<BuyLog> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public BuyLog getItem(int position) {
			// A position past the end returns null instead of throwing.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			BuyLog item = list.get(position);
			ViewHolder holder = null;
			// New rows are inflated and their views cached in a ViewHolder tag, and recycled rows
			// reuse that holder.
			if (view == null) {
				view = inflater.inflate(R.layout.item_buy_log, null);
				holder = new ViewHolder();
				holder.labDate = (TextView) view.findViewById(R.id.labDate);
				holder.labName = (TextView) view.findViewById(R.id.labName);
				holder.labMoney = (TextView) view.findViewById(R.id.labMoney);
				holder.imgGift = (ImageView) view.findViewById(R.id.imgGift);
				holder.imgReceiptor = (ImageView) view
						.findViewById(R.id.imgReceiptor);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.labDate.setText(StringUtils.formatSmartDateTime(item.Paytime,
					"M月d日 HH:mm"));
			// A positive amount uses the user_buylog_money text in red. Zero or a negative amount
			// uses user_buylog_back_money in green.
			if (item.Money > 0) {
				holder.labMoney.setText(getString(R.string.user_buylog_money,
						item.Money.intValue()));
				holder.labMoney.setTextColor(getResources().getColor(R.color.red));
			} else {
				holder.labMoney.setText(getString(
						R.string.user_buylog_back_money, item.Money.intValue()));
				holder.labMoney.setTextColor(getResources().getColor(
						R.color.txt_dark_green));
			}
			if(item.ReceiptorIcon != null){
				imageLoader.displayImage(item.ReceiptorIcon,
						holder.imgReceiptor, TataApplication.getAppSetting().userIconOptions,
						TataApplication.getAppSetting().imageLoadingListener);
			}else{
				// Recycled rows need the default icon set explicitly, or they would keep the
				// previous row's picture.
				holder.imgReceiptor.setImageResource(R.drawable.icon_user_default);
			}
			
			// The receiptor id is stored as the view's tag for onClick to read. Rows without a
			// valid id drop the listener so a recycled view doesn't keep the previous row's click
			// target.
			if(item.ReceiptorId != null && item.ReceiptorId > 0){
				holder.imgReceiptor.setTag(item.ReceiptorId);
				holder.imgReceiptor.setOnClickListener(this);				
			}else{
				holder.imgReceiptor.setOnClickListener(null);
			}
			holder.labName.setText(item.Intro);
			
			if(item.TargetIcon != null){
				imageLoader.displayImage(item.TargetIcon, holder.imgGift,
						TataApplication.getAppSetting().userIconOptions,
						TataApplication.getAppSetting().imageLoadingListener);				
			}else{
				// Clearing the drawable stops a recycled row from showing another row's gift
				// image.
				holder.imgGift.setImageDrawable(null);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgReceiptor) {
				// Opens the user page by intent action, passing the tapped receiptor's id (read
				// back from the tag) as the "UserId" extra.
				Intent intent = new Intent("com.dalrotia.tata.usershow");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("UserId", (Integer)v.getTag());
				startActivity(intent);
			}
		}

		private class ViewHolder {
			TextView labDate;
			TextView labName;
			TextView labMoney;
			ImageView imgGift;
			ImageView imgReceiptor;
		}
	}

	private void bindList() {
		// A null list means no result has arrived yet, so the waiting panel stays up.
		if (logList == null) {
			return;
		}
		pnlWaiting.setVisibility(View.GONE);

		if (logList.size() > 0) {
			pullToRefreshListView.setVisibility(View.VISIBLE);
			pnlEmpty.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new LogAdapter(logList);
				listView.setAdapter(adapter);
			}
		} else {
			pullToRefreshListView.setVisibility(View.GONE);
			pnlEmpty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadData(final int startId) {
		ApiParams apiParams = new ApiParams();
		// userId is added only when a login ticket exists.
		if (TataApplication.getTicket() != null) {
			apiParams.with("userId", TataApplication.getTicket().UserId
					.toString());
		}

		apiParams.with("pageSize", String.valueOf(PAGE_SIZE));
		apiParams.with("startId", String.valueOf(startId));

		addRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String jsonString) {
				// The loading flag, the waiting panel and the refresh spinner are reset first, so
				// they are also reset on the early return for a server error.
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();

				ResponseError error = ResponseError.parseJson(jsonString);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message,
							Toast.LENGTH_LONG);
					return;
				}

				if (jsonString.trim().startsWith("{")) {
					JSONObject json;
					try {
						json = new JSONObject(jsonString);
						// A missing or null "result" leaves the list and panels as they were.
						if (!json.isNull("result")) {
							List<BuyLog> result = BuyLog
									.parseJsonArray(json.getJSONArray("result"));
							if (result != null) {
								// The first result creates the list without clearing. Later
								// refreshes (startId Integer.MAX_VALUE) clear it and re-enable
								// hasMore, and any other startId appends.
								if (logList == null) {
									logList = new ArrayList<BuyLog>();
								} else if (startId >= Integer.MAX_VALUE) {
									logList.clear();
									hasMore = true;
								}
								logList.addAll(result);
								bindList();
								// A short page ends paging. For example, 20 rows keeps hasMore
								// true, while 7 rows sets it false until the next refresh.
								if (result.size() < PAGE_SIZE) {
									hasMore = false;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Utility.showToast(getApplicationContext(),
							R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onError(String errorMsg) {
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				// On failure the pull-to-refresh list is shown even if it holds no data.
				pullToRefreshListView.setVisibility(View.VISIBLE);
				Utility.showToast(getApplicationContext(), errorMsg,
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onLoadingTotal(int total, int position) {

			}

		}, "/api/user/get_buylogs", apiParams);
	}

	private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(
			new OnScrollMoreListener.OnLoadMoreListener() {
				@Override
				public void onLoadMore(AbsListView view) {
					// Load-more runs only after rows are shown and while hasMore is true. The next
					// page starts at the last row's LogId, so if that id is 512, then
					// loadData(512) is called.
					if (adapter != null && adapter.getCount() > 0
							&& hasMore) {
						int lastId = Integer.MAX_VALUE;
						if (logList.size() > 0) {
							BuyLog lastItem = logList.get(logList.size() - 1);
							lastId = lastItem.LogId;
						}

						loadData(lastId);
					}
				}
			});
}
