/*
 * Shows the user's monthly earning reports together with the current balance and total, and
 * decides what the withdrawal button does based on account state. Every onResume requests the
 * first page from /api/user/get_earningreports. Each successful reply replaces or extends
 * earningReportList, refreshes the balance labels and stores payment and alipay for the withdrawal
 * intent. Scrolling to the end fetches further pages after the last ReportId until a short page
 * clears hasMore. Tapping a row opens EarningDetailActivity for that row's month, and the history
 * button opens WithdrawCashLogActivity.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.EarningReport;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EarningReportActivity extends BaseAcitivity implements View.OnClickListener{
    private ImageView btnBack;
    private ProgressBar progHeader;
    private Button btnWithdrawCash;
    private Button btnHistory;
    private TextView labMoney;
    private TextView labTotal;
    private TextView btnAgreement;
    private LinearLayout pnlWaiting;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private LinearLayout pnlEmpty;

    /**
     * Shared with the adapter, which keeps this same list; clear and addAll change it in place so
     * that notifyDataSetChanged picks up the new rows.
     */
    private List<EarningReport> earningReportList = new ArrayList<EarningReport>();
    /**
     * Reset on each request and cleared when a reply holds fewer than PAGE_SIZE reports;
     * onLoadMore reads it before paging.
     */
    private boolean hasMore = true;
    private EarningReportAdapter adapter = null;
    /**
     * Reports asked for per request: a full page of 24 allows another request, while fewer ends
     * paging.
     */
    private static final int PAGE_SIZE = 24;
    /**
     * Alipay value from the last successful reply, forwarded unchanged to WithdrawCashActivity; it
     * is null until a reply sets it.
     */
    private String alipay;
    /**
     * Balance rounded to two decimals by the last successful reply; error replies and failed
     * requests keep the previous value.
     */
    private double payment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_report);
        // No data is requested here; onResume does the first load, and it also runs on the first
        // start.
        intiView();

    }

    private void intiView(){
        this.btnBack = (ImageView)this.findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(this);
        this.progHeader = (ProgressBar)this.findViewById(R.id.progHeader);

        this.btnHistory = (Button)this.findViewById(R.id.btnHistory);
        this.btnHistory.setOnClickListener(this);
        this.btnWithdrawCash = (Button)this.findViewById(R.id.btnWithdrawCash);
        this.btnWithdrawCash.setOnClickListener(this);
        this.labMoney = (TextView)this.findViewById(R.id.labMoney);
        this.labTotal  = (TextView)this.findViewById(R.id.labTotal);

        this.pnlWaiting = (LinearLayout)this.findViewById(R.id.pnlWaiting);
        this.pnlEmpty = (LinearLayout)findViewById(R.id.pnlEmpty);
        this.pullToRefreshListView=(PullToRefreshListView)this.findViewById(R.id.main_refresh_list);
        // Hidden until bindList finds reports or a request fails.
        pullToRefreshListView.setVisibility(View.GONE);
        this.pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(Integer.MAX_VALUE);
            }
        });
        pullToRefreshListView.onRefreshComplete();
        this.listView = this.pullToRefreshListView.getRefreshableView();
        listView.setOnScrollListener(onScrollMoreListener);
        // Each row opens the detail screen for its month, passed under the Month key that
        // EarningDetailActivity reads.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the pull-to-refresh header row
                EarningReport item = adapter.getItem(position-1);
                Utility.println("onItemClick:"+item.Month);
                Intent intent = new Intent(EarningReportActivity.this,EarningDetailActivity.class);
                intent.putExtra("Month",item.Month);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading the first page on every resume brings the list and balance up to date after
        // returning from the withdrawal, history or detail screens.
        loadData(Integer.MAX_VALUE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnBack ){
            super.onBackPressed();
        }else if(v.getId()==R.id.btnHistory){
            Intent it = new Intent(this, WithdrawCashLogActivity.class);
            startActivity(it);
        }else if(v==this.btnWithdrawCash){
            // The checks run in order: a missing mobile number or one shorter than 8 characters
            // asks the user to bind one, IsVerify 0 asks them to verify, IsVerify 2 shows a wait
            // message, and any other value goes on to the balance check.
            if(TataApplication.getTicket().Mobile==null || TataApplication.getTicket().Mobile.length()<8){
                Utility.showConfirmDialog(this,getString(R.string.earning_report_bind_txt),getString(R.string.earning_report_bind_yes),getString(R.string.earning_report_bind_no),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EarningReportActivity.this,BindMobileGuideActivity.class);
                        startActivity(intent);
                    }
                });

            }else if(TataApplication.getTicket().IsVerify.equals(0)){
                Utility.showConfirmDialog(this,getString(R.string.earning_report_noverify),getString(R.string.earning_report_noverify_yes),getString(R.string.earning_report_noverify_no),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EarningReportActivity.this,VerifyReadyActivity.class);
                        startActivity(intent);
                    }
                });
            }else if(TataApplication.getTicket().IsVerify.equals(2)){
                Utility.showMessageDialog(this,getString(R.string.earning_report_verify_wait));
            }else{
                // The balance is the last reply's payment rounded to two decimals, e.g. 12.50.
                // Before any reply it is 0.
                double money = payment;
                // The withdrawal screen opens only when the balance meets the app's minimum: with
                // a minimum of 10, a balance of 9.99 shows the message dialog, while 10.00 opens
                // WithdrawCashActivity with the balance and alipay.
                if(money>= TataApplication.getAppSetting().getMinWithdrawCash()){
                    Intent intent = new Intent(this,WithdrawCashActivity.class);
                    intent.putExtra("Alipay",alipay);
                    intent.putExtra("Money",money);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    Utility.showMessageDialog(this,getString(R.string.earning_report_lessthen10,TataApplication.getAppSetting().getMinWithdrawCash()));
                }
            }
        }
    }


    // startId of Integer.MAX_VALUE requests the first page and replaces the current list
    private void loadData(int startId){
        // Set before sending so that a pull-to-refresh after the last page turns paging back on;
        // the reply clears it again if its page is short.
        hasMore = true;
        ApiParams apiParams = new ApiParams();
        if(TataApplication.getTicket()!=null){
            apiParams.with("userId",TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("pageSize",String.valueOf(PAGE_SIZE));
        apiParams.with("startId",String.valueOf(startId));
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each reply clears the loading flag, hides the waiting panel and ends the refresh
                // animation before parsing, so the next scroll or pull can start a request
                // whatever the outcome.
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                // An error object only shows its message and leaves the list, balance, labels and
                // alipay unchanged.
                ResponseError re = ResponseError.parseJson(response);
                if (re != null) {
                    Utility.showToast(getApplicationContext(),re.Message,Toast.LENGTH_LONG);
                } else {
                    // Text that does not start with { is reported as a network error without being
                    // parsed.
                    if (!response.trim().startsWith("{")) {
                        Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        // A null parse result leaves everything as it was; otherwise the list,
                        // balance labels and withdrawal data are all updated from this same reply.
                        EarningReport.EarningReports earningReports = EarningReport.parseJsonArrary(response);
                        if (earningReports != null) {
                            // Only the first-page marker replaces the list; any other startId
                            // appends after the current rows.
                            if (startId >= Integer.MAX_VALUE) {
                                earningReportList.clear();
                            }
                            earningReportList.addAll(earningReports.result);
                            bindList();
                            if (earningReports.result.size() < PAGE_SIZE) {
                                hasMore = false;
                            }

                            // The label uses the default locale, but payment is formatted with
                            // Locale.US so that Double.parseDouble always sees a dot separator,
                            // since a locale that writes 7,13 would make parseDouble throw; for
                            // example, 7.128 shows 7.13 and stores 7.13.
                            labMoney.setText(String.format("%.2f",earningReports.payment));
                            payment = Double.parseDouble(String.format(Locale.US, "%.2f", earningReports.payment));
                            // Fills the total string resource with the reply's total and the app
                            // setting's proportion value.
                            labTotal.setText(getString(R.string.earning_report_total,earningReports.total,TataApplication.getAppSetting().getProportionMoney()));
                            alipay = earningReports.alipay;

                        }
                    }
                }

            }

            @Override
            public void onLoadingTotal(int current, int totoal) {

            }

            @Override
            public void onError(String s) {
                // On error the list is made visible with whatever rows it already holds, and the
                // request layer's message is shown briefly; balance and alipay keep their previous
                // values.
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                pullToRefreshListView.setVisibility(View.VISIBLE);
                Utility.showToast(getApplicationContext(), s, Toast.LENGTH_SHORT);
            }
        }, "/api/user/get_earningreports", apiParams);
    }
    /**
     * Creates the adapter on the first non-empty bind and only notifies it afterwards; an empty
     * list hides the list view and shows pnlEmpty.
     */
    private void bindList(){
        if(earningReportList!=null){
            this.pnlWaiting.setVisibility(View.GONE);
            if(earningReportList.size()>0){
                this.pullToRefreshListView.setVisibility(View.VISIBLE);
                this.pnlEmpty.setVisibility(View.GONE);
                if(this.adapter!=null){
                    this.adapter.notifyDataSetChanged();
                }else {
                    this.adapter = new EarningReportAdapter(earningReportList);
                    listView.setAdapter(adapter);
                }
            }else {
                this.pullToRefreshListView.setVisibility(View.GONE);
                this.pnlEmpty.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Created by a field initializer, so the listener exists before intiView installs it on the
     * list.
     */
    private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(new OnScrollMoreListener.OnLoadMoreListener() {

        @Override
        public void onLoadMore(AbsListView view) {
            // Pages only after a non-empty bind and while hasMore holds, and the next request
            // starts after the ReportId of the last loaded report; because the adapter wraps
            // earningReportList, the MAX_VALUE fallback is reached only if that list is empty.
            if( EarningReportActivity.this.adapter!=null && EarningReportActivity.this.adapter.getCount()>0 && hasMore){
                int lastId=Integer.MAX_VALUE;
                if(earningReportList.size()>0){
                    lastId = earningReportList.get(earningReportList.size()-1).ReportId;
                }
                loadData(lastId);
            }

        }
    });

    /**
     * Row adapter over the activity's report list; each row shows a month and its amount.
     */
    protected class EarningReportAdapter extends BaseAdapter {
        private LayoutInflater inflater = EarningReportActivity.this.getLayoutInflater();
        private List<EarningReport> list;
        public EarningReportAdapter(List<EarningReport> list) {
            this.list = list;
        }


        @Override
        public int getCount() {
            return list==null?0:list.size();
        }

        @Override
        public EarningReport getItem(int position) {
            // Positions past the end return null instead of throwing.
            return position< list.size()?list.get(position):null;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final EarningReport item = list.get(position);
            ViewHolder holder ;
            // Views are inflated once and their children cached in a ViewHolder kept in the tag;
            // recycled rows have their month and amount rewritten below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_earning_report, null);
                holder = new ViewHolder();
                holder.labMonth = (TextView) convertView.findViewById(R.id.labMonth);
                holder.labMoney = (TextView) convertView.findViewById(R.id.labMoney);
                holder.labStatus = (TextView) convertView.findViewById(R.id.labStatus);
                convertView.setTag(holder);
            }else{
                holder  = (ViewHolder)convertView.getTag();
            }

            // A report whose Month equals the current month formatted as yyyyMM is labelled 本月;
            // any other month is split after its fourth digit, so 200001 shows 2000年01月.
            if(item.Month.toString().equals(StringUtils.formatDateTime(new Date(System.currentTimeMillis()),"yyyyMM"))){
                holder.labMonth.setText("本月");
            }else{
                holder.labMonth.setText(item.Month.toString().substring(0,4)+"年"+item.Month.toString().substring(4)+"月");
            }
            // Shows Money in its own string form between a + prefix and a 元 suffix, with no
            // rounding applied here.
            holder.labMoney.setText("+"+item.Money+"元");

            return convertView;
        }
        private class ViewHolder{
            TextView labMonth;
            TextView labMoney;
            TextView labStatus;
        }
    }
}
