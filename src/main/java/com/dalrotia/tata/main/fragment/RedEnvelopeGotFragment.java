/*
 * Shows a paged list of the red envelopes the current user has received. loadData posts userId, a
 * page size of 15 and a startId cursor. Integer.MAX_VALUE requests the first page and replaces the
 * list; any other value appends the following page. Scrolling near the end loads more using the
 * last LogId as the cursor, while pull-to-refresh and activity creation reload from the top.
 * bindList switches between the list and the empty panel. It creates the adapter once and
 * afterwards only notifies it, and the adapter draws each row and opens the sender's profile when
 * the avatar is tapped.
 */
package com.dalrotia.tata.main.fragment;

import android.content.Intent;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.entity.RedEnvelopeLog;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我收到的
 *
 */
public class RedEnvelopeGotFragment extends BaseFragment {
    /**
     * A reply with fewer items than this clears hasMore, which stops further scroll loads.
     */
    private static final int PAGE_SIZE = 15;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private LinearLayout pnlWaiting;
    private LinearLayout pnlEmpty;

    private List<RedEnvelopeLog> redEnvelopeList = new ArrayList<RedEnvelopeLog>();
    /**
     * Set back to true at the start of every loadData. It becomes false once a reply returns a
     * short page.
     */
    private boolean hasMore = true;
    private RedEnvelopeAdapter adapter = null;
    /**
     * Loads the next page only when the list already shows rows and hasMore is true. The adapter
     * wraps redEnvelopeList itself, so its last element's LogId is the cursor for the next
     * request.
     */
    private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(
            new OnScrollMoreListener.OnLoadMoreListener() {

                @Override
                public void onLoadMore(AbsListView view) {
                    if (adapter != null && adapter.getCount() > 0 && hasMore) {
                        int lastId = Integer.MAX_VALUE;
                        if (RedEnvelopeGotFragment.this.redEnvelopeList.size() > 0) {
                            lastId = RedEnvelopeGotFragment.this.redEnvelopeList
                                    .get(RedEnvelopeGotFragment.this.redEnvelopeList
                                            .size() - 1).LogId;
                        }

                        loadData(lastId);
                    }
                }
            });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_redenvelope_got,
                container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        this.pnlWaiting = (LinearLayout) view.findViewById(R.id.pnlWaiting);

        this.pnlEmpty = (LinearLayout) view.findViewById(R.id.pnlEmpty);

        this.pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.main_refresh_list);
        // The list stays hidden until bindList finds at least one item or a request fails.
        this.pullToRefreshListView.setVisibility(View.GONE);
        this.pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-to-refresh asks for the first page, which clears and replaces the
                        // list.
                        loadData(Integer.MAX_VALUE);
                    }
                });
        // Makes sure the view starts outside the refreshing state.
        this.pullToRefreshListView.onRefreshComplete();

        this.listView = this.pullToRefreshListView.getRefreshableView();
        this.listView.setFooterDividersEnabled(true);
        // The scroll listener triggers onLoadMore and is told through setLoadingMore(false) when
        // each request ends.
        this.listView.setOnScrollListener(this.onScrollMoreListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first page loads once the activity exists, so the callbacks can use getActivity().
        loadData(Integer.MAX_VALUE);
        super.onActivityCreated(savedInstanceState);
    }

    private void loadData(final int startId) {
        this.hasMore = true;
        ApiParams apiParams = new ApiParams();
        // userId is sent only when a ticket is present. Otherwise, only pageSize and startId go to
        // the server.
        if (TataApplication.getTicket() != null)
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        apiParams.with("pageSize", String.valueOf(PAGE_SIZE));
        apiParams.with("startId", String.valueOf(startId));

        RedEnvelopeGotFragment.this.addRequest(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Every reply releases the load-more lock, hides the waiting panel and stops the
                // refresh spinner before parsing.
                RedEnvelopeGotFragment.this.onScrollMoreListener
                        .setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();

                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    Utility.showToast(getActivity().getApplicationContext(),
                            error.Message, Toast.LENGTH_LONG);
                } else {
                    // Only a body starting with "{" is parsed as a list. Any other body is
                    // reported as a network error.
                    if (response.trim().startsWith("{")) {
                        RedEnvelopeLog.RedEnvelopeLogs redEnvelopes = RedEnvelopeLog
                                .parseJsonArrary(response);
                        if (redEnvelopes != null) {
                            // startId is at most Integer.MAX_VALUE, so this holds only for the
                            // first-page cursor. A refresh then replaces the old rows instead of
                            // appending.
                            if (startId >= Integer.MAX_VALUE) {
                                redEnvelopeList.clear();
                            }

                            redEnvelopeList.addAll(redEnvelopes.result);

                            bindList();

                            // With PAGE_SIZE 15, a reply of 15 items keeps hasMore true, while a
                            // reply of 7 sets it false.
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
            }

            @Override
            public void onLoadingTotal(int current, int total) {

            }

            @Override
            public void onError(final String error) {
                RedEnvelopeGotFragment.this.onScrollMoreListener
                        .setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                // After a failed request, the list is shown again even if it holds no rows.
                pullToRefreshListView.setVisibility(View.VISIBLE);

                Utility.showToast(getActivity().getApplicationContext(), error,
                        Toast.LENGTH_SHORT);
            }
        }, "/api/redpackets/list_my_redpackets", apiParams);

    }

    /**
     * With at least one row, it shows the list, hides the empty panel and refreshes the adapter.
     * With none, it shows the empty panel instead.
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
                    // The adapter keeps a reference to redEnvelopeList, not a copy, so later
                    // addAll plus notifyDataSetChanged show the new rows.
                    adapter = new RedEnvelopeAdapter(redEnvelopeList);
                    listView.setAdapter(adapter);
                }
            } else {
                pullToRefreshListView.setVisibility(View.GONE);
                pnlEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    protected class RedEnvelopeAdapter extends BaseAdapter implements
            View.OnClickListener {
        private List<RedEnvelopeLog> list;
        private LayoutInflater inflater;

        public RedEnvelopeAdapter(List<RedEnvelopeLog> list) {
            super();
            inflater = RedEnvelopeGotFragment.this.getActivity()
                    .getLayoutInflater();
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list == null ? 0 : this.list.size();
        }

        @Override
        public RedEnvelopeLog getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            return position < this.list.size() ? this.list.get(position) : null;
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            RedEnvelopeLog item = this.list.get(position);

            // Inflates the row and caches its views in a ViewHolder on the first use. Recycled
            // rows reuse the cached holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_redenvelope_got,
                        null);

                holder = new ViewHolder();
                holder.labNick = (TextView) convertView
                        .findViewById(R.id.labNick);
                holder.labAge = (TextView) convertView.findViewById(R.id.labAge);
                holder.labTopic = (TextView) convertView.findViewById(R.id.labTopic);
                holder.labCity = (TextView) convertView.findViewById(R.id.labCity);
                holder.imgPhoto = (ImageView) convertView
                        .findViewById(R.id.imgPhoto);
                holder.imgGender = (ImageView) convertView
                        .findViewById(R.id.imgGender);
                holder.imgVip = (ImageView) convertView.findViewById(R.id.imgVip);
                holder.imgVerify = (ImageView) convertView
                        .findViewById(R.id.imgVerify);

                holder.labMessage = (TextView) convertView.findViewById(R.id.labMessage);
                holder.labDate = (TextView) convertView.findViewById(R.id.labDate);
                holder.labMoney = (TextView) convertView.findViewById(R.id.labMoney);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Loads the sender's icon only when its URL is non-empty. Otherwise, the default icon
            // is set so a recycled row does not show the previous user's picture.
            if (item.UserIcon != null && item.UserIcon.length() > 0) {
                ImageLoader.getInstance().displayImage(item.UserIcon,
                        holder.imgPhoto,
                        TataApplication.getAppSetting().userIconOptions,
                        TataApplication.getAppSetting().imageLoadingListener);
            } else {
                holder.imgPhoto.setImageResource(R.drawable.icon_user_default);
            }

            holder.imgPhoto.setOnClickListener(this);
            // Stores the sender's FromId on the avatar, and onClick reads it back as an Integer
            // for the profile screen.
            holder.imgPhoto.setTag(item.FromId);

            Utility.bindUserTitle(item, holder.labNick,
                    holder.imgGender, holder.labAge, holder.imgVip, holder.imgVerify);

            holder.labMessage.setText(item.Message);
            // CreateTime is passed to Date(long), so it is taken as milliseconds since the epoch.
            holder.labDate.setText(StringUtils.formatSmartDateTime(
                    new Date(item.CreateTime), "MM-dd HH:mm"));

            // The amount text comes from a resource string with HTML markup, rendered by
            // Html.fromHtml.
            holder.labMoney.setText(Html.fromHtml(getString(R.string.redenvelope_got_money, item.Money)));

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Only avatar clicks start the profile screen, with FLAG_ACTIVITY_CLEAR_TOP and the
            // UserId extra.
            if (v.getId() == R.id.imgPhoto) {
                Intent intent = new Intent("com.dalrotia.tata.usershow");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("UserId", (Integer) v.getTag());
                startActivity(intent);
            }
        }

        private class ViewHolder {
            TextView labNick;
            TextView labAge;
            TextView labTopic;
            TextView labCity;
            ImageView imgPhoto;
            ImageView imgGender;
            ImageView imgVip;
            ImageView imgVerify;
            TextView labMessage;
            TextView labDate;
            TextView labMoney;
        }
    }

}
