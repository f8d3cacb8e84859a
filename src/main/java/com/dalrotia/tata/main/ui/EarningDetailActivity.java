/*
 * Shows one month's income entries in a pull-to-refresh list, loaded page by page from
 * /api/user/get_incomes. onCreate reads the month from the intent, builds the views and requests
 * the first page. Pulling down requests the first page again, and the scroll listener asks for the
 * next page once the list reaches its end. Each reply is merged into logList, which the adapter
 * wraps directly, so bindList only has to notify the adapter or show the empty panel. hasMore
 * stops paging after a short page, and every reply or error clears the listener's loading flag.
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
import android.widget.ProgressBar;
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

public class EarningDetailActivity extends BaseAcitivity implements View.OnClickListener{
    private ImageView btnBack;
    private ProgressBar progHeader;
    private LinearLayout pnlWaiting;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private LinearLayout pnlEmpty;

    /**
     * Shared with the adapter, which keeps this same list object, so entries must be changed in
     * place with clear and addAll and never by assigning a new list.
     */
    private List<BuyLog> logList = new ArrayList<BuyLog>();
    /**
     * Reset to true at the start of every request and cleared only when a reply holds fewer than
     * PAGE_SIZE entries; onLoadMore checks it before asking for another page.
     */
    private boolean hasMore = true;
    private BuyLogAdapter adapter = null;
    /**
     * Entries asked for per request: a reply with 15 entries lets another page be requested, while
     * 14 or fewer ends paging.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Six-digit month number whose first four digits are the year and the rest the month, as the
     * title code splits it.
     */
    private Integer month = 200001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_detail);
        // Without a Month extra the default 200001 is used, which the title then shows as
        // 2000年01月.
        this.month = this.getIntent().getIntExtra("Month",200001);
        intiView();
        // Data is loaded only here; onResume does not reload, so returning to this screen keeps
        // the current list.
        loadData(Integer.MAX_VALUE);
    }

    private void intiView(){
        TextView labTitle = (TextView)findViewById(R.id.labTitle);
        // Splits the month digits after the fourth, so 200001 becomes "2000" + 年 + "01" + 月, and
        // passes the result into the title string resource.
        labTitle.setText(getString(R.string.earning_detail_title,month.toString().substring(0,4)+"年"+month.toString().substring(4)+"月"));
        this.btnBack = (ImageView)this.findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(this);
        this.progHeader = (ProgressBar)this.findViewById(R.id.progHeader);
        this.pnlWaiting = (LinearLayout)this.findViewById(R.id.pnlWaiting);
        this.pnlEmpty = (LinearLayout)findViewById(R.id.pnlEmpty);
        this.pullToRefreshListView=(PullToRefreshListView)this.findViewById(R.id.main_refresh_list);
        // The list stays hidden until bindList finds entries or a request fails; an empty first
        // page shows pnlEmpty instead.
        pullToRefreshListView.setVisibility(View.GONE);
        this.pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(Integer.MAX_VALUE);
            }
        });
        pullToRefreshListView.onRefreshComplete();
        this.listView = this.pullToRefreshListView.getRefreshableView();
        // The scroll listener drives paging; it is created by a field initializer, so it already
        // exists when this runs.
        listView.setOnScrollListener(onScrollMoreListener);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnBack ){
            super.onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // startId of Integer.MAX_VALUE requests the first page and replaces the current list
    private void loadData(int startId){
        // Set before the reply arrives so that a pull-to-refresh after the last page turns paging
        // back on; the reply clears it again if its page is short.
        hasMore = true;
        ApiParams apiParams = new ApiParams();
        if(TataApplication.getTicket()!=null){
            apiParams.with("userId",TataApplication.getTicket().UserId.toString());
        }
        apiParams.with("month",String.valueOf(month));
        apiParams.with("pageSize",String.valueOf(PAGE_SIZE));
        apiParams.with("startId",String.valueOf(startId));
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Every reply, whatever its content, first clears the loading flag, hides the
                // waiting panel and ends the refresh animation, so the next scroll or pull can
                // start a request.
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                // A reply that parses as an error object only shows its message; the list is left
                // unchanged.
                ResponseError re = ResponseError.parseJson(response);
                if (re != null) {
                    Utility.showToast(
                            getApplicationContext(),
                            re.Message,
                            Toast.LENGTH_LONG);
                } else {
                    // Text that does not start with { is reported as a network error without being
                    // parsed.
                    if (!response.trim().startsWith("{")) {
                        Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    } else {
                        try {
                            JSONObject objContent = new JSONObject(response.trim());
                            // A missing or null result leaves the list as it was; a JSONException
                            // from parsing is printed and dropped in the same way.
                            if (!objContent.isNull("result")) {
                                List<BuyLog> logs = BuyLog.parseJsonArray(objContent.getJSONArray("result"));
                                if (logs != null) {
                                    // Only the first-page marker replaces the list; any other
                                    // startId appends, so a page fetched after LogId 120 lands
                                    // below the current rows.
                                    if (startId >= Integer.MAX_VALUE) {
                                        logList.clear();
                                    }
                                    logList.addAll(logs);
                                    bindList();
                                    // With PAGE_SIZE 15, a reply of 15 keeps hasMore true and a
                                    // later scroll asks again, which may return 0 rows; a reply of
                                    // 9 stops further requests.
                                    if (logs.size() < PAGE_SIZE) {
                                        hasMore = false;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }



            }
            @Override
            public void onLoadingTotal(int current, int totoal) {}
            @Override
            public void onError(String s) {
                // On error the list is made visible even if it is empty, so rows loaded earlier
                // stay on screen, and the message passed in by the request layer is shown briefly.
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                pullToRefreshListView.setVisibility(View.VISIBLE);
                Utility.showToast(getApplicationContext(),s, Toast.LENGTH_SHORT);
            }
        }, "/api/user/get_incomes", apiParams);
    }
    /**
     * Creates the adapter on the first non-empty bind and only notifies it afterwards; when the
     * list is empty the adapter is left as it is and the empty panel replaces the list.
     */
    private void bindList(){
        if(logList!=null){
            this.pnlWaiting.setVisibility(View.GONE);
            if(logList.size()>0){
                this.pullToRefreshListView.setVisibility(View.VISIBLE);
                this.pnlEmpty.setVisibility(View.GONE);
                if(this.adapter!=null){
                    this.adapter.notifyDataSetChanged();
                }else {
                    this.adapter = new BuyLogAdapter(logList);
                    listView.setAdapter(adapter);
                }
            }else {
                this.pullToRefreshListView.setVisibility(View.GONE);
                this.pnlEmpty.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Row adapter over the activity's list; it also acts as the click listener for every row's
     * avatar.
     */
    protected  class BuyLogAdapter extends BaseAdapter implements View.OnClickListener{
        private LayoutInflater inflater  = EarningDetailActivity.this.getLayoutInflater();
        private List<BuyLog> list;
        public BuyLogAdapter(List<BuyLog> list){
            this.list = list;
        }


        @Override
        public int getCount() {
            return list==null?0:list.size();
        }

        @Override
        public BuyLog getItem(int position) {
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
            final BuyLog item = list.get(position);
            ViewHolder holder ;
            // Rows are inflated once and their child views cached in a ViewHolder stored as the
            // tag; recycled rows reuse those lookups and get every field rewritten below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_earning_detail, null);
                holder = new ViewHolder();
                holder.labDate = (TextView)convertView.findViewById(R.id.labDate);
                holder.labName = (TextView)convertView.findViewById(R.id.labName);
                holder.labIntro = (TextView)convertView.findViewById(R.id.labIntro);
                holder.labMoney = (TextView)convertView.findViewById(R.id.labMoney);
                holder.imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
                convertView.setTag(holder);
            }else{
                holder  = (ViewHolder)convertView.getTag();
            }

            holder.labName.setText(item.UserNick);

            holder.labIntro.setText(item.Intro);
            holder.labDate.setText(StringUtils.formatSmartDateTime(item.Paytime, "M月d日 HH:mm"));
            // Zero and positive amounts get a + prefix and red text, while negative amounts get no
            // prefix and green text; for example, Money 5 shows + before the formatted
            // user_income_txt value.
            holder.labMoney.setText((item.Money>=0?"+":"") + getString(R.string.user_income_txt,item.Money));
            if(item.Money>=0){
                holder.labMoney.setTextColor(getResources().getColor(R.color.red));
            }else{
                holder.labMoney.setTextColor(getResources().getColor(R.color.green));
            }



            // An empty or null icon URL shows the default avatar; otherwise the image loader fills
            // the view using the app's avatar options and loading listener.
            if(item.UserIcon !=null && item.UserIcon.length()>0){
                ImageLoader.getInstance().displayImage(item.UserIcon,holder.imgIcon, TataApplication.getAppSetting().userIconOptions,TataApplication.getAppSetting().imageLoadingListener);
            } else{
                holder.imgIcon.setImageResource(R.drawable.icon_user_default);
            }
            holder.imgIcon.setOnClickListener(this);
            // The tag is rewritten on every bind, so a recycled avatar always carries the UserId
            // of the row it now shows; onClick reads it back.
            holder.imgIcon.setTag(item.UserId);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            Utility.println("onClick:"+v.getId());
            if(v.getId()==R.id.imgIcon){
                // Opens the profile screen through an implicit action, passing the avatar's UserId
                // tag as the UserId extra.
                Intent intent = new Intent("com.dalrotia.tata.usershow");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("UserId",(Integer)v.getTag());
                startActivity(intent);
            }
        }
        private class ViewHolder{
            TextView labDate;
            TextView labName;
            TextView labIntro;
            TextView labMoney;
            ImageView imgIcon;
        }
    }
    /**
     * Created by a field initializer, so it exists before intiView installs it on the list.
     */
    private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(new OnScrollMoreListener.OnLoadMoreListener() {

        @Override
        public void onLoadMore(AbsListView view) {
            // Pages only after at least one non-empty bind and while hasMore holds; the next
            // request starts after the LogId of the last loaded entry.
            if( EarningDetailActivity.this.adapter!=null && EarningDetailActivity.this.adapter.getCount()>0 && hasMore){
                int lastId=Integer.MAX_VALUE;
                if(logList.size()>0){
                    // The adapter wraps logList, so a non-zero count means this branch always
                    // runs; the MAX_VALUE fallback would reload the first page instead.
                    lastId = logList.get(logList.size()-1).LogId;
                }
                loadData(lastId);
            }

        }
    });

}
