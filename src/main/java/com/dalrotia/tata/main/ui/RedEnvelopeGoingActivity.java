/*
 * Shows a paged, pull-to-refresh list of red envelopes from /api/redpackets/availables, lets the
 * user open unopened ones and, with a high enough role, hide or shield them. loadData posts a
 * request with a start id and page size. Its response handler either clears the shared
 * redEnvelopeList (start id Integer.MAX_VALUE) or appends to it. bindList then switches the
 * waiting, empty and list panels and creates or notifies the one RedEnvelopeAdapter that reads
 * that same list. onResume and pull-to-refresh reload from the top, while the scroll listener's
 * onLoadMore asks for the page after the last loaded id until a short page clears hasMore.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.dialog.ManagerTopicItemDialog;
import com.dalrotia.tata.libs.entity.RedEnvelope;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RedEnvelopeGoingActivity extends BaseAcitivity  implements View.OnClickListener {
	
	/**
	 * Rows requested per call; a reply with fewer rows than this sets hasMore to false, which
	 * stops load-more.
	 */
	private static final int PAGE_SIZE = 15;
	
	/**
	 * The adapter holds this same instance, so every clear or addAll must be followed by bindList
	 * to notify the ListView.
	 */
	private List<RedEnvelope> redEnvelopeList = new ArrayList<RedEnvelope>();
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	
	private ImageView btnBack;
	private ProgressBar progHeader;
	private Button btnHistory;
	
	private LinearLayout pnlWaiting;
	private LinearLayout pnlEmpty;

	/**
	 * Blocks onLoadMore only after a short page; loadData sets it back to true at the start of
	 * every request.
	 */
	private boolean hasMore = true;
	
	/**
	 * Created by bindList on the first non-empty result and reused after that; while it is still
	 * null onLoadMore does nothing.
	 */
	private RedEnvelopeAdapter adapter = null;

	private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(new OnScrollMoreListener.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore(AbsListView view) {
			if((adapter != null) && (adapter.getCount() > 0) && (hasMore)){
				int startId = Integer.MAX_VALUE;
				if(redEnvelopeList.size() > 0){
					// Example: if the last loaded row has RedEnvelopeId 120, the next request
					// sends startId=120 and its rows are appended instead of replacing the list.
					startId = redEnvelopeList.get(redEnvelopeList.size() - 1).RedEnvelopeId;
				}
				
				loadData(startId);
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.beginOpenMain();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redenvelope_going);
		
		intiView();
	}

	private void intiView() {
		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		progHeader = (ProgressBar)findViewById(R.id.progHeader);
		
		btnHistory = (Button)findViewById(R.id.btnHistory);
		btnHistory.setOnClickListener(this);
		
		pnlWaiting = (LinearLayout)findViewById(R.id.pnlWaiting);
		pnlEmpty = (LinearLayout)findViewById(R.id.pnlEmpty);
		
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.main_refresh_list);
		// Kept hidden until bindList finds at least one row or a request fails. pnlEmpty is shown instead when none
		// come back.
		pullToRefreshListView.setVisibility(View.GONE);
		// Pull-to-refresh always passes Integer.MAX_VALUE, so its response replaces the list
		// instead of appending.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	        @Override
	        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	        	loadData(Integer.MAX_VALUE);
	        }
	    });
		pullToRefreshListView.onRefreshComplete();
		
		listView = pullToRefreshListView.getRefreshableView();
		// Load-more is driven by scroll events; both response paths of loadData reset the
		// listener's loading flag.
		listView.setOnScrollListener(onScrollMoreListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// the pull-to-refresh header takes list position 0
				final RedEnvelope item = adapter.getItem(position - 1);
				Utility.println("onItemClick:" + item.RedEnvelopeId);
				
				// Only envelopes with Opened zero or below open the detail screen, with id,
				// message, sender nick and icon, and Type as extras; taps on opened rows do
				// nothing.
				if(item.Opened <= 0){
					Intent intent = new Intent(RedEnvelopeGoingActivity.this, RedEnvelopeOpenActivity.class);
					intent.putExtra("Id", item.RedEnvelopeId);
					intent.putExtra("Message", item.Message);
					intent.putExtra("UserNick", item.UserNick);
					intent.putExtra("UserIcon", item.UserIcon);
					intent.putExtra("Type", item.Type);
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Management needs a ticket with RoleLevel 20 or more; otherwise returning false
				// leaves the long press unconsumed.
				if(TataApplication.getTicket() != null && TataApplication.getTicket().RoleLevel >= 20){
					final RedEnvelope item = adapter.getItem(position - 1);
					Utility.println("OnItemLongClick:"  + item.RedEnvelopeId);
					
					ManagerTopicItemDialog dialog = new ManagerTopicItemDialog(
							RedEnvelopeGoingActivity.this,
							new ManagerTopicItemDialog.OnManagerTopicItemDialogListener() {

								@Override
								public void onItem(int which) {
									// Dialog choice 1 hides the envelope and 2 shields it; any
									// other value sends nothing.
									if(which == 1){
										manage(item.RedEnvelopeId, "hide");
									}
									else if(which == 2){
										manage(item.RedEnvelopeId, "shield");
									}
								}
					});
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
					// Sets the dialog width to the display width minus Utility.dip2px of 40, with
					// the height wrapping its content.
					dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(RedEnvelopeGoingActivity.this, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
        			
					return true;
				}
				
				return false;
			}
			
		});
	}
	
	/**
	 * Reports the hide or shield result only by toast and does not reload, so the row stays until
	 * the next loadData. The ticket is read without a null check; the only caller, the long-press
	 * path, has already required one.
	 */
	private void manage(Integer redEnvelopeId, final String action){
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId",  TataApplication.getTicket().UserId.toString());
		mApiParams.with("redEnvelopeId", redEnvelopeId.toString());
		mApiParams.with("action", action);

		addRequest(new Response.Listener<String>() {
			@Override
			public void onLoadingTotal(int currentSize, int totalSize) {
			}

			@Override
			public void onError(String message) {
				Utility.showToast(getApplicationContext(), message, Toast.LENGTH_LONG);
			}

			@Override
			public void onResponse(String response) {
				// A parsed ResponseError means the server reported a failure; otherwise the
				// success text is chosen by the action string.
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(),error.Message, Toast.LENGTH_LONG);
				}
				else{
					Utility.showToast(getApplicationContext(), "hide".equals(action) ? "隐藏成功" : "屏蔽成功", Toast.LENGTH_LONG);
				}
			}
		}, "/api/redpackets/manage", mApiParams);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnBack){
			super.onBackPressed();
		}
		else if(v.getId() == R.id.btnHistory){
			Intent intent = new Intent(this, RedEnvelopeLogActivity.class);
			// LOG_GOT is 0, so the log opens on its first page.
			intent.putExtra("Type", RedEnvelopeLogActivity.LOG_GOT);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		// Every resume reloads the first page and replaces the list, so changes made on other
		// screens are fetched again.
		loadData(Integer.MAX_VALUE);
		
		super.onResume();
	}
	
	/**
	 * A startId of Integer.MAX_VALUE requests the first page. userId is sent only when a ticket
	 * exists, so the request is made either way.
	 */
	private void loadData(final int startId){
		hasMore = true;
		
		ApiParams apiParams = new ApiParams();
		if(TataApplication.getTicket() != null){
			apiParams.with("userId",  TataApplication.getTicket().UserId.toString());
		}
		apiParams.with("pageSize",  String.valueOf(PAGE_SIZE));
		apiParams.with("startId",  String.valueOf(startId));
		
		addRequest(new Response.Listener<String>(){

			@Override
			public void onLoadingTotal(int currentSize, int totalSize) {}

			@Override
			public void onError(String message) {
				// Clearing the loading flag and stopping the refresh spinner on both paths lets
				// another load start.
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				
				pullToRefreshListView.onRefreshComplete();
				// On failure the list is shown even if it is empty, whereas bindList would show
				// pnlEmpty instead.
				pullToRefreshListView.setVisibility(View.VISIBLE);
				
				Utility.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
			}

			@Override
			public void onResponse(String response) {
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
				}
				else{
					// A body that does not start with a JSON object brace is reported as a network
					// error and never parsed.
					if(!response.trim().startsWith("{")){
						Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					}
					else{
						RedEnvelope.RedEnvelopes result = RedEnvelope.parseJsonArrary(response);
						// A null parse result leaves the list and adapter as they were.
						if(result != null){
							// a start id of Integer.MAX_VALUE means a reload from the first page
							if(startId >= Integer.MAX_VALUE){
								redEnvelopeList.clear();
							}
							
							redEnvelopeList.addAll(result.result);
							bindList();
							
							// Example: a reply of 15 rows keeps hasMore true and the next scroll
							// asks again; a reply of 9 sets it false. A full last page therefore
							// costs one more request that returns fewer rows.
							if(result.result.size() < PAGE_SIZE){
								hasMore = false;
							}
						}
					}
				}
			}
			
		}, "/api/redpackets/availables", apiParams);
	}
	
	/**
	 * Attaches the adapter only once; later calls just notify it, since it reads redEnvelopeList
	 * directly.
	 */
	private void bindList(){
		if(redEnvelopeList != null){
			pnlWaiting.setVisibility(View.GONE);
			
			if(redEnvelopeList.size() > 0){
				pullToRefreshListView.setVisibility(View.VISIBLE);
				pnlEmpty.setVisibility(View.GONE);
				
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				else{
					adapter = new RedEnvelopeAdapter(redEnvelopeList);
					listView.setAdapter(adapter);
				}
			}
			else{
				// Hiding the list also removes the pull gesture, so only onResume reloads from
				// here.
				pullToRefreshListView.setVisibility(View.GONE);
				pnlEmpty.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Class getChildClass() {
		return this.getClass();
	}
	
	/**
	 * Renders each row through a ViewHolder kept in the row's tag, and also serves as the click
	 * listener for avatar taps.
	 */
	protected class RedEnvelopeAdapter extends BaseAdapter implements View.OnClickListener{

		private LayoutInflater inflater = getLayoutInflater();
		private List<RedEnvelope> list;
		
		public RedEnvelopeAdapter(List<RedEnvelope> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public RedEnvelope getItem(int position) {
			// Positions at or past the end return null instead of throwing.
			return position < list.size() ? list.get(position) : null;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			RedEnvelope item = list.get(position);

			// A new row is inflated only when no recycled view is given. A recycled view keeps its
			// holder, so every field below must be set on each call or it shows the previous row's
			// values.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_redenvelope_going, null);
				
				holder = new ViewHolder();
				
				holder.labNick = (TextView)convertView.findViewById(R.id.labNick);
				holder.labAge = (TextView)convertView.findViewById(R.id.labAge);
				holder.labTopic = (TextView)convertView.findViewById(R.id.labTopic);
				holder.labCity = (TextView)convertView.findViewById(R.id.labCity);
				
				holder.imgPhoto = (ImageView)convertView.findViewById(R.id.imgPhoto);
				
				holder.imgGender = (ImageView)convertView.findViewById(R.id.imgGender);
				holder.imgVip = (ImageView)convertView.findViewById(R.id.imgVip);
				holder.imgVerify = (ImageView)convertView.findViewById(R.id.imgVerify);
				
				holder.labMessage = (TextView)convertView.findViewById(R.id.labMessage);
				holder.labDate = (TextView)convertView.findViewById(R.id.labDate);
				
				holder.txtTag01 = (TextView)convertView.findViewById(R.id.txtTag01);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A null or empty UserIcon falls back to the default drawable; otherwise the shared
			// ImageLoader loads it with the app's icon options.
			if(item.UserIcon != null && item.UserIcon.length() > 0){
				ImageLoader.getInstance().displayImage(item.UserIcon, holder.imgPhoto,
						TataApplication.getAppSetting().userIconOptions,
						TataApplication.getAppSetting().imageLoadingListener);
			}
			else{
				holder.imgPhoto.setImageResource(R.drawable.icon_user_default);
			}
			holder.imgPhoto.setOnClickListener(this);
			// The row's UserId is stored in the avatar tag so onClick can read it without a
			// position.
			holder.imgPhoto.setTag(item.UserId);
			
			
			Utility.bindUserTitle(item, holder.labNick, holder.imgGender, holder.labAge, holder.imgVip, holder.imgVerify);
			
			// Nick color shows open state: the main text color while Opened is zero or below, dark
			// green once opened.
			if (Integer.valueOf(item.Opened) <= 0) {
				holder.labNick.setTextColor(getResources().getColor(R.color.txt_main_color));
			}
			else{
				holder.labNick.setTextColor(getResources().getColor(R.color.txt_dark_green));
			}
			
			// Types 0 and 1 share the first tag style and 2, 3 and 4 each have their own; any
			// other Type leaves the tag as the recycled view had it.
			if(item.Type == 1 || item.Type == 0){
				holder.txtTag01.setBackgroundResource(R.drawable.draw_circular_tag_1);
				holder.txtTag01.setTextColor(getResources().getColor(R.color.txt_tag_1));
				holder.txtTag01.setText(getResources().getString(R.string.redenvelope_txt_item_type_1));
			}
			else{
				if(item.Type == 2){
					holder.txtTag01.setBackgroundResource(R.drawable.draw_circular_tag_2);
					holder.txtTag01.setTextColor(getResources().getColor(R.color.txt_tag_2));
					holder.txtTag01.setText(getResources().getString(R.string.redenvelope_txt_item_type_2));
				}
				else if(item.Type == 3){
					holder.txtTag01.setBackgroundResource(R.drawable.draw_circular_tag_3);
					holder.txtTag01.setTextColor(getResources().getColor(R.color.txt_tag_3));
					holder.txtTag01.setText(getResources().getString(R.string.redenvelope_txt_item_type_3));
				}
				else if(item.Type == 4){
					holder.txtTag01.setBackgroundResource(R.drawable.draw_circular_tag_4);
					holder.txtTag01.setTextColor(getResources().getColor(R.color.txt_tag_4));
					holder.txtTag01.setText(getResources().getString(R.string.redenvelope_txt_item_type_4));
				}
			}
			
			// BeginTime goes through new Date(long), which reads it as epoch milliseconds, and is
			// then formatted with the MM-dd HH:mm pattern.
			String date = StringUtils.formatSmartDateTime(new Date(item.BeginTime), "MM-dd HH:mm");
			
			holder.labMessage.setText(item.Message);
			holder.labDate.setText(date);

			return convertView;
		}
		
		@Override
		public void onClick(View view) {
			
			if(view.getId() == R.id.imgPhoto){
				// Opens the user page through an implicit intent action with the UserId that
				// getView stored. CLEAR_TOP drops any activities above an existing instance of it.
				Intent intent = new Intent("com.dalrotia.tata.usershow");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("UserId", (Integer)view.getTag());				
				startActivity(intent);
			}
		}
		
		/**
		 * Views looked up once per inflated row and reused while the row is recycled.
		 */
		private class ViewHolder {
			public TextView labNick;
			public TextView labAge;
			public TextView labTopic;
			public TextView labCity;
			public ImageView imgPhoto;
			public ImageView imgGender;
			public ImageView imgVip;
			public ImageView imgVerify;
			
			public TextView labMessage;
			public TextView labDate;
			
			public TextView txtTag01;
		}
	}
}
