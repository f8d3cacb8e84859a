/*
 * Shows a pull-to-refresh list of paid-service topics. It fills the list first from the JSON
 * cached in AppSetting, then from the get_payservice_list endpoint, and appends further pages when
 * the scroll listener asks for more. mTopicArrary is the one list shared by the adapter and the
 * visibility calculator, so it is changed in place and each change is followed by
 * notifyDataSetChanged. Scroll events feed the calculator, which is given this fragment both as
 * its callback for starting and stopping item playback and as its source of list child positions.
 * EventBus events and lifecycle methods pause or resume playback, and postPayTime opens a chat and
 * posts a purchase request for a topic.
 */
package com.dalrotia.tata.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.listener.PersonalBrowerListener;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.eventbus.MessageServiceCallEvent;
import com.dalrotia.tata.libs.eventbus.PersonPuaseVideoEvent;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.ItemsPositionGetter;
import com.dalrotia.tata.libs.view.ListItem;
import com.dalrotia.tata.libs.view.ListItemsVisibilityCalculator;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.libs.view.SingleListViewItemActiveCalculator;
import com.dalrotia.tata.libs.volleydownload.HttpTools;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.adapter.ServicePersonTopicAdapter;
import com.dalrotia.tata.main.ui.MainActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTopicBrowerFragment extends BaseFragment implements View.OnClickListener, PersonalBrowerListener, OnScrollMoreListener.OnLoadMoreListener, SingleListViewItemActiveCalculator.Callback<ListItem>, ItemsPositionGetter {

    private PullToRefreshListView pullList;
    private ServicePersonTopicAdapter mAdapter;
    private ListView mListView;
    /**
     * Shared by reference with mAdapter and mVideoVisibilityCalculator, so the code only clears
     * and refills it and never assigns a new list.
     */
    private ArrayList<Topic> mTopicArrary = new ArrayList<>();

    /**
     * Built from the same list instance as the adapter, so both see the same items in the same
     * order.
     */
    private final ListItemsVisibilityCalculator mVideoVisibilityCalculator = new SingleListViewItemActiveCalculator(this, mTopicArrary);
    /**
     * Only this listener is registered on pullList; it forwards to onScrollListener and calls
     * onLoadMore when more rows are wanted.
     */
    OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(this);
    /**
     * Last scroll state seen in onScrollStateChanged; onScroll passes it to the calculator because
     * that callback carries no state of its own.
     */
    private int mScrollState;

    private HttpTools httpTools;
    private View mView;
    private LinearLayout layloding;
    private MaterialProgressWheel ProLoder;
    private TextView txtLoding;
    private RelativeLayout pnlTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The registration check keeps a second onCreateView on the same instance from registering
        // twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        mView = inflater.inflate(R.layout.service_topic_brower_fragment, null, false);
        pullList = (PullToRefreshListView) mView.findViewById(R.id.pullList);
        layloding = (LinearLayout) mView.findViewById(R.id.layloding);
        ProLoder = (MaterialProgressWheel) mView.findViewById(R.id.ProLoder);
        txtLoding = (TextView) mView.findViewById(R.id.txtLoding);
        layloding.setOnClickListener(this);
        mListView = pullList.getRefreshableView();
        mListView.setHeaderDividersEnabled(false);
        mListView = pullList.getRefreshableView();
        mListView.setHeaderDividersEnabled(false);
        // A 1x1 footer row is appended after the data rows, so the list reports positions beyond
        // the last topic.
        LinearLayout line = new LinearLayout(getActivity());
        line.setLayoutParams(new AbsListView.LayoutParams(1, 1));
        mListView.addFooterView(line);
        // onScrollListener is handed to onScrollMoreListener instead of being registered directly,
        // so one listener on pullList serves both paging and video visibility.
        onScrollMoreListener.setOnscroll(onScrollListener);
        pullList.setOnScrollListener(onScrollMoreListener);
        httpTools = new HttpTools(getActivity());
        // The loading/error panel shows only while the adapter has no rows, and tapping it retries
        // through onClick.
        mListView.setEmptyView(layloding);
        mAdapter = new ServicePersonTopicAdapter(mListView, mTopicArrary, this, getActivity(), httpTools);
        mListView.setAdapter(mAdapter);

        // A pull-down reloads the first page, pauses any playing video and reruns onResume so the
        // visible item can be reactivated once the data arrives.
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                InitData();
                mAdapter.onPuaseVideo();
                onResume();

            }
        });
        // The list is cleared before the cache is read, so a recreated view does not show cached
        // rows twice.
        mTopicArrary.clear();
        getSaveData();
        pullList.setRefreshing();

        return mView;
    }

    /**
     * Type 0 resumes playback through onResume, which still checks the current pager page; Type 1
     * pauses, guarded because the event can arrive before the adapter exists.
     */
    public void onEventMainThread(PersonPuaseVideoEvent event) {
        if (event.Type == 0)
            onResume();
        else if (event.Type == 1) {
            if (mAdapter != null)
                mAdapter.onPuaseVideo();
        }
    }

    /**
     * Redraws the rows when a message-service call event arrives; mAdapter must already exist,
     * since it is used without a null check.
     */
    public void onEventMainThread(MessageServiceCallEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mScrollState = scrollState;
            // The calculator is only consulted when the scroll comes to rest and there are topics,
            // so it never picks an item from an empty list.
            if (scrollState == SCROLL_STATE_IDLE && !mTopicArrary.isEmpty()) {
                mVideoVisibilityCalculator.onScrollStateIdle(ServiceTopicBrowerFragment.this, view.getFirstVisiblePosition(),
                        view.getLastVisiblePosition());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!mTopicArrary.isEmpty()) {
                mVideoVisibilityCalculator.onScroll(ServiceTopicBrowerFragment.this, firstVisibleItem,
                        visibleItemCount, mScrollState);
            }

        }
    };

    private int LODING_ERROR = 1;
    private int LODING_START = 2;
    private int LODING_FINISH = 3;

    /**
     * Starts as LODING_START; the three layout methods below set it each time they change the
     * loading panel.
     */
    private int LodingCurrent = LODING_START;

    /**
     * Uses the cached response when it parses to a result list, without a network call; otherwise
     * it falls back to InitData.
     */
    private void getSaveData() {
        Topic.Topics topics = Topic.parseJsonArrary(AppSetting.getInitServiceListTopic());
        if (topics == null || topics.result == null) {
            InitData();
        } else {
            mTopicArrary.addAll(topics.result);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Requests the first page: startId is 0, and userId is sent only when a ticket exists.
     */
    public void InitData() {
        startLodingLayout();
        String sApi = "/api/payservice/get_payservice_list";
        ApiParams mApiParams = new ApiParams();
        if (TataApplication.getTicket() != null)
            mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("startId", "" + 0);

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The pull-refresh spinner and the load-more flag are reset before parsing, so
                // they stop even when the response holds an error.
                pullList.onRefreshComplete();
                onScrollMoreListener.setLoadingMore(false);
                // A non-null ResponseError means the server answered with an error body, so the
                // panel switches to its error text and no rows are replaced.
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    errorLodingLayout();
                    Utility.showToast(getActivity().getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    finishLodingLayout();
                    Topic.Topics topics = Topic.parseJsonArrary(s);
                    if (topics != null && topics.result != null) {
                        // The whole list is replaced, not appended, and the raw response string is
                        // cached only after it parsed into a result, so getSaveData can rebuild
                        // this page on the next start.
                        mTopicArrary.clear();
                        mTopicArrary.addAll(topics.result);
                        mAdapter.notifyDataSetChanged();
                        AppSetting.setInitServiceListTopic(s);
                    }
                }
            }

            @Override
            public void onLoadingTotal(int count, int total) {
            }

            @Override
            public void onError(String error) {
                errorLodingLayout();
                pullList.onRefreshComplete();
                Utility.showToast(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, sApi, mApiParams);
    }

    @Override
    public void onResume() {
        // Playback resumes only when this fragment sits in MainActivity on pager page 0, or in any
        // other host activity.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity.getCurrentViewPager() == 0) {
                resumePlay();
            }
        } else
            resumePlay();
        super.onResume();
    }

    /**
     * Refreshes the rows, then asks the calculator which item is active.
     */
    public void resumePlay() {
        mAdapter.notifyDataSetChanged();
        if (!mTopicArrary.isEmpty()) {
            // The 1000 ms delay lets the list lay out rows after notifyDataSetChanged, so the
            // first and last visible positions read are the new ones.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoVisibilityCalculator.onScrollStateIdle(ServiceTopicBrowerFragment.this, mListView.getFirstVisiblePosition(),
                            mListView.getLastVisiblePosition());
                }
            }, 1000);

        }
    }

    /**
     * The three methods below drive the empty-view panel: spinner visible with start text, or
     * spinner hidden with empty or error text.
     */
    void finishLodingLayout() {
        LodingCurrent = LODING_FINISH;
        ProLoder.setVisibility(View.GONE);
        txtLoding.setText("");
    }

    void startLodingLayout() {
        LodingCurrent = LODING_START;
        ProLoder.setVisibility(View.VISIBLE);
        txtLoding.setText(getString(R.string.loding_start));
    }

    void errorLodingLayout() {
        LodingCurrent = LODING_ERROR;
        ProLoder.setVisibility(View.GONE);
        txtLoding.setText(getString(R.string.loding_error));
    }

    /**
     * Pages with the last loaded topic as cursor, so the list must be non-empty or get(size() - 1)
     * throws. For example, 20 topics whose last has Sort 5 and ServiceId 88 send sort=5, count=20
     * and startId=88.
     */
    public void moreData() {
        startLodingLayout();
        ApiParams mApiParams = new ApiParams();
        String sApi = "/api/payservice/get_payservice_list";
        if (TataApplication.getTicket() != null)
            mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("sort", "" + mTopicArrary.get(mTopicArrary.size() - 1).Sort);
        mApiParams.with("count", "" + mTopicArrary.size());
        mApiParams.with("startId", "" + mTopicArrary.get(mTopicArrary.size() - 1).ServiceId);

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pullList.onRefreshComplete();
                onScrollMoreListener.setLoadingMore(false);
                ResponseError error = ResponseError.parseJson(s);
                // An error body here only shows a toast, so rows already shown stay and the error
                // panel is not used.
                if (error != null) {
                    Utility.showToast(getActivity().getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    Topic.Topics topics = Topic.parseJsonArrary(s);
                    if (topics != null && topics.result != null) {
                        // New rows are appended after the existing ones, keeping the last item as
                        // the cursor for the next call.
                        mTopicArrary.addAll(topics.result);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int count, int total) {

            }

            @Override
            public void onError(String error) {
                pullList.onRefreshComplete();
                onScrollMoreListener.setLoadingMore(false);
                Utility.showToast(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, sApi, mApiParams);
    }

    /**
     * Unregisters from EventBus and cancels pending requests and the download queue, so no
     * callback reaches this fragment after destruction.
     */
    @Override
    public void onDestroy() {
        mView = null;
        EventBus.getDefault().unregister(this);
        if (httpTools != null) {
            httpTools.cancelAllRequest();
            httpTools.quitDownloadQueue();
        }
        super.onDestroy();
    }

    /**
     * Only the loading panel is handled; tapping it reloads the first page.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layloding)
            InitData();
    }

    @Override
    public void postTopicReset(Topic mTopic) {

    }

    @Override
    public void postHi(Topic mTopic, int Type, int postion) {

    }

    @Override
    public void manageTopic(Topic mTopic, int Type) {

    }

    /**
     * Needs a logged-in ticket, since UserId is read from it directly. The chat opens at once when
     * the topic has IsPayChat 1 or a stored dialogue has a non-zero QueryType, and a dialogue is
     * built from the topic when none is stored. The purchase request is posted in every case.
     */
    @Override
    public void postPayTime(final Topic mTopic) {
        MessageDialogue mMessageDialogue = TataApplication.getDbSevice().getMessageDialogue(TataApplication.getTicket().UserId, mTopic.UserId);
        if (mTopic.IsPayChat == 1 ||
                (mMessageDialogue != null && mMessageDialogue.QueryType != 0)) {
            if (mMessageDialogue == null) {
                mMessageDialogue = MessageDialogue.switchBaseUserToMessageDialogue(mTopic);
            }
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
            startActivity(intent);
        }
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("toUserId", "" + mTopic.UserId);
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("serviceId", "" + mTopic.ServiceId);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                if (error == null) {

                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // A ChatLog in the reply is stored first, then the dialogue is read back
                        // from the database, so the chat opens with the record that includes the
                        // new log.
                        if (!jsonObject.isNull("ChatLog")) {
                            ChatLog mChatLog = ChatLog.parseJson(jsonObject.getString("ChatLog"));
                            TataApplication.getDbSevice().insertLockChatLog(mChatLog);
                            MessageDialogue mMessageDialogue = TataApplication.getDbSevice().getMessageDialogue(TataApplication.getTicket().UserId, mTopic.UserId);
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utility.showToast(TataApplication.getContext(), error.Message, Toast.LENGTH_LONG);
                    // Code 600 adds a confirm dialog on top of the toast, and confirming opens the
                    // payment screen by class name.
                    if (error.Code == 600) {
                        Utility.showConfirmDialog(getActivity(), getString(R.string.txt_dialog_pay_no_money_hide),
                                getString(R.string.txt_dialog_pay_no_money_canfirm),
                                getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setClassName(getActivity(), "com.dalrotia.tata.main.ui.PayActivity");
                                        startActivity(intent);
                                    }
                                });
                    }
                }
            }

            @Override
            public void onLoadingTotal(int count, int total) {

            }

            @Override
            public void onError(String error) {
                Utility.showToast(TataApplication.getContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/payservice/buy_payservice", mApiParams);
    }

    /**
     * Called by onScrollMoreListener when the list nears its end; paging is delegated to moreData.
     */
    @Override
    public void onLoadMore(AbsListView view) {
        moreData();
    }

    /**
     * Runs 10 ms later on the main looper and plays only items whose IsplayType is 0. The list
     * position is mapped to a topic index as follows. Position 0 maps to index 0. A position below
     * getLastVisiblePosition() - 1 maps to the last topic; for example, position 3 with last
     * visible 6 gives index size - 1. Any other position maps to position - 1; for example,
     * position 3 with last visible 4 gives index 2.
     */
    @Override
    public void onActivateNewCurrentItem(final ListItem newListItem,
                                         final View currentView, final int position) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position != 0 && mListView.getLastVisiblePosition() - 1 > position) {
                    if (mTopicArrary.get(mTopicArrary.size() - 1).IsplayType == 0)
                        mAdapter.playItem(newListItem, currentView, mTopicArrary.size() - 1);
                } else if (position == 0) {
                    if (mTopicArrary.get(position).IsplayType == 0)
                        mAdapter.playItem(newListItem, currentView, position);
                } else {
                    if (mTopicArrary.get(position - 1).IsplayType == 0)
                        mAdapter.playItem(newListItem, currentView, position - 1);
                }

            }
        }, 10);

    }

    /**
     * Uses the same mapping to stop an item: position 0 stays 0 and any other position is reduced
     * by one.
     */
    @Override
    public void onDeactivateCurrentItem(ListItem listItemToDeactivate, View view, int position) {
        if (position == 0)
            mAdapter.stopItem(listItemToDeactivate, view, position);
        else
            mAdapter.stopItem(listItemToDeactivate, view, position - 1);
    }

    /**
     * Pauses video whenever the fragment leaves the foreground; mAdapter is checked because
     * onPause can run before onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null)
            mAdapter.onPuaseVideo();
    }


    @Override
    public View getChildAt(int position) {
        return mListView.getChildAt(position);
    }

    /**
     * Caps the child index at the topic count, so with 5 topics a child at index 7 reports 5; -1
     * for a view that is not a child passes through unchanged.
     */
    @Override
    public int indexOfChild(View view) {
        int postion = mListView.indexOfChild(view);
        if (postion >= mTopicArrary.size())
            postion = mTopicArrary.size();
        return postion;
    }

    @Override
    public int getChildCount() {
        return mListView.getChildCount();
    }

    @Override
    public int getLastVisiblePosition() {
        return mListView.getLastVisiblePosition();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mListView.getFirstVisiblePosition();
    }
}
