/*
 * Shows the chat requests the current user has sent, in a pull-to-refresh list backed by mData and
 * a SendRequseAdapter. initData fetches the first page of 20 from /api/chat/list_sent_chatrequest
 * and replaces mData with it. moreData is triggered by OnScrollMoreListener near the list end and
 * appends the next page, starting after the last loaded RequestId. The layloding panel is the
 * list's empty view and shows a spinner, error text or no-data text according to LodingCurrent.
 * Tapping that panel reloads only in the error or no-data state.
 */
package com.dalrotia.tata.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.chat.adapter.SendRequseAdapter;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ChatRequest;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;

import java.util.ArrayList;

public class SendRequseActivity extends BaseAcitivity implements View.OnClickListener, OnScrollMoreListener.OnLoadMoreListener {
	private ImageView imgBack;
	private PullToRefreshListView pullList;
	private SendRequseAdapter mAdapter;
	private LinearLayout layloding;
	//loding flipper
	private MaterialProgressWheel ProLoder;
	private TextView txtLoding;
	private ListView mListView;
	/**
	 * The adapter holds this same list, so it is changed in place with clear and addAll followed
	 * by notifyDataSetChanged, never reassigned.
	 */
	private ArrayList<ChatRequest> mData = new ArrayList<ChatRequest>();
	//loading State
	private int	 LODING_ERROR = 1;
	private int	 LODING_START = 2;
	private int	 LODING_FINISH = 3;
	private int	 LODING_NODATA = 4;
	private int	 LodingCurrent = LODING_START;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		beginOpenMain();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_send_requse_layout);
		initView();
		initData();
	}
	private void initView(){
		pullList = (PullToRefreshListView) findViewById(R.id.pullList);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		//loading flipper
		layloding = (LinearLayout) findViewById(R.id.layloding);
		ProLoder = (MaterialProgressWheel) findViewById(R.id.ProLoder);
		txtLoding = (TextView) findViewById(R.id.txtLoding);
		layloding.setOnClickListener(this);
		
		
		pullList.onRefreshComplete();
		mListView = pullList.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent("com.dalrotia.tata.usershow");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The pull-to-refresh list puts its own header row at position 0, so position-1
				// indexes mData. For example, the first data row arrives as position 1 and maps to
				// mData.get(0).
				if (mData.get(position-1).UserId>0) {
					intent.putExtra("UserId", mData.get(position-1).ToId);
					startActivity(intent);
				}
			}
		});
		// The list shows layloding only while the adapter has no rows, so the loading, error and
		// no-data states are visible only when mData is empty.
		mListView.setEmptyView(layloding);
		mListView.setOnScrollListener(onScrollMoreListener);
		imgBack.setOnClickListener(this);
		mAdapter = new SendRequseAdapter(this, mData);
		mListView.setAdapter(mAdapter);
	}
	void startLodingLayout(){
		LodingCurrent = LODING_START;
		ProLoder.setVisibility(View.VISIBLE);
		txtLoding.setText(getString(R.string.loding_start));
	}
	void finishLodingLayout(){
		LodingCurrent = LODING_FINISH;
		ProLoder.setVisibility(View.VISIBLE);
		txtLoding.setText(getString(R.string.loding_start));
	}
	void errorLodingLayout(){
		LodingCurrent = LODING_ERROR;
		ProLoder.setVisibility(View.GONE);
		txtLoding.setText(getString(R.string.loding_error));
	}
	void noLodingDataLayout(){
		LodingCurrent = LODING_NODATA;
		ProLoder.setVisibility(View.GONE);
		txtLoding.setText(getString(R.string.loding_no_data_send));
	}
	private void initData(){
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId+"");
		mApiParams.with("pageSize", "20");
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The refresh indicator is stopped before parsing so that it also ends when the
				// response is an error.
				pullList.onRefreshComplete();
				ResponseError mError = ResponseError.parseJson(response);
				if (mError != null) {
					errorLodingLayout();
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
				}else{
					ChatRequest.ChatRequests mChatRequests = ChatRequest.parseJsonArrary(response);
					// A null or empty page leaves mData untouched and only switches to the no-data
					// text. If a refresh returns nothing after rows were loaded, the old rows stay
					// visible because the empty view is hidden.
					if (mChatRequests != null && mChatRequests.result != null && mChatRequests.result.size() > 0) {
						finishLodingLayout();
						mData.clear();
						mData.addAll(mChatRequests.result);
						mAdapter.notifyDataSetChanged();
					}else{
						noLodingDataLayout();
					}
				}
			}
			@Override
			public void onLoadingTotal(int PregressCurrent, int PregressTotal) {
			}
			@Override
			public void onError(String error) {
				errorLodingLayout();
				pullList.onRefreshComplete();
			}
		}, "/api/chat/list_sent_chatrequest", mApiParams);
	}
	
	/**
	 * This is a field initializer, so it runs during construction, before onCreate calls initView
	 * and registers it as the scroll listener.
	 */
	OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(this);
	/** 加载更多数据 */
	private void moreData(){
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId+"");
		mApiParams.with("pageSize", "20");
		// The next page is requested after the RequestId of the last row. mData.get(size-1) needs
		// at least one row to be loaded already.
		mApiParams.with("startId", "" +mData.get(mData.size()-1).RequestId);
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The loading flag is cleared in both callbacks. While it stays set, the scroll
				// listener will not ask for another page.
				onScrollMoreListener.setLoadingMore(false);
				ResponseError mError = ResponseError.parseJson(response);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, Toast.LENGTH_LONG);
				}else{
					ChatRequest.ChatRequests mChatRequests = ChatRequest.parseJsonArrary(response);
					// Unlike initData, an empty page here adds nothing and changes no loading
					// state.
					if (mChatRequests!=null && mChatRequests.result!=null) {
						mData.addAll(mChatRequests.result);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onLoadingTotal(int PregressCurrent, int PregressTotal) {
			}
			@Override
			public void onError(String error) {
				onScrollMoreListener.setLoadingMore(false);
			}
		}, "/api/chat/list_sent_chatrequest", mApiParams);
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.imgBack) {
			finish();
		}else if (v.getId()==R.id.layloding) {
			// Retry is limited to the error and no-data states. startLodingLayout runs first so
			// the spinner and loading text show while initData is pending.
			if (LodingCurrent == LODING_ERROR || LodingCurrent ==LODING_NODATA) {
				startLodingLayout();
				initData();
			}
		}
	}
	@Override
	public void onLoadMore(AbsListView view) {
		moreData();
	}
	@Override
	public Class getChildClass() {
		return getClass();
	}
}
