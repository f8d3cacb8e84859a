/*
 * Shows one red envelope's detail: a header with the sender, message, money and status, and a
 * paged list of its logs loaded from /api/redpackets/list_redpackets. loadData fetches a page, and
 * startId Integer.MAX_VALUE marks a first page or refresh that replaces the list. Scrolling to the
 * bottom asks for the next page, starting from the last loaded LogId. The activity, its adapter
 * and the load-more listener all share redEnvelopeList and hasMore. bindList picks an adapter by
 * envelope Type on the first non-empty bind and only notifies it afterwards. postReceive claims
 * one log and, on success, stores the returned chat log, updates that row and tells the adapter to
 * play it.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.RedEnvelope;
import com.dalrotia.tata.libs.entity.RedEnvelopeLog;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.adapter.RedEvenLopeBaseAdpter;
import com.dalrotia.tata.main.adapter.RedEvenlopePhotoAdapter;
import com.dalrotia.tata.main.adapter.RedEvenlopeVideoAdapter;
import com.dalrotia.tata.main.adapter.RedEvenlopeVoiceAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network calls go through addRequest with a listener implementing onResponse, onLoadingTotal and
 * onError; both request methods here handle responses in the same order: error object, then
 * non-object text, then parsing.
 */
public class RedEnvelopeDetailActivity extends BaseAcitivity implements View.OnClickListener {
    private ImageView btnBack;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    /**
     * The adapter keeps this same list object, so the field is only cleared and appended to, never
     * reassigned; notifyDataSetChanged then shows the changes.
     */
    private List<RedEnvelopeLog> redEnvelopeList = new ArrayList<RedEnvelopeLog>();
    private LinearLayout pnlWaiting;
    private LinearLayout pnlEmpty;
    /**
     * Gates onLoadMore; loadData sets it to true and a short page sets it to false.
     */
    private boolean hasMore = true;
    /**
     * Used both as the requested page size and as the end-of-data threshold: asking for 15 and
     * getting 12 sets hasMore to false.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Created lazily by bindList on the first non-empty list and kept for the activity's lifetime.
     */
    private RedEvenLopeBaseAdpter adapter = null;
    /**
     * Read from the "Id" intent extra, 0 when the extra is absent.
     */
    private int redEnvelopeId = 0;
    /**
     * Replaced only when a response carries an envelope, so a page without one keeps the previous
     * header data.
     */
    private RedEnvelope redEnvelope = null;

    private ImageView imgHead;
    private ProgressBar progHeader;
    private ImageView imageType;
    private TextView labMessage;
    private TextView labStatus;
    private TextView labMoney;
    private TextView txtName;
    /**
     * Used only for the header avatar; the default user icon stands in while loading, for an empty
     * URI and on failure.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .showImageForEmptyUri(R.drawable.icon_user_default)
            .showImageOnFail(R.drawable.icon_user_default)
            .showImageOnLoading(R.drawable.icon_user_default)
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .build();

    @Override
    public Class getChildClass() {
        return getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beginOpenMain();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_redenvelope_detail);
        redEnvelopeId = this.getIntent().getIntExtra("Id", 0);
        intiView();
        // Integer.MAX_VALUE is the first-page marker; onResponse clears the list when it sees it.
        loadData(Integer.MAX_VALUE);
    }

    private void intiView() {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        imageType = (ImageView) findViewById(R.id.imageType);

        imgHead = (ImageView) findViewById(R.id.imgHead);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);
        txtName = (TextView) findViewById(R.id.txtName);
        labMessage = (TextView) findViewById(R.id.labMessage);
        labMoney = (TextView) findViewById(R.id.labMoney);
        labStatus = (TextView) findViewById(R.id.labStatus);

        pnlWaiting = (LinearLayout) findViewById(R.id.pnlWaiting);
        pnlEmpty = (LinearLayout) findViewById(R.id.pnlEmpty);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.main_refresh_list);
        // Kept hidden until bindList has at least one log to show or a request fails.
        pullToRefreshListView.setVisibility(View.GONE);
        // Pull-to-refresh reloads from the first page, so the list is replaced rather than
        // extended.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(Integer.MAX_VALUE);
            }
        });
        pullToRefreshListView.onRefreshComplete();
        listView = pullToRefreshListView.getRefreshableView();
        // onScrollMoreListener is a field initializer, so it already exists when onCreate reaches
        // this line.
        listView.setOnScrollListener(onScrollMoreListener);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            super.onBackPressed();
        }
    }

    private void loadData(final int startId) {
        // Reset on every request, so a refresh after the last page turns paging back on until a
        // short page arrives again.
        hasMore = true;
        ApiParams apiParams = new ApiParams();
        apiParams.with("redEnvelopeId", String.valueOf(redEnvelopeId));
        apiParams.with("pageSize", String.valueOf(PAGE_SIZE));
        apiParams.with("startId", String.valueOf(startId));
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                // Cleared on every outcome so the next scroll to the bottom can start another
                // load.
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                ResponseError responseError = ResponseError.parseJson(res);
                if (responseError != null) {
                    Utility.showToast(getApplicationContext(), responseError.Message, Toast.LENGTH_LONG);
                } else if (!res.trim().startsWith("{")) {
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                } else {
                    RedEnvelopeLog.RedEnvelopeLogs redEnvelopeLogs = RedEnvelopeLog.parseJsonArrary(res);
                    // A null parse result leaves the list, header and adapter untouched.
                    if (redEnvelopeLogs != null) {
                        // Only the first-page marker clears the list; any real LogId appends the
                        // page to what is already loaded.
                        if (startId >= Integer.MAX_VALUE) {
                            redEnvelopeList.clear();
                        }
                        redEnvelopeList.addAll(redEnvelopeLogs.result);
                        if (redEnvelopeLogs.redEnvelope != null) {
                            redEnvelope = redEnvelopeLogs.redEnvelope;
                        }
                        bindList();
                        // Checked after binding, so a short last page is still shown before paging
                        // stops.
                        if (redEnvelopeLogs.result.size() < (PAGE_SIZE)) {
                            hasMore = false;
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int loaded, int total) {
            }

            @Override
            public void onError(String error) {
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                // On failure the list is made visible, so the user can still pull to refresh.
                pullToRefreshListView.setVisibility(View.VISIBLE);
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/redpackets/list_redpackets", apiParams);
    }


    /**
     * Binds the header only when an envelope is known, then shows the list or the empty panel
     * based on the log count; the waiting panel is hidden either way.
     */
    private void bindList() {
        if (redEnvelope != null) {

            bindHeader();
        }
        if (redEnvelopeList != null) {
            pnlWaiting.setVisibility(View.GONE);
            if (redEnvelopeList.size() > 0) {
                pullToRefreshListView.setVisibility(View.VISIBLE);
                pnlEmpty.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {

                    // Chosen once: null or Type 1 and unknown types use the plain
                    // RedEnvelopeAdapter, while Types 2, 3 and 4 use the media adapters. Because
                    // the adapter is reused later, an envelope that first arrives with a later
                    // page does not change it.
                    if (redEnvelope == null || redEnvelope.Type == 1) {
                        adapter = new RedEnvelopeAdapter(redEnvelopeList);
                    } else if (redEnvelope.Type == 2) {//相册
                        adapter = new RedEvenlopePhotoAdapter(redEnvelopeList, RedEnvelopeDetailActivity.this);
                    } else if (redEnvelope.Type == 3) {//语音
                        adapter = new RedEvenlopeVoiceAdapter(redEnvelopeList, RedEnvelopeDetailActivity.this);
                    } else if (redEnvelope.Type == 4) {//视频
                        adapter = new RedEvenlopeVideoAdapter(redEnvelopeList, RedEnvelopeDetailActivity.this);
                    } else {
                        adapter = new RedEnvelopeAdapter(redEnvelopeList);
                    }
                    listView.setAdapter(adapter);
                }
            } else {
                pullToRefreshListView.setVisibility(View.GONE);
                pnlEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects redEnvelope to be non-null; bindList checks this before calling.
     */
    private void bindHeader() {
        labMessage.setText(redEnvelope.Message);
        ImageLoader.getInstance().displayImage(redEnvelope.UserIcon, imgHead, options);

        txtName.setText(redEnvelope.UserNick);
        // A Type outside 1 to 4 leaves the previous imageType background in place.
        if (redEnvelope.Type == 1) {
            imageType.setBackgroundResource(R.drawable.icon_open_redevelope_1);
        } else if (redEnvelope.Type == 2) {
            imageType.setBackgroundResource(R.drawable.icon_open_redevelope_2);
        } else if (redEnvelope.Type == 3) {
            imageType.setBackgroundResource(R.drawable.icon_open_redevelope_3);
        } else if (redEnvelope.Type == 4) {
            imageType.setBackgroundResource(R.drawable.icon_open_redevelope_4);
        }
        // The formatted string gets "completed/count" and Money and is parsed as HTML; for
        // example, Completed 3 and Count 10 give "3/10".
        labMoney.setText(Html.fromHtml(getString(R.string.redenvelope_detail_money,
                (redEnvelope.Completed + "/" + redEnvelope.Count), redEnvelope.Money)));
        // Status 0 shows the remaining count, Count minus Completed (10 - 3 = 7), in green; 1 and
        // 2 show fixed texts in red and gray; any other status leaves the label unchanged.
        switch (redEnvelope.Status) {
            case 0:
                labStatus.setText("还剩" + (redEnvelope.Count - redEnvelope.Completed) + "个");
                labStatus.setTextColor(getResources().getColor(R.color.txt_dark_green));
                break;
            case 1:
                labStatus.setText("全部抢完了");
                labStatus.setTextColor(getResources().getColor(R.color.red));
                break;
            case 2:
                labStatus.setText("已结束了");
                labStatus.setTextColor(getResources().getColor(R.color.txt_dark_gray));
                break;
        }
    }

    /**
     * An inner, non-static class, so it can use the activity's getLayoutInflater, getString and
     * startActivity. It also acts as the click listener for each row's photo.
     */
    protected class RedEnvelopeAdapter extends RedEvenLopeBaseAdpter implements View.OnClickListener {
        private class ViewHolder {
            TextView labDate;
            TextView labNick;
            TextView labAge;
            TextView labCity;
            TextView labTopic;
            TextView labMessage;
            ImageView imgPhoto;
            ImageView imgGender;
            ImageView imgVip;
            ImageView imgVerify;
            TextView labMoney;
        }

        private List<RedEnvelopeLog> list;
        /**
         * Taken from the enclosing activity when the adapter is constructed.
         */
        private LayoutInflater inflater = getLayoutInflater();

        public RedEnvelopeAdapter(List<RedEnvelopeLog> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public RedEnvelopeLog getItem(int i) {
            // Returns null for an index at or past the end instead of throwing.
            return i < list.size() ? list.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            final RedEnvelopeLog item = list.get(i);
            // View-holder pattern: the child views are looked up only when a row is inflated; a
            // recycled row gets its holder back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_redenvelope_user, null);
                holder = new ViewHolder();
                holder.labNick = (TextView) view.findViewById(R.id.labNick);
                holder.labAge = (TextView) view.findViewById(R.id.labAge);
                holder.labTopic = (TextView) view.findViewById(R.id.labTopic);
                holder.labCity = (TextView) view.findViewById(R.id.labCity);
                holder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
                holder.imgGender = (ImageView) view.findViewById(R.id.imgGender);
                holder.imgVip = (ImageView) view.findViewById(R.id.imgVip);
                holder.imgVerify = (ImageView) view.findViewById(R.id.imgVerify);
                holder.labMessage = (TextView) view.findViewById(R.id.labMessage);
                holder.labDate = (TextView) view.findViewById(R.id.labDate);
                holder.labMoney = (TextView) view.findViewById(R.id.labMoney);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A null or empty icon URL shows the default icon and skips the image loader.
            if (item.UserIcon != null && item.UserIcon.length() > 0) {
                ImageLoader.getInstance().displayImage(item.UserIcon, holder.imgPhoto,
                        TataApplication.getAppSetting().userIconOptions,
                        TataApplication.getAppSetting().imageLoadingListener);
            } else {
                holder.imgPhoto.setImageResource(R.drawable.icon_user_default);
            }
            holder.imgPhoto.setOnClickListener(this);
            // The user id stored in the tag is read back in onClick to open that user's page.
            holder.imgPhoto.setTag(item.UserId);
            Utility.bindUserTitle(item, holder.labNick, holder.imgGender,
                    holder.labAge, holder.imgVip, holder.imgVerify);
            // With Status 0 the reply is hidden. A positive RemainTime is rounded up to whole
            // multiples of 60, as (RemainTime - 1) / 60 + 1: 61 gives 2, 60 gives 1 and 1 gives 1.
            // Otherwise a fixed text is shown.
            if (item.Status == 0) {
                holder.labMessage.setVisibility(View.GONE);
                if (item.RemainTime > 0) {
                    holder.labMoney.setText(getString(R.string.redenvelope_user_noreply, (item.RemainTime - 1) / 60 + 1));
                } else {
                    holder.labMoney.setText("已撤销");
                }
            } else {
                holder.labMessage.setVisibility(View.VISIBLE);
                holder.labMoney.setText(Html.fromHtml(getString(R.string.redenvelope_got_money01, item.Money)));
            }
            // Set even when hidden, so a recycled row never keeps another item's reply.
            holder.labMessage.setText(item.Reply);

            // CreateTime goes to Date(long), so it is taken as milliseconds since the epoch.
            holder.labDate.setText(StringUtils.formatSmartDateTime(new Date(item.CreateTime), "MM-dd HH:mm"));
            return view;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgPhoto) {
                Intent intent = new Intent("com.dalrotia.tata.usershow");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The tag was set from item.UserId, so this cast expects that value to box as
                // Integer.
                intent.putExtra("UserId", (Integer) view.getTag());
                startActivity(intent);
            }
        }
    }

    /**
     * 上拉进入底部
     */
    private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(
            new OnScrollMoreListener.OnLoadMoreListener() {
                @Override
                public void onLoadMore(AbsListView view) {
                    // Loads more only when rows are shown and the last page was full; the next
                    // request starts from the last loaded log's LogId.
                    if (adapter != null && adapter.getCount() > 0 && hasMore) {
                        int startId = Integer.MAX_VALUE;
                        if (redEnvelopeList.size() > 0) {
                            startId = redEnvelopeList.get(redEnvelopeList.size() - 1).LogId;
                        }
                        loadData(startId);
                    }
                }
            });

    @Override
    protected void onDestroy() {
        // adapter.onFinish runs before super.onDestroy, and only if an adapter was ever created.
        if (adapter != null) {
            adapter.onFinish();
        }
        super.onDestroy();
    }


    /**
     * postion indexes redEnvelopeList when the request is sent; the response finds the row again
     * by its LogId.
     */
    public void postReceive(final int postion) {
        // The LogId is captured when the request is sent, because a refresh or more pages can move
        // or remove rows before the response arrives.
        final int logId = redEnvelopeList.get(postion).LogId;
        ApiParams apiParams = new ApiParams();
        apiParams.with("redEnvelopeLogId", "" + logId);
        // The claim is made for the current user from TataApplication's ticket.
        apiParams.with("userId", "" + TataApplication.getTicket().UserId);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                ResponseError responseError = ResponseError.parseJson(res);
                if (responseError != null) {
                    Utility.showToast(getApplicationContext(), responseError.Message, Toast.LENGTH_LONG);
                } else if (!res.trim().startsWith("{")) {
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // Only a response with a non-null ChatLog changes anything. The chat log
                        // is stored in the database before the row is looked up, so it is kept
                        // even if the row is gone.
                        if (!jsonObject.isNull("ChatLog")) {
                            ChatLog mChatLog = ChatLog.parseJson(jsonObject.getString("ChatLog"));
                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                            int index = findLogIndex(logId);
                            // The row is missing when the list was refreshed without it; the claim
                            // is then saved but nothing is redrawn.
                            if (index < 0) {
                                return;
                            }
                            // Field mapping by log Type: 3 takes Url from Content.Url; 4 takes
                            // ThumbUrl from Content.Url and Url from Content.Audio; 2 sets both
                            // from Content.Url. Each of these sets AcceptStatus to 1, while other
                            // types are left unchanged.
                            if (redEnvelopeList.get(index).Type == 3) {
                                redEnvelopeList.get(index).Url = mChatLog.Content.Url;
                                redEnvelopeList.get(index).AcceptStatus = 1;
                            } else if (redEnvelopeList.get(index).Type == 4) {
                                redEnvelopeList.get(index).ThumbUrl = mChatLog.Content.Url;
                                redEnvelopeList.get(index).Url = mChatLog.Content.Audio;
                                redEnvelopeList.get(index).AcceptStatus = 1;
                            } else if (redEnvelopeList.get(index).Type == 2) {
                                redEnvelopeList.get(index).ThumbUrl = mChatLog.Content.Url;
                                redEnvelopeList.get(index).Url = mChatLog.Content.Url;
                                redEnvelopeList.get(index).AcceptStatus = 1;
                            }
                            // play is given the row index found by LogId, not the original
                            // position; the redraw follows.
                            adapter.play(index);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A malformed body is only printed, and no toast is shown.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onLoadingTotal(int loaded, int total) {
            }

            @Override
            public void onError(String error) {
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/redpackets/receive_red_envelope_gift", apiParams);
    }

    /**
     * Linear search that returns the first row with the LogId, or -1 when none matches.
     */
    private int findLogIndex(int logId) {
        for (int i = 0; i < redEnvelopeList.size(); i++) {
            if (redEnvelopeList.get(i).LogId == logId) {
                return i;
            }
        }
        return -1;
    }

}
