/*
 * Shows the current user's blocked users, loaded page by page from /api/chat/list_shield_users
 * into the shared userList. loadData treats startId Integer.MAX_VALUE as a fresh first page that
 * replaces userList; any other startId appends the page after that ShieldId. bindList switches
 * between the waiting panel, the empty panel and the list based on userList, creating the
 * ShieldUserAdapter once and only notifying it after that. The adapter's cancel button posts to
 * /api/chat/remove_shield and, on a successful reply, drops that user from userList and rebinds.
 * Tapping a photo opens the user-show screen.
 */
package com.dalrotia.tata.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.ShieldUser;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单列表
 *
 */
public class ShieldAcitvity extends BaseAcitivity implements View.OnClickListener{

    private ImageView btnBack;
    private ProgressBar progHeader;

    private LinearLayout pnlWaiting, pnlEmpty;
    private PullToRefreshListView pullToRefreshListView;

    private ListView mListView;
    //分页数量
    private static final  int PAGE_SIZE = 15;
    private List<ShieldUser> userList = new ArrayList<ShieldUser>();
    private ListView listView;
    /**
     * hasMore is reset to true at the start of every loadData and cleared when a page returns
     * fewer than PAGE_SIZE rows. onLoadMore asks for more only while it is true. For example, 15
     * rows keep it true, while 7 rows end paging.
     */
    private boolean hasMore = true;
    private ShieldUserAdapter adapter = null;
    private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(new OnScrollMoreListener.OnLoadMoreListener() {
        
        @Override
        public void onLoadMore(AbsListView view) { // 请求更多数据
              // Load-more is ignored until the adapter exists and has rows, so scrolling before
              // the first page arrives sends nothing.
              if (null != adapter && adapter.getCount() > 0) { // 确保滑动时已经加载出数据
                  if( hasMore) { //还有更多数据
                      // The adapter wraps userList itself, so a non-zero count means the list is
                      // non-empty and lastId is always replaced by the last ShieldId.
                      int lastId = Integer.MAX_VALUE;
                      if (userList.size()>0){ //获取最后一条用户数据ID
                          lastId = userList.get(userList.size() - 1).ShieldId;
                      }
                      //加载数据
                      loadData(lastId);
                  }
              }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_shield_layout);

        initView();

        loadData(Integer.MAX_VALUE);
    }
    private void initView(){
        btnBack =(ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        progHeader = (ProgressBar)findViewById(R.id.progHeader);

        //初始化进度显示控件
        pnlWaiting = (LinearLayout)findViewById(R.id.pnlWaiting);
        pnlEmpty = (LinearLayout)findViewById(R.id.pnlEmpty);
        //初始化用户列表
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.main_refresh_list);
        // Stays hidden until bindList finds at least one user or a request fails. pnlWaiting covers the screen
        // meanwhile.
        pullToRefreshListView.setVisibility(View.GONE);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(Integer.MAX_VALUE);
            }
        });
        pullToRefreshListView.onRefreshComplete();
        // Both fields refer to the same inner ListView of the pull-to-refresh widget.
        mListView = listView = pullToRefreshListView.getRefreshableView();
        mListView.setOnScrollListener(onScrollMoreListener);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack){
            super.onBackPressed();
        }
    }
    /**
     * 加载数据
     * @param startId
     */
    private void loadData(final int startId){
        hasMore = true;
        ApiParams apiParams = new ApiParams();
        if (TataApplication.getTicket() != null){
            // userId is added only when a ticket exists; otherwise the request goes out without
            // it.
            apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        }

        apiParams.with("pageSize", String.valueOf(PAGE_SIZE)); //每次读取数据个数
        // Integer.MAX_VALUE marks a first-page load, which onResponse uses to decide between
        // replacing and appending.
        apiParams.with("startId", String.valueOf(startId)); //读取用户开始ID，默认为最大整数

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // These resets run on every response, including errors, so the scroll listener,
                // waiting panel and refresh indicator never stay stuck.
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();

                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                } else if (!response.trim().startsWith("{")) {
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                }else {
                    ShieldUser.ShieldUsers result = ShieldUser.parseJsonArrary(response);
                    if (null != result){
                        // Only an initial load or a pull-to-refresh passes Integer.MAX_VALUE, so
                        // the list is cleared before adding; without this, a refresh would
                        // duplicate rows.
                        if (startId >= Integer.MAX_VALUE){
                            userList.clear();
                        }
                        userList.addAll(result.result);
                        bindList();
                        // A short page means the server has no more rows. For example, 15
                        // requested and 9 returned sets hasMore to false.
                        if (result.result.size() < PAGE_SIZE){
                            hasMore = false;
                        }
                    }
                }
            }

            @Override
            public void onLoadingTotal(int i, int i2) {

            }

            @Override
            public void onError(String error) {
                onScrollMoreListener.setLoadingMore(false);
                pnlWaiting.setVisibility(View.GONE);
                pullToRefreshListView.onRefreshComplete();
                // On failure the list is made visible, possibly empty, so the pull-to-refresh
                // gesture can still be used to reload.
                pullToRefreshListView.setVisibility(View.VISIBLE);
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/chat/list_shield_users", apiParams);
    }
    /**
     * 绑定数据到视图
     */
    private void bindList(){

        // When userList is empty, the list is hidden and pnlEmpty is shown. This also happens
        // after the last user is removed.
        if (null != userList){
            pnlWaiting.setVisibility(View.GONE);
            if (userList.size() > 0){

                pullToRefreshListView.setVisibility(View.VISIBLE);
                pnlEmpty.setVisibility(View.GONE);
                if (null != adapter){
                    adapter.notifyDataSetChanged();
                }else{
                    // The adapter keeps a reference to userList, so later additions and removals
                    // show up through notifyDataSetChanged alone.
                    adapter = new ShieldUserAdapter(userList);
                    mListView.setAdapter(adapter);
                }
            }else{
                pullToRefreshListView.setVisibility(View.GONE);
                pnlEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    protected class ShieldUserAdapter extends BaseAdapter implements View.OnClickListener{

        private List<ShieldUser> list;
        private LayoutInflater inflater = getLayoutInflater();

        public ShieldUserAdapter(List<ShieldUser> list){
            this.list = list;
        }

        public int getCount() {
            return list == null ? 0 : list.size();
        }

        public ShieldUser getItem(int position) {
            // Positions past the end return null instead of throwing.
            return position < list.size() ? list.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            ShieldUser item = list.get(position);
            if (view == null) {
                view = inflater.inflate(R.layout.chat_shield_adapter, null);
                holder = new ViewHolder();
                holder.labNick = (TextView)view.findViewById(R.id.labNick);
                holder.labAge = (TextView)view.findViewById(R.id.labAge);
                holder.labCity = (TextView)view.findViewById(R.id.labCity);
                holder.imgPhoto = (ImageView)view.findViewById(R.id.imgPhoto);
                holder.imgGender = (ImageView)view.findViewById(R.id.imgGender);
                holder.imgVip = (ImageView)view.findViewById(R.id.imgVip);
                holder.imgVerify = (ImageView)view.findViewById(R.id.imgVerify);

                holder.btnCancel = (Button)view.findViewById(R.id.btnCancel);
                // The adapter handles clicks for both the cancel button and the photo, and onClick
                // tells them apart by view id. Each listener is attached once per inflated row,
                // while the tags are refreshed on every bind.
                holder.btnCancel.setOnClickListener(this);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
            //显示用户头像
            if(null != item.UserIcon && item.UserIcon.length() > 0){
                ImageLoader.getInstance().displayImage(item.UserIcon, holder.imgPhoto, TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
            }else{
                holder.imgPhoto.setImageResource(R.drawable.icon_user_default);
            }
            holder.imgPhoto.setOnClickListener(this);
            // The tag is refreshed on each bind because rows are reused. onClick reads it back as
            // an Integer user id.
            holder.imgPhoto.setTag(item.UserId);
            //显示用户基础信息
            Utility.bindUserTitle(item, holder.labNick, holder.imgGender, holder.labAge, holder.imgVip, holder.imgVerify);
            holder.labCity.setText(item.City);
            //保存用户项 用于取消请求
            holder.btnCancel.setTag(item);
            return view;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnCancel){
                ShieldUser item = (ShieldUser)v.getTag();
                requestCancel(item.UserId);
            }else if (v.getId() == R.id.imgPhoto){
                Intent intent = new Intent("com.dalrotia.tata.usershow");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("UserId", (Integer)v.getTag());
                ShieldAcitvity.this.startActivity(intent);
            }
        }
        /**
         * 发出取消请求
         */
        private void requestCancel(final Integer userId){
            // progHeader shows while the removal request is pending and is hidden in both
            // callbacks.
            progHeader.setVisibility(View.VISIBLE);
            ApiParams params = new ApiParams();
            params.with("userId", TataApplication.getTicket().UserId.toString());
            params.with("targetId", userId.toString());
            addRequest(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					progHeader.setVisibility(View.GONE);
					ResponseError error = ResponseError.parseJson(response);
					if (error != null) {
						Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
					} else if(response.trim().length()>50){
						Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					}else {
						// The row is removed only after the server reply passes both checks above.
						removeItem(userId);
					}
				}
				@Override
				public void onLoadingTotal(int i, int i2) {
				}
				@Override
				public void onError(String error) {
					progHeader.setVisibility(View.GONE);
					Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
				}
            }, "/api/chat/remove_shield", params);
        }
        /**
         * 从列表中删除项
         * @param userId
         */
        private void removeItem(int userId){
            for (ShieldUser item : userList){
                // The int argument is autoboxed, so equals compares the Integer values.
                if (item.UserId.equals(userId)){
                    userList.remove(item);
                    bindList();
                    // Only the first match is removed. Stopping right after remove also prevents
                    // the for-each iterator from throwing ConcurrentModificationException on its
                    // next step.
                    break;
                }
            }
        }
        
        /**列表项的viewHolder，方便重用*/
        private class ViewHolder{

            /**
             * Holds the child views found once per inflated row, so a reused row skips the
             * findViewById lookups.
             */
            TextView labNick;
            TextView labAge;
            TextView labCity;

            ImageView imgPhoto;
            ImageView imgGender;
            ImageView imgVip;
            ImageView imgVerify;

            Button btnCancel;
        }
    }

}
