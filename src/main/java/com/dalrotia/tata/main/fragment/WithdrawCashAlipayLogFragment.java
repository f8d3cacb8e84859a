/*
 * Lists the user's withdrawal records in a pull-to-refresh list, fetched from
 * /api/user/get_exchangelogs with type 1 and PAGE_SIZE entries per page. onActivityCreated and the
 * pull-to-refresh gesture both call loadData with Integer.MAX_VALUE, which marks a first-page load
 * and replaces logList. Scrolling to the end calls loadData with the LogId of the last loaded
 * entry, which appends to logList. logList is shared with ExchangeLogAdapter, so after the first
 * bind, bindList only has to call notifyDataSetChanged. hasMore stops paging once a page returns
 * fewer than PAGE_SIZE entries.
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

public class WithdrawCashAlipayLogFragment extends BaseFragment {
    /**
     * Sent as the page size and also used as the threshold that ends paging.
     */
    private static final int PAGE_SIZE=15;

    private LinearLayout pnlWaiting;
    private LinearLayout pnlEmpty;
    private TextView labKF;

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    /**
     * The adapter holds this same list, so it is only cleared and appended in place and never
     * reassigned.
     */
    private List<ExchangeLog> logList=new ArrayList<>();
    /**
     * Reset to true by every loadData call and set to false only by a short page; onLoadMore reads
     * it.
     */
    private boolean hasMore=true;

    /**
     * Created on the first non-empty bindList; later binds only notify it of changes.
     */
    private ExchangeLogAdapter adapter=null;

    public WithdrawCashAlipayLogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdraw_cash_alipay_log, container, false);
        initView(view);
        return view;
    }


    private void initView(View view){
        this.pnlWaiting=(LinearLayout)view.findViewById(R.id.pnlWaiting);
        this.pnlEmpty=(LinearLayout)view.findViewById(R.id.pnlEmpty);

        this.labKF=(TextView)view.findViewById(R.id.labKF);
        // Same tip text as the Alipay form: processing hours plus the customer contacts.
        this.labKF.setText(getString(R.string.withdraw_cash_alipay_tip, TataApplication.getAppSetting().getWithdrawCashAlipayHours(), TataApplication.getAppSetting().getCustomerQQ(), TataApplication.getAppSetting().getCustomerTel()));

        this.pullToRefreshListView=(PullToRefreshListView)view.findViewById(R.id.main_refresh_list);
        // The list is hidden until bindList finds entries or a request fails. Until then, pnlWaiting or pnlEmpty is
        // shown.
        this.pullToRefreshListView.setVisibility(View.GONE);
        this.pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // A refresh reloads the first page, which replaces the whole list rather than
                // adding to it.
                loadData(Integer.MAX_VALUE);
            }
        });
        this.pullToRefreshListView.onRefreshComplete();
        this.listView=this.pullToRefreshListView.getRefreshableView();
        this.listView.setFooterDividersEnabled(true);
        // The scroll listener calls onLoadMore near the end of the list to fetch the next page.
        this.listView.setOnScrollListener(this.onScrollMoreListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first page is requested here once the activity exists; the callbacks use
        // getActivity() and the views from initView.
        this.loadData(Integer.MAX_VALUE);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 加载数据
     * @param startId
     */
    private void loadData(final int startId) {
        // Resetting here means a refresh after the last page lets scrolling page again.
        this.hasMore=true;
        ApiParams params = new ApiParams();
        // userId is only added when a ticket exists, unlike the submit forms, which require one.
        if (TataApplication.getTicket() != null) {
            params.with("userId", TataApplication.getTicket().UserId.toString());
        }
        params.with("type", "1");
        params.with("pageSize", String.valueOf(PAGE_SIZE));
        // Integer.MAX_VALUE means the first page; otherwise this is the LogId of the last entry
        // already shown.
        params.with("startId", String.valueOf(startId));


        this.addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Both callbacks end the scroll listener's loading state, hide the waiting panel
                // and stop the refresh animation, so another load can start.
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                ResponseError error = ResponseError.parseJson(s);
                if(error!=null){
                    Utility.showToast(getActivity().getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                }else if(!s.trim().startsWith("{")){
                    Utility.showToast(getActivity().getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                }else{
                    ExchangeLog.ExchangeLogs result = ExchangeLog.parseJsonArrary(s);
                    if (result != null) {
                        // Only a first-page load clears the old entries; paged loads append to
                        // them.
                        if (startId >= Integer.MAX_VALUE) {
                            logList.clear();
                        }
                        logList.addAll(result.result);
                        bindList();
                        // A page of 9 entries (fewer than 15) ends paging. A full page of 15 keeps
                        // it going; if the next page is empty, bindList runs with no new rows and
                        // paging stops.
                        if (result.result.size() < PAGE_SIZE) {
                            hasMore = false;
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onError(String s) {
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                // On failure the list is shown even if it is empty, so the pull-to-refresh gesture
                // stays reachable for a retry.
                pullToRefreshListView.setVisibility(View.VISIBLE);
                Utility.showToast(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT);
            }
        }, "/api/user/get_exchangelogs", params);
    }
    /**
     * Switches between the list and the empty panel based on logList, and attaches the adapter the
     * first time the list has entries.
     */
    private void bindList(){
        if(this.logList!=null) {
            this.pnlWaiting.setVisibility(View.GONE);
            if (this.logList.size() > 0) {
                this.pullToRefreshListView.setVisibility(View.VISIBLE);
                this.pnlEmpty.setVisibility(View.GONE);

                // The adapter already references logList, so notifying it is enough to show the
                // appended or replaced rows.
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                } else {
                    this.adapter = new ExchangeLogAdapter(this.logList);
                    this.listView.setAdapter(this.adapter);
                }
            } else {
                this.pullToRefreshListView.setVisibility(View.GONE);
                this.pnlEmpty.setVisibility(View.VISIBLE);
            }
        }
    }


    private OnScrollMoreListener onScrollMoreListener=new OnScrollMoreListener(new OnScrollMoreListener.OnLoadMoreListener() {
        @Override
        public void onLoadMore(AbsListView absListView) {
            // Paging only starts after a first page has been bound and while hasMore holds. If the
            // last entry has LogId 87, the next request sends startId 87.
            if (adapter != null && adapter.getCount() > 0 && hasMore) {
                int startId=Integer.MAX_VALUE;
                if(logList.size()>0){
                    startId=logList.get(logList.size() - 1).LogId;
                }
                loadData(startId);
            }
        }
    });

    protected class ExchangeLogAdapter extends BaseAdapter{
        private List<ExchangeLog> list;
        /**
         * The inflater is taken from the activity when the adapter is built, so the adapter must
         * be created while the fragment is attached.
         */
        private LayoutInflater inflater=getActivity().getLayoutInflater();

        public ExchangeLogAdapter(List<ExchangeLog> list){
            this.list=list;
        }
        @Override
        public int getCount() {
            return this.list==null?0:this.list.size();
        }

        @Override
        public ExchangeLog getItem(int i) {
            // Positions past the end return null instead of throwing.
            return i<this.list.size()?this.list.get(i):null;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id; entries have no stable id here.
            return i;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ExchangeLog entity = this.list.get(i);

            ViewHolder holder;
            // A new row is inflated only when no recycled view is given; recycled rows reuse the
            // ViewHolder stored in their tag.
            if(view==null){
                view=this.inflater.inflate(R.layout.item_withdraw_cash_log, null);
                holder=new ViewHolder();
                holder.labAccount=(TextView)view.findViewById(R.id.labAccount);
                holder.labDate=(TextView)view.findViewById(R.id.labDate);
                holder.labMoney=(TextView)view.findViewById(R.id.labMoney);
                holder.labStatus=(TextView)view.findViewById(R.id.labStatus);
                view.setTag(holder);
            }else{
                holder=(ViewHolder)view.getTag();
            }

            holder.labAccount.setText(entity.Account);
            holder.labDate.setText(StringUtils.formatSmartDateTime(new Date(entity.CreateDate), "yyyy-MM-dd HH:mm"));
            holder.labMoney.setText(entity.Money+"元");
            // Status 0 or below shows "confirming" in red; any positive status shows "withdrawn"
            // in green.
            if(entity.Status<=0){
                holder.labStatus.setText("确认中");
                holder.labStatus.setTextColor(getResources().getColor(R.color.red));
            }else {
                holder.labStatus.setText("已提现");
                holder.labStatus.setTextColor(getResources().getColor(R.color.green));
            }
            return view;
        }

        //结构对象
        private class ViewHolder{
            /**
             * Holds a row's text views so a recycled row needs no new findViewById lookups.
             */
            TextView labDate;
            TextView labMoney;
            TextView labAccount;
            TextView labStatus;
        }
    }
}
