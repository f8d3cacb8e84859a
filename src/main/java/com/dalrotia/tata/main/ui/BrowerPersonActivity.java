/*
 * Shows a pull-to-refresh list of the logged-in user's visitors, fetched 20 at a time from
 * "/api/user/get_visitors". The first load and every pull refresh request with startId
 * Long.MAX_VALUE, which replaces the list. Load-more, triggered through onScrollMoreListener
 * calling onLoadMore, passes the last item's VisitTime and appends the results. The listener's
 * loading flag is cleared in both the success and the error callback.
 */
package com.dalrotia.tata.main.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.Fans;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.adapter.BrowerCountPersonAdpater;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看谁看过我
 */
public class BrowerPersonActivity extends BaseAcitivity implements View.OnClickListener, OnScrollMoreListener.OnLoadMoreListener {

    private ImageView btnBack;
    private BrowerCountPersonAdpater mAdpter;
    private PullToRefreshListView pullListView;
    /**
     * The adapter is built on this list, and responses change it in place and then call
     * notifyDataSetChanged, so the field is never reassigned.
     */
    private List<Fans> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brower_person);
        initView();
    }

    private void initView() {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        pullListView = (PullToRefreshListView) findViewById(R.id.pullList);
        mAdpter = new BrowerCountPersonAdpater(list);
        pullListView.setAdapter(mAdpter);
        pullListView.setOnScrollListener(onScrollMoreListener);
        btnBack.setOnClickListener(this);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The flag is raised on the scroll listener before the request and is cleared
                // again by onResponse or onError.
                onScrollMoreListener.setLoadingMore(true);
                // Long.MAX_VALUE marks a first-page request, and the response handler clears the
                // list only for this value.
                requestBrowserList(java.lang.Long.MAX_VALUE);
            }
        });
        requestBrowserList(java.lang.Long.MAX_VALUE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * 获取访问我的信息
     */
    private void requestBrowserList(final Long starid) {
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        // Both userId and targetId are the logged-in user's id, so the server is asked for
        // visitors to the user's own profile.
        apiParams.with("targetId", TataApplication.getTicket().UserId.toString());
        apiParams.with("pageSize", "20");
        apiParams.with("startId", String.valueOf(starid));
        addRequest(new Response.Listener<String>() {

            @Override
            public void onResponse(String jsonString) {
                // The flag and the refresh spinner are reset before the error check, so they are
                // also reset when the method returns early on an error.
                onScrollMoreListener.setLoadingMore(false);
                pullListView.onRefreshComplete();
                // 解析错误信息
                ResponseError error = ResponseError.parseJson(jsonString);
                if (error != null) {
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                    return;
                }
                // A body that does not start with "{" is reported as a network error, not parsed.
                if (jsonString.trim().startsWith("{")) {
                    // 返回的列表信息
                    Fans.Fanss fansList = Fans.parseJsonArrary(jsonString);
                    if (fansList != null && fansList.result != null) {
                        // A refresh (startId Long.MAX_VALUE) replaces the shown items, while a
                        // load-more request with a real VisitTime appends after them.
                        if (starid.longValue() == java.lang.Long.MAX_VALUE) {
                            list.clear();
                        }
                        list.addAll(fansList.result);
                        mAdpter.notifyDataSetChanged();
                    }
                } else {
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(String errorMsg) {
                onScrollMoreListener.setLoadingMore(false);
                Utility.showToast(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
                pullListView.onRefreshComplete();
            }

            @Override
            public void onLoadingTotal(int total, int position) {

            }

        }, "/api/user/get_visitors", apiParams);
    }

    /**
     * The field is initialized at construction, before onCreate, so initView can attach it, and
     * the activity itself receives the onLoadMore callbacks.
     */
    OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(this);

    @Override
    public void onLoadMore(AbsListView view) {
        onScrollMoreListener.setLoadingMore(true);
        // With 20 or more items loaded, the next page starts at the last item's VisitTime. For
        // example, 20 items gives startId = the 20th item's VisitTime. With fewer items, the flags
        // are reset and no request is sent.
        if (list.size() >= 20) {
            requestBrowserList(list.get(list.size() - 1).VisitTime);
        } else {
            onScrollMoreListener.setLoadingMore(false);
            pullListView.onRefreshComplete();
        }
    }
}
