/*
 * Shows the current user's red envelopes in a pull-to-refresh list, fetched page by page from
 * "/api/redpackets/list_my_activites". A first page is requested when the activity is created and
 * again on each pull-to-refresh, both with startId Integer.MAX_VALUE. Scrolling to the end asks
 * for the next page, using the last loaded RedEnvelopeId as startId. Every response lands in one
 * shared redEnvelopeList that the adapter reads directly, and bindList switches between the list
 * and the empty panel. Tapping a row opens RedEnvelopeDetailActivity with that envelope's id.
 */
package com.dalrotia.tata.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.dalrotia.tata.libs.entity.RedEnvelope;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.RedEnvelopeDetailActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Function: 显示红包
 */
public class RedEnvelopeReleaseFragment extends BaseFragment {
    /**
     * The adapter holds this same list object, so clear and addAll here show up in the list after
     * a notifyDataSetChanged without building a new adapter.
     */
    private List<RedEnvelope> redEnvelopeList = new ArrayList<RedEnvelope>();
    private final static int PAGE_SIZE = 15;
    private LinearLayout pnlWaiting; //等待框
    private LinearLayout pnlEmpty;   //无数据提示
    private PullToRefreshListView pullToRefreshListView;//刷新框
    private ListView listView;
    /**
     * Set back to true at the start of every loadData, and set false once a page comes back
     * shorter than PAGE_SIZE, which stops further load-more requests.
     */
    private boolean hasMore = true;
    private RedEnvelopeAdapter adapter = null;
    private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(new OnScrollMoreListener.OnLoadMoreListener() {
        @Override
        public void onLoadMore(AbsListView absListView) {
            // Load-more runs only after a first page has built the adapter with at least one row
            // and the last page was full.
            if (adapter != null && adapter.getCount() > 0) {
                if (hasMore) {
                    int index = Integer.MAX_VALUE;
                    //loadData 起始偏移量(上一页的最后一条id)
                    if (redEnvelopeList.size() > 0) {
                        // The next page starts after the last loaded envelope. For example, if the
                        // last row has id 1203, the request carries startId=1203.
                        index = redEnvelopeList.get(redEnvelopeList.size() - 1).RedEnvelopeId;
                    }
                    loadData(index);
                }
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_redenvelope_release, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        pnlWaiting = (LinearLayout) view.findViewById(R.id.pnlWaiting);
        pnlEmpty = (LinearLayout) view.findViewById(R.id.pnlEmpty);
        pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.main_refresh_list);
        // The list stays hidden until bindList has at least one item or a request fails. An empty result shows
        // pnlEmpty instead.
        pullToRefreshListView.setVisibility(View.GONE);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Integer.MAX_VALUE marks a first-page request, so onResponse clears the
                        // list before adding the fresh page.
                        loadData(Integer.MAX_VALUE);
                    }
                });
        pullToRefreshListView.onRefreshComplete();
        listView = pullToRefreshListView.getRefreshableView();
        listView.setFooterDividersEnabled(true);
        listView.setOnScrollListener(onScrollMoreListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one before lookup, so position 1 maps to
                // the first envelope in the list.
                RedEnvelope redEnvelope = adapter.getItem(position - 1);
                Utility.println("onItemClick:" + redEnvelope.RedEnvelopeId);
                Intent intent = new Intent(getActivity(), RedEnvelopeDetailActivity.class);
                intent.putExtra("Id", redEnvelope.RedEnvelopeId);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing detail activity
                // in the task instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first page is requested before super.onActivityCreated. The views from onCreateView
        // already exist at this point.
        loadData(Integer.MAX_VALUE);
        super.onActivityCreated(savedInstanceState);
    }

    private void loadData(final int index) {
        // The flag is reset before the reply arrives, so load-more can fire again until a short
        // page clears it.
        hasMore = true;
        ApiParams params = new ApiParams();
        // userId is sent only when a ticket exists; otherwise the request carries just pageSize
        // and startId.
        if (TataApplication.getTicket()!=null) {
            params.with("userId", TataApplication.getTicket().UserId.toString());
        }
        params.with("pageSize", String.valueOf(PAGE_SIZE));
        params.with("startId", String.valueOf(index));
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The loading flag, waiting panel and refresh spinner are reset before any
                // parsing, so every outcome below leaves them stopped.
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();

                // A parsable error object is shown as a toast first. Otherwise a body starting
                // with "{" is read as a page, and anything else gets the network-error toast.
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    Utility.showToast(getActivity().getApplicationContext(),
                            error.Message, Toast.LENGTH_LONG);
                } else if (s.trim().startsWith("{")) {
                    RedEnvelope.RedEnvelopes redEnvelopes = RedEnvelope.parseJsonArrary(s);
                    // If the page cannot be parsed, the list and its visibility stay as they were.
                    if (redEnvelopes != null) {
                        // Only Integer.MAX_VALUE passes this test, so only first-page loads
                        // replace the list; later pages are appended.
                        if (index >= Integer.MAX_VALUE) {
                            redEnvelopeList.clear();
                        }
                        redEnvelopeList.addAll(redEnvelopes.result);
                        bindList();
                        // A short page means the end has been reached. For example, 9 results
                        // against PAGE_SIZE 15 set hasMore to false.
                        if (redEnvelopes.result.size() < PAGE_SIZE) {
                            hasMore = false;
                        }
                    }
                } else {
                    Utility.showToast(getActivity().getApplicationContext(),
                            R.string.txt_error_networkerror,
                            Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(String errMessage) {
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                // Unlike bindList, a failure reveals the list even when it is empty, so the user
                // can pull to retry.
                pullToRefreshListView.setVisibility(View.VISIBLE);
                Utility.showToast(getActivity().getApplicationContext(), errMessage, Toast.LENGTH_SHORT);
            }

            @Override
            public void onLoadingTotal(int i, int i1) {

            }
        }, "/api/redpackets/list_my_activites", params);
    }

    /**
     * Hides the waiting panel. It then shows the list when it has items or the empty panel when it
     * has none, and creates the adapter only on the first non-empty bind.
     */
    private void bindList() {
        if (redEnvelopeList != null) {
            pnlWaiting.setVisibility(View.GONE);
            if (redEnvelopeList.size() > 0) {
                pullToRefreshListView.setVisibility(View.VISIBLE);
                pnlEmpty.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new RedEnvelopeAdapter(redEnvelopeList);
                    listView.setAdapter(adapter);
                }
            } else {
                pullToRefreshListView.setVisibility(View.GONE);
                pnlEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    protected class RedEnvelopeAdapter extends BaseAdapter {
        private LayoutInflater inflater = getActivity()
                .getLayoutInflater();
        private List<RedEnvelope> list;

        public RedEnvelopeAdapter(List<RedEnvelope> list) {
            this.list = list;
        }

        public int getCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Returns null for positions at or beyond the end instead of throwing.
         */
        public RedEnvelope getItem(int position) {
            if (position < list.size()) {
                return list.get(position);
            } else {
                return null;
            }
        }

        /**
         * Row ids are just positions, so they change when the list is cleared and reloaded.
         */
        public long getItemId(int position) {
            return position;
        }

        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new view is inflated and tagged with a ViewHolder only when
            // convertView is null; otherwise its cached TextViews are reused.
            final RedEnvelope redEnvelope = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_redenvelope_release, null);
                holder = new ViewHolder();
                holder.labMessage = (TextView) convertView.findViewById(R.id.labMessage);
                holder.labDate = (TextView) convertView.findViewById(R.id.labDate);
                holder.labMoney = (TextView) convertView.findViewById(R.id.labMoney);
                holder.labCount = (TextView) convertView.findViewById(R.id.labCount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.labMessage.setText(redEnvelope.Message);
            // BeginTime is passed to Date as milliseconds since the epoch and formatted with the
            // "MM-dd HH:mm" pattern.
            holder.labDate.setText(StringUtils.formatSmartDateTime(new Date(redEnvelope.BeginTime), "MM-dd HH:mm"));
            holder.labMoney.setText(getString(R.string.user_money_txt, redEnvelope.Money));
            // Shows claimed over total, such as "3/10个" when 3 of 10 envelopes have been taken.
            holder.labCount.setText(redEnvelope.Completed + "/" + redEnvelope.Count + "个");

            return convertView;
        }

        /**
         * Caches the row's four TextViews so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView labMessage;//红包留言(即红包标题)
            TextView labDate;//开始时间
            TextView labMoney;//红包价值
            TextView labCount;//领取红包个数（1/1个）
        }
    }
}
