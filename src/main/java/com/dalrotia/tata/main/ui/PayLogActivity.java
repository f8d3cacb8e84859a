/*
 * Shows the user's payment records as a paged, pull-to-refresh list whose rows expand to reveal
 * order details. loadData posts to /api/user/get_paylogs with a page size and a startId cursor.
 * Integer.MAX_VALUE asks for the first page and makes the reply replace logList; any other value
 * makes the reply append to it. bindList then switches between the waiting, empty and list panels
 * and creates or refreshes LogAdapter, which reads the same logList instance. Scrolling to the end
 * requests the next page, with the last record's LogId as the cursor, until a page arrives shorter
 * than PAGE_SIZE.
 */
package com.dalrotia.tata.main.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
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
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.PayLog;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayLogActivity extends BaseAcitivity implements View.OnClickListener {

	private ImageView btnBack;
	private LinearLayout pnlWaiting;
	private LinearLayout pnlEmpty;
	// 下拉刷新
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * The inner ListView wrapped by pullToRefreshListView; the scroll listener and adapter are set
	 * on it, not on the wrapper.
	 */
	private ListView listView;
	/**
	 * Rows requested per page; a reply with fewer rows than this ends paging in onResponse.
	 */
	private static final int PAGE_SIZE = 20;
	// 预览列表数据
	private List<PayLog> logList = new ArrayList<PayLog>();
	/**
	 * Cleared only after a short page arrives, and set back to true at the start of every loadData
	 * call, load-more calls included.
	 */
	private boolean hasMore = true;
	// 预览
	private LogAdapter adapter = null;
	/**
	 * Fires when the list is scrolled to its end; it loads the next page only once the adapter
	 * exists, holds rows and hasMore is still true.
	 */
	private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(
			new OnScrollMoreListener.OnLoadMoreListener() {
				@Override
				public void onLoadMore(AbsListView view) {
					if (adapter != null && adapter.getCount() > 0 && hasMore) {
						// The Integer.MAX_VALUE fallback would mean a full reload; with records
						// present it is replaced by the last LogId, so 20 rows ending at LogId
						// 1234 send startId=1234.
						int logId = Integer.MAX_VALUE;
						if (logList.size() > 0)
							logId = logList.get(logList.size() - 1).LogId;
						loadData(logId);
					}
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_log);
		initView();

		// The waiting panel covers the first load; bindList or onError hides it again.
		pnlWaiting.setVisibility(View.VISIBLE);
		loadData(Integer.MAX_VALUE);
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		pnlWaiting = (LinearLayout) findViewById(R.id.pnlWaiting);
		pnlEmpty = (LinearLayout) findViewById(R.id.pnlEmpty);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.main_refresh_list);
		// The list stays hidden until bindList finds at least one record.
		pullToRefreshListView.setVisibility(View.GONE);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down always asks for the first page, which clears logList once the
						// reply parses.
						loadData(Integer.MAX_VALUE);
					}
				});
		pullToRefreshListView.onRefreshComplete();
		listView = pullToRefreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(true);
		listView.setOnScrollListener(onScrollMoreListener);
	}

	/**
	 * Called only after a page has been merged into logList. The adapter is created once, and
	 * later calls just notify it, because it keeps a reference to logList itself.
	 */
	private void bindList() {
		if (logList != null) {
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
				// An empty first page, or a reload that returns no rows, hides the list and shows
				// pnlEmpty.
				pullToRefreshListView.setVisibility(View.GONE);
				pnlEmpty.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		if (view == btnBack) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载账户记录
	 * 
	 * @param startId Integer.MAX_VALUE 表示从头刷新
	 */
	private void loadData(final int startId) {
		// Reset before each request so a later refresh can resume paging after an earlier short
		// page ended it.
		hasMore = true;
		ApiParams apiParams = new ApiParams();
		// userId is sent only when a ticket exists; otherwise the request goes out without it.
		if (TataApplication.getTicket() != null)
			apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		apiParams.with("pageSize", String.valueOf(PAGE_SIZE));
		apiParams.with("startId", String.valueOf(startId));

		addRequest(new Response.Listener<String>() {
			@Override
			public void onLoadingTotal(int loaded, int total) {
			}

			@Override
			public void onError(String error) {
				// Releases the load-more lock so scrolling can retry; the list is made visible
				// even if no rows have loaded yet.
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setVisibility(View.VISIBLE);
				Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
			}

			@Override
			public void onResponse(String response) {
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();

				// Server-side errors arrive as a parseable error object and are checked before the
				// body is treated as data.
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
				} else {
					// Any body that is not a JSON object is reported as a network error and leaves
					// logList untouched.
					if (!response.trim().startsWith("{")) {
						Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					} else {
						try {
							JSONObject obj = new JSONObject(response);
							// A null or missing result leaves the current rows as they are.
							if (!obj.isNull("result")) {
								List<PayLog> logs = PayLog.parseJsonArray(obj.getJSONArray("result"));
								if (logs != null) {
									// Only a first-page request replaces the list; startId can't
									// exceed Integer.MAX_VALUE, so this matches exactly that
									// value.
									if (startId >= Integer.MAX_VALUE)
										logList.clear();
									logList.addAll(logs);
									bindList();
									// A short page, such as 7 rows against a PAGE_SIZE of 20,
									// means there are no further pages. A full page of 20 keeps
									// hasMore true, so one more request may come back empty.
									if (logs.size() < PAGE_SIZE)
										hasMore = false;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, "/api/user/get_paylogs", apiParams);
	}

	/**
	 * Renders each PayLog as a summary row with a collapsible detail panel, keeping the expanded
	 * state per record so it survives view recycling.
	 */
	protected class LogAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater inflater = PayLogActivity.this
				.getLayoutInflater();
		private List<PayLog> list;
		private Drawable arrow_r;
		private Drawable arrow_d;

		/**
		 * Expanded flag keyed by LogId, not by position, so the state follows the record when a
		 * reload shifts rows; records never tapped are absent and count as collapsed.
		 */
		private Map<Integer, Boolean> expandMap = new HashMap<Integer, Boolean>();

		public LogAdapter(List<PayLog> list) {
			this.list = list;
			arrow_r = getResources().getDrawable(R.drawable.icon_arrow_r);
			arrow_d = getResources().getDrawable(R.drawable.icon_arrow_d);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public PayLog getItem(int position) {
			// Returns null instead of throwing for a position at or past the end.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row reports disabled, so the ListView doesn't handle row clicks itself; taps
			// are taken by pnlLog's own listener set in getView.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			PayLog item = list.get(position);
			// Child views are inflated and cached only for a fresh row; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_pay_log, null);
				holder = new ViewHolder();
				holder.pnlLog = (LinearLayout) convertView.findViewById(R.id.pnlLog);
				holder.labDate = (TextView) convertView.findViewById(R.id.labDate);
				holder.labType = (TextView) convertView.findViewById(R.id.labType);
				holder.labMoney = (TextView) convertView.findViewById(R.id.labMoney);
				holder.labOrderNo = (TextView) convertView.findViewById(R.id.labOrderNo);
				holder.labTime = (TextView) convertView.findViewById(R.id.labTime);
				holder.labAccount = (TextView) convertView.findViewById(R.id.labAccount);
				holder.labRealMoney = (TextView) convertView.findViewById(R.id.labRealMoney);
				holder.pnlLogDetail = (LinearLayout) convertView.findViewById(R.id.pnlLogDetail);
				holder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.labDate.setText(StringUtils.formatDateTime(item.PayTime,"yyyy-MM-dd"));
			holder.labType.setText(item.Platform);
			holder.labMoney.setText(Html.fromHtml("<font color=\"#e53736\">"+ item.ShenBi+"</font>C币"));
			
			holder.labOrderNo.setText("订单号：" + item.LogId);
			holder.labAccount.setText("充值账号：" + item.BuyerAccount);
			holder.labTime.setText("详细时间：" + StringUtils.formatDateTime(item.PayTime,"yyyy-MM-dd HH:mm:ss"));
			holder.labRealMoney.setText(Html.fromHtml("充值金额：<font color=\"#e53736\">"+item.Money+"</font>元"));
			// The tag carries the bound record so onClick can tell which LogId was tapped. It is
			// rewritten on every bind because recycled rows change records.
			holder.pnlLog.setTag(item);
			holder.pnlLog.setOnClickListener(this);

			// The expanded state must be reapplied on every bind, or a recycled view would keep
			// the previous record's open or closed panel.
			if (expandMap.containsKey(item.LogId)
					&& expandMap.get(item.LogId)) {
				holder.pnlLogDetail.setVisibility(View.VISIBLE);
				holder.imgArrow.setImageDrawable(arrow_d);
			} else {
				holder.pnlLogDetail.setVisibility(View.GONE);
				holder.imgArrow.setImageDrawable(arrow_r);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Only taps on pnlLog are handled; any other id falls through.
			switch (v.getId()) {
			case R.id.pnlLog:
				// The arrow is looked up inside pnlLog, while the detail panel is looked up from
				// pnlLog's parent, so item_pay_log must keep it outside pnlLog under that parent.
				View parent = (View) v.getParent();
				ImageView imgArrow = (ImageView) v.findViewById(R.id.imgArrow);
				LinearLayout pnlLogDetail = (LinearLayout) parent
						.findViewById(R.id.pnlLogDetail);
				PayLog log = (PayLog) v.getTag();
				// An entry of true closes the panel and stores false; an absent or false entry
				// opens it and stores true.
				if (expandMap.containsKey(log.LogId)
						&& expandMap.get(log.LogId)) {
					pnlLogDetail.setVisibility(View.GONE);
					imgArrow.setImageDrawable(arrow_r);
					expandMap.put(log.LogId,false);
				} else {
					pnlLogDetail.setVisibility(View.VISIBLE);
					imgArrow.setImageDrawable(arrow_d);
					expandMap.put(log.LogId,true);
				}
				break;
			}
		}

		/**
		 * Caches a row's child views so getView skips findViewById for recycled rows.
		 */
		private class ViewHolder {
			LinearLayout pnlLog;
			TextView labDate;
			TextView labType;
			TextView labMoney;
			TextView labOrderNo;
			TextView labTime;
			TextView labAccount;
			TextView labRealMoney;
			LinearLayout pnlLogDetail;
			ImageView imgArrow;
		}
	}
}
