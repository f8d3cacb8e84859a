/*
 * Shows a paged history of the user's exchange log entries of type "2" fetched from
 * "/api/user/get_exchangelogs". onActivityCreated and pull-to-refresh request the first page, and
 * scrolling to the end requests the next page keyed by the last entry's LogId. Each successful
 * response is appended to logList, and bindList then switches between the waiting, empty and list
 * panels and refreshes the adapter. The request code, the response handler and the scroll listener
 * share hasMore and logList, and the adapter reads logList directly.
 */
package com.dalrotia.tata.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.dalrotia.tata.libs.entity.ExchangeLog;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WithdrawCashMobileLogFragment extends BaseFragment {

	/**
	 * Entries requested per page; a page shorter than this is taken as the last one.
	 */
	private final static int PAGE_SIZE = 15;

	private LinearLayout pnlWaiting,pnlEmpty;
	private TextView labKF;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;

	private List<ExchangeLog> logList = new ArrayList<ExchangeLog>();
	/**
	 * Shared paging flag: set true by every request and false once a short page arrives; the
	 * scroll listener only loads more while it is true.
	 */
	private boolean hasMore = true;
	private ExchangeLogAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.fragment_withdraw_cash_mobile_log, container, false);
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		pnlWaiting = (LinearLayout) contentView.findViewById(R.id.pnlWaiting);
		pnlEmpty = (LinearLayout) contentView.findViewById(R.id.pnlEmpty);
		labKF = (TextView) contentView.findViewById(R.id.labKF);
		// The tip is filled from app settings with the withdrawal hours, customer QQ and customer
		// phone, in the order the string resource expects.
		labKF.setText(getString(R.string.withdraw_cash_mobile_tip, TataApplication.getAppSetting().getWithdrawCashMobileHours(),TataApplication.getAppSetting().getCustomerQQ(),TataApplication.getAppSetting().getCustomerTel()));
		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.main_refresh_list);
		// The list stays hidden until bindList has at least one entry to show or a request fails.
		pullToRefreshListView.setVisibility(View.GONE);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull always reloads from the first page and so replaces whatever was
						// loaded.
						loadData(Integer.MAX_VALUE);
					}
				});
		pullToRefreshListView.onRefreshComplete();
		listView = pullToRefreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(true);
		// Scrolling the list to its end is what drives requests for further pages.
		listView.setOnScrollListener(onScrollMoreListener);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		loadData(Integer.MAX_VALUE);
		super.onActivityCreated(savedInstanceState);
	}

	// startId of Integer.MAX_VALUE requests the first page and replaces the list
	private void loadData(int startId) {
		// Reset before every request, so a later short page is what turns paging off again.
		this.hasMore = true;
		ApiParams apiParams = new ApiParams();
		// userId is sent only when a login ticket exists; otherwise the request goes without it.
		if (TataApplication.getTicket()!=null) {
			apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		}
		apiParams.with("type", "2");		
		apiParams.with("pageSize", String.valueOf(PAGE_SIZE));
		apiParams.with("startId", String.valueOf(startId));
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				// Every outcome, success or failure, hides the waiting panel and ends any
				// pull-to-refresh animation before handling the body.
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				// An error object in the body takes precedence: its message is shown and no
				// entries are added.
				ResponseError error = ResponseError.parseJson(json);
				if (error!=null) {
					Utility.showToast(getActivity().getApplicationContext(), error.Message, Toast.LENGTH_LONG);
				}else {
					// Only a body that starts with "{" is parsed as a log page; anything else is
					// reported as a network error.
					if (json.trim().startsWith("{")) {
						ExchangeLog.ExchangeLogs exchangeLogs = ExchangeLog.parseJsonArrary(json);
						if (exchangeLogs!=null) {							
							if (startId>=Integer.MAX_VALUE) {
								logList.clear();
							}
							logList.addAll(exchangeLogs.result);
							bindList();
							// With PAGE_SIZE 15, a page of 15 rows keeps hasMore true, while a
							// page of 7 sets it false and stops further loads.
							if (exchangeLogs.result.size()<PAGE_SIZE) {
								hasMore = false;
							}
						}
					}else {
						Utility.showToast(getActivity().getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public void onError(String errorinfo) {
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				// The list is made visible on failure even when empty, which keeps the
				// pull-to-refresh view reachable for another attempt.
				pullToRefreshListView.setVisibility(View.VISIBLE);
				Utility.showToast(getActivity().getApplicationContext(), errorinfo, Toast.LENGTH_SHORT);
			}

			@Override
			public void onLoadingTotal(int i, int progress) {

			}
		}, "/api/user/get_exchangelogs", apiParams);
	}
	
	/**
	 * Creates the adapter on the first non-empty bind and only notifies it afterwards; an empty
	 * list hides the list and shows the empty panel.
	 */
	private void bindList() {
		if (logList!=null) {
			pnlWaiting.setVisibility(View.GONE);
			if (logList.size()>0) {
				pullToRefreshListView.setVisibility(View.VISIBLE);
				pnlEmpty.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					// The adapter holds logList itself, so later clear and addAll calls show up
					// after notifyDataSetChanged.
					adapter = new ExchangeLogAdapter(logList);					
					listView.setAdapter(adapter);
				}
			}else {
				pullToRefreshListView.setVisibility(View.GONE);
				pnlEmpty.setVisibility(View.VISIBLE);
			}
		}		
	}

	private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(
			new OnScrollMoreListener.OnLoadMoreListener() {
				@Override
				public void onLoadMore(AbsListView view) {
					// Nothing is requested before the first page has been shown or after a short
					// page.
					if (adapter != null && adapter.getCount() > 0 && hasMore) {
						int startId = Integer.MAX_VALUE;
						if (logList.size() > 0) {
							// The next page starts from the last entry's LogId; for example, if
							// the last row has LogId 1200, the request sends startId=1200.
							startId= logList.get(logList.size()-1).LogId;
						}
						loadData(startId);
					}
				}
			});

	protected class ExchangeLogAdapter extends BaseAdapter {

		private List<ExchangeLog> list;
		private LayoutInflater inflater;

		public ExchangeLogAdapter(List<ExchangeLog> list) {
			this.list = list;
			inflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public ExchangeLog getItem(int position) {
			// Positions past the end yield null rather than throwing.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ExchangeLog exchangeLog = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_withdraw_cash_log,
						null);
				holder = new ViewHolder();
				holder.labAccount = (TextView) convertView
						.findViewById(R.id.labAccount);
				holder.labDate = (TextView) convertView
						.findViewById(R.id.labDate);
				holder.labMoney = (TextView) convertView
						.findViewById(R.id.labMoney);
				holder.labStatus = (TextView) convertView
						.findViewById(R.id.labStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.labAccount.setText(exchangeLog.Account);				
			// CreateDate is taken as epoch milliseconds for the Date constructor.
			holder.labDate.setText(StringUtils.formatSmartDateTime(new Date(exchangeLog.CreateDate), "yyyy-MM-dd HH:mm"));
			holder.labMoney.setText(exchangeLog.Money+"元");
			// A status of zero or below is shown with the red pending label; any positive status
			// gets the green exchanged label.
			if(exchangeLog.Status<=0){
				holder.labStatus.setText("确认中");
				holder.labStatus.setTextColor(getResources().getColor(R.color.red));
			}else{
				holder.labStatus.setText("已兑换");
				holder.labStatus.setTextColor(getResources().getColor(R.color.green));
			}
			return convertView;
		}

		/**
		 * Cached in the row's tag so recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder {
			TextView labAccount, labDate, labMoney,labStatus;
		}
	}

}
