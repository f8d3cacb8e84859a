/*
 * Shows a paged list of the users who follow a given user, read from the "/api/user/get_fans"
 * endpoint, and lets the viewer follow or unfollow each of them. onCreate reads the target user
 * from the Intent and asks for the first page. Scrolling near the end asks for the next page,
 * using the last row's AttentionId as a cursor, and pull-to-refresh starts again from the top.
 * Each response goes into topicList, the same list object the adapter shows, and bindList then
 * switches between the waiting, empty and list panels. Follow and unfollow change the row in place
 * and redraw it without reloading the page.
 */
package com.dalrotia.tata.main.ui;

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
import com.dalrotia.tata.libs.LoginHelper;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.Fans;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;
import java.util.List;

public class FansListActivity extends BaseAcitivity implements View.OnClickListener {
	
	/**
	 * Sent to the server as the page size, and also used as the end marker: a response with fewer
	 * than 15 rows sets hasMore to false.
	 */
	private static final int PAGE_SIZE = 15;
	
	private ImageView btnBack;
	private ProgressBar progHeader;
	private LinearLayout pnlWaiting;
	private LinearLayout pnlEmpty;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	
	private String gender;
	private int userId;
	
	/**
	 * The adapter keeps a reference to this same list, so after loadData clears it or appends to
	 * it, notifyDataSetChanged is enough to update the screen.
	 */
	private List<Fans> topicList = new ArrayList<Fans>();
	/**
	 * Every loadData call sets this back to true, and only a short page sets it to false, so it
	 * stops further onLoadMore requests until the next refresh.
	 */
	private boolean hasMore = true;
	private FansAdapter adapter = null;
	
	private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(new OnScrollMoreListener.OnLoadMoreListener() {
		@Override
		public void onLoadMore(AbsListView view) {
			// Nothing is loaded while the first page has not been bound, when the list is empty,
			// or after a short page has been received.
			if (adapter == null || adapter.getCount() <= 0 || !hasMore)
				return;
			// The next page starts at the AttentionId of the last row shown; for example, if the
			// last row has id 873, the request sends startId=873. Integer.MAX_VALUE is kept only
			// as the start-from-top value.
			int lastId = Integer.MAX_VALUE;
			if (topicList.size() > 0){
				lastId = topicList.get(topicList.size() - 1).AttentionId;
			}
			loadData(lastId);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_list);
		
		// If the extra is missing, userId falls back to 0.
		userId = getIntent().getIntExtra("UserId", 0);
		gender = getIntent().getStringExtra("Gender");
		// A missing gender falls back to the male value, so the title uses the male pronoun.
		if (gender == null)
			gender = "男";
		
		initView();
		pnlWaiting.setVisibility(View.VISIBLE);
		// Integer.MAX_VALUE as the start id asks for the first page, and it also makes onResponse
		// clear topicList before adding rows.
		loadData(Integer.MAX_VALUE);
	}
	
	private void initView(){
		TextView labTitle = (TextView) findViewById(R.id.labTitle);
		String gen = "女".equals(gender)?"她":"他";
		// The title uses the first-person pronoun when the signed-in ticket's UserId equals
		// userId; otherwise it uses the pronoun that matches gender.
		labTitle.setText(getString(R.string.user_fans_title, TataApplication.getTicket()!=null&&TataApplication.getTicket().UserId.equals(userId)?"我":gen));
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		progHeader = (ProgressBar) findViewById(R.id.progHeader);
		pnlWaiting = (LinearLayout) findViewById(R.id.pnlWaiting);
		pnlEmpty = (LinearLayout) findViewById(R.id.pnlEmpty);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.main_refresh_list);
		// The list stays hidden until bindList finds rows or a request fails.
		pullToRefreshListView.setVisibility(View.GONE);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-to-refresh reloads from the top, so the rows already shown are replaced,
				// not added to.
				loadData(Integer.MAX_VALUE);
			}

		});
		pullToRefreshListView.onRefreshComplete();
		listView = pullToRefreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(true);
		listView.setOnScrollListener(onScrollMoreListener);	
	}
	
	/**
	 * This runs only after a page has parsed. It hides the waiting panel, then shows the list if
	 * topicList has rows and the empty panel if it has none.
	 */
	private void bindList() {
		if (topicList != null) {
			pnlWaiting.setVisibility(View.GONE);
			if (topicList.size() > 0) {
				pullToRefreshListView.setVisibility(View.VISIBLE);
				pnlEmpty.setVisibility(View.GONE);
				// The adapter is created only once, on the first non-empty result; later pages
				// just notify it of the change.
				if (adapter != null){
					adapter.notifyDataSetChanged(); 
				} else {
					adapter = new FansAdapter(topicList);
					listView.setAdapter(adapter);
				}
				
			} else {
				pullToRefreshListView.setVisibility(View.GONE);
				pnlEmpty.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnBack){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    private void loadData(int startId) {
    	// The flag is reset before each request, so a refresh re-enables paging even after an
    	// earlier short page.
    	this.hasMore = true;
		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", String.valueOf(userId));
		if (TataApplication.getTicket() != null) {
			// The operator parameter is sent only when a ticket exists, so signed-out viewers call
			// the endpoint without it.
			apiParams.with("operator", TataApplication.getTicket().UserId.toString());
		}
		apiParams.with("pageSize", String.valueOf(PAGE_SIZE));
		apiParams.with("startId", String.valueOf(startId));
		addRequest(new Response.Listener<String>() {
	
			@Override
			public void onError(String message) {
				// On failure the loading flag is cleared, the refresh animation stops and the list
				// is shown again with a toast; topicList itself is left unchanged.
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setVisibility(View.VISIBLE);
				Utility.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
			}
	
			@Override
			public void onLoadingTotal(int currentTotal, int total) {
			}
	
			@Override
			public void onResponse(String response) {
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				// A parsed ResponseError wins. A body that does not start with "{" is then
				// reported as a network error, and only otherwise is it parsed as a page of fans.
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
				} else if (!response.trim().startsWith("{")){
					Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				} else {
					Fans.Fanss fanss = Fans.parseJsonArrary(response);
					if (fanss != null) {
						// Only a start-from-top request clears the list, so pages after the first
						// are appended.
						if (startId >= Integer.MAX_VALUE)
							topicList.clear();
						topicList.addAll(fanss.result);
						bindList();
						// For example, 15 rows keep hasMore true, while 9 rows mark the end of the
						// list.
						if (fanss.result.size() < PAGE_SIZE)
							hasMore = false;
					}
				}
			}
	    }, "/api/user/get_fans", apiParams);
	}
    
	/**
	 * Draws each fan row. It is also the click listener for every row's photo and for its follow
	 * and unfollow buttons.
	 */
	protected class FansAdapter extends BaseAdapter implements View.OnClickListener {
		private List<Fans> list;
		private LayoutInflater inflater = getLayoutInflater();

		public FansAdapter(List<Fans> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Fans getItem(int position) {
			// A position past the end gives null instead of throwing.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Whole rows are not clickable; only the photo and the two buttons in each row react
			// to taps.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Fans item = list.get(position);
			ViewHolder holder;
			// New rows are inflated once and their child views are cached in a ViewHolder tag;
			// recycled rows reuse that holder, and the button listeners set here stay attached.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_fans, null);
				
				holder = new ViewHolder();
				holder.labNick = (TextView) convertView.findViewById(R.id.labNick);
				holder.labAge = (TextView) convertView.findViewById(R.id.labAge);
				holder.labTopic = (TextView) convertView.findViewById(R.id.labTopic);
				holder.labCity = (TextView) convertView.findViewById(R.id.labCity);
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
				holder.imgGender = (ImageView) convertView.findViewById(R.id.imgGender);
				holder.imgVip = (ImageView) convertView.findViewById(R.id.imgVip);
				holder.imgVerify = (ImageView) convertView.findViewById(R.id.imgVerify);
				
				holder.btnAttention = (Button) convertView.findViewById(R.id.btnAttention);
				holder.btnAttention.setOnClickListener(this);
				holder.btnCancel = (Button) convertView.findViewById(R.id.btnCancel);
				holder.btnCancel.setOnClickListener(this);
				convertView.setTag(holder);			
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// An empty or null icon URL shows the default drawable, so a recycled row does not
			// keep the previous user's image.
			if (item.UserIcon != null && item.UserIcon.length() > 0) {
				ImageLoader.getInstance().displayImage(item.UserIcon, holder.imgPhoto, TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
			} else {
				holder.imgPhoto.setImageResource(R.drawable.icon_user_default);
			}
			holder.imgPhoto.setOnClickListener(this);
			// The photo's tag holds the Integer UserId that onClick reads; the visible button's
			// tag holds the whole Fans item.
			holder.imgPhoto.setTag(item.UserId);
			
			Utility.bindUserTitle(item, holder.labNick, holder.imgGender, holder.labAge, holder.imgVip, holder.imgVerify);
			holder.labCity.setText(item.City);
			if (item.Topic != null && item.Topic.length() > 0){
				holder.labTopic.setText(item.Topic);
				holder.labTopic.setVisibility(View.VISIBLE);
			}else {
				holder.labTopic.setVisibility(View.GONE);
			}
			
			// Exactly one button is visible: unfollow when IsAttentioned is above 0, follow
			// otherwise.
			if (item.IsAttentioned > 0) {
				holder.btnCancel.setVisibility(View.VISIBLE);
				holder.btnCancel.setTag(item);
				holder.btnAttention.setVisibility(View.GONE);
			} else {
				holder.btnAttention.setVisibility(View.VISIBLE);
				holder.btnAttention.setTag(item);
				holder.btnCancel.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			// Clicks are told apart by view id, and each handler reads the tag that getView set on
			// that view.
			switch(v.getId()){
				case R.id.imgPhoto:
					Intent intent = new Intent("com.dalrotia.tata.usershow");
					// The profile screen is opened through an implicit action, and
					// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing profile
					// instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UserId", (Integer) v.getTag());
					startActivity(intent);
					break;
				case R.id.btnCancel:
					// A signed-out user is sent to the login flow and no request is made.
					if(LoginHelper.isLogin()){
						requestCancelAttention((Fans) v.getTag());
					}else {
						new LoginHelper(FansListActivity.this).readyLogin();
						return;
					}
					break;
				case R.id.btnAttention:
					if(LoginHelper.isLogin()){
						requestAttention((Fans) v.getTag());
					}else {
						new LoginHelper(FansListActivity.this).readyLogin();
						return;
					}
					break;
			}
		}
		
		/**
		 * 取消关注
		 * @param option
		 */
		private void requestCancelAttention(final Fans option) {
			// This is called only after LoginHelper.isLogin() passes, and it reads the signed-in
			// ticket's UserId as the acting user.
			progHeader.setVisibility(View.VISIBLE);
			ApiParams apiParams = new ApiParams();
			apiParams.with("userId", TataApplication.getTicket().UserId.toString());
			apiParams.with("targetId", option.UserId.toString());
			addRequest(new Response.Listener<String>() {

				@Override
				public void onError(String message) {
					progHeader.setVisibility(View.GONE);
					Utility.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
				}

				@Override
				public void onLoadingTotal(int currentTotal, int total) {
				}

				@Override
				public void onResponse(String response) {
					progHeader.setVisibility(View.GONE);
					ResponseError error = ResponseError.parseJson(response);
					if (error != null) {
						Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
					} else if (response.trim().length() > 50){
						Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					} else {
						// The item is changed in place and the adapter is redrawn, so the row
						// switches to the follow button without a reload.
						option.IsAttentioned = 0;
						notifyDataSetChanged();
					}
				}
		    }, "/api/user/unfollow", apiParams);
		}
		
		/**
		 * 关注
		 * @param user
		 */
		private void requestAttention(final Fans user){
			progHeader.setVisibility(View.VISIBLE);
			ApiParams apiParams = new ApiParams();
			apiParams.with("userId", TataApplication.getTicket().UserId.toString());
			apiParams.with("targetId", user.UserId.toString());
			addRequest(new Response.Listener<String>() {

				@Override
				public void onError(String message) {
					progHeader.setVisibility(View.GONE);
					Utility.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
				}

				@Override
				public void onLoadingTotal(int currentTotal, int total) {
				}

				@Override
				public void onResponse(String response) {
					progHeader.setVisibility(View.GONE);
					ResponseError error = ResponseError.parseJson(response);
					if (error != null) {
						// Error code 602 is handled the same as a success and marks the user as
						// followed; any other error code is shown as a toast.
						if (error.Code.equals(602)){
							user.IsAttentioned = 1;
							notifyDataSetChanged();
						}else {
							Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
						}
					} else if (response.trim().length() > 50){
						Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					} else {
						user.IsAttentioned = 1;
						notifyDataSetChanged();
					}
				}
		    }, "/api/user/follow", apiParams);
		}
		
		/**
		 * Holds the child views of one row, so that getView does not have to look them up again
		 * when a row is reused.
		 */
		private class ViewHolder {
			ImageView imgPhoto;
			TextView labNick;
			TextView labAge;
			TextView labCity;
			TextView labTopic;
			Button btnAttention;
			Button btnCancel;
			ImageView imgGender;
			ImageView imgVip;
			ImageView imgVerify;
		}
	}
}
