/*
 * Shows a paged list of the users a given user follows, loaded from /api/user/get_attentions, and
 * lets the viewer follow or unfollow each one from its row. onCreate reads the target UserId and
 * Gender extras, builds the views, then requests the first page with startId Integer.MAX_VALUE.
 * Pull-to-refresh repeats that first-page request, and scrolling near the end asks for the page
 * after the last row's AttentionId. Each page lands in topicList, which FansAdapter holds by
 * reference, so bindList only attaches or notifies the adapter and switches between the waiting,
 * empty and list panels. Follow and unfollow requests change the row's Fans object in place and
 * redraw it.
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

public class AttentionListActivity extends BaseAcitivity implements View.OnClickListener {
	/**
	 * Rows asked for per request; a page shorter than this marks the end of the list.
	 */
	private static final int PAGE_SIZE = 15;

	private ImageView btnBack;
	private LinearLayout pnlWaiting;
	private LinearLayout pnlEmpty;

	private ProgressBar progHeader;

	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;

	/**
	 * Shared with FansAdapter by reference: clearing or appending here changes what the adapter
	 * shows once it is notified.
	 */
	private List<Fans> topicList = new ArrayList<Fans>();
	/**
	 * Set back to true at the start of every loadData and cleared only when a page returns fewer
	 * than PAGE_SIZE rows; onLoadMore checks it to stop paging.
	 */
	private boolean hasMore = true;
	private FansAdapter adapter = null;

	private int userId;
	private String gender;

	private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(new OnScrollMoreListener.OnLoadMoreListener() {
		@Override
		public void onLoadMore(AbsListView listView) {
			// No paging before the first page has been bound, while the list is empty, or after
			// the last short page.
			if (adapter == null || adapter.getCount() <= 0 || !hasMore) return;
			// Paging is keyed by the AttentionId of the last loaded row: if the rows end with
			// AttentionId 480, the next request sends startId 480. MAX_VALUE stays only as the
			// first-page marker.
			int startId = Integer.MAX_VALUE;
			if (topicList.size() > 0) {
				startId = topicList.get(topicList.size() - 1).AttentionId;
			}
			loadData(startId);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_list);

		// UserId 0 is used when the extra is missing; the title and the unfollow handling compare
		// this value with the logged-in ticket's UserId.
		userId = getIntent().getIntExtra("UserId", 0);
		gender = getIntent().getStringExtra("Gender");

		initView();

		this.pnlWaiting.setVisibility(View.VISIBLE);
		loadData(Integer.MAX_VALUE);
	}

	private void initView() {
		TextView labTitle = (TextView) findViewById(R.id.labTitle);
		// Picks the female pronoun when Gender is "女" and the male one otherwise, including when
		// the extra is null; on the logged-in user's own list, "我" replaces either.
		String who = "女".equals(gender) ? "她" : "他";
		labTitle.setText(getString(R.string.user_attention_title, TataApplication.getTicket() != null
				&& TataApplication.getTicket().UserId.equals(userId) ? "我" : who));

		this.btnBack = (ImageView) findViewById(R.id.btnBack);
		this.btnBack.setOnClickListener(this);

		this.progHeader = (ProgressBar) findViewById(R.id.progHeader);

		this.pnlWaiting = (LinearLayout) findViewById(R.id.pnlWaiting);
		this.pnlEmpty = (LinearLayout) findViewById(R.id.pnlEmpty);

		this.pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.main_refresh_list);
		// The list stays hidden until the first non-empty result or a failed request; pnlWaiting covers the first
		// load.
		this.pullToRefreshListView.setVisibility(View.GONE);
		this.pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(Integer.MAX_VALUE);
			}
		});
		this.pullToRefreshListView.onRefreshComplete();

		this.listView = this.pullToRefreshListView.getRefreshableView();
		this.listView.setFooterDividersEnabled(true);
		// Scrolling drives next-page loading through onScrollMoreListener, whose loading flag the
		// response callbacks reset.
		this.listView.setOnScrollListener(onScrollMoreListener);
	}

	/**
	 * Called after each successful page. With rows, it shows the list and creates the adapter only
	 * once; after that it only notifies, because the adapter already holds topicList. With no
	 * rows, it shows the empty panel instead.
	 */
	private void bindList() {
		if (topicList != null) {
			this.pnlWaiting.setVisibility(View.GONE);

			if (topicList.size() > 0) {
				this.pullToRefreshListView.setVisibility(View.VISIBLE);
				this.pnlEmpty.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new FansAdapter(topicList);
					this.listView.setAdapter(adapter);
				}
			} else {
				this.pullToRefreshListView.setVisibility(View.GONE);
				this.pnlEmpty.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == this.btnBack) {
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A startId of Integer.MAX_VALUE asks for the first page, and its response replaces topicList;
	 * any other value appends the next page. The operator parameter is sent only when a ticket
	 * exists.
	 */
	private void loadData(final int startId) {
		hasMore = true;
		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", String.valueOf(userId));
		if (TataApplication.getTicket() != null) apiParams.with("operator", TataApplication.getTicket().UserId.toString());
		apiParams.with("pageSize", String.valueOf(PAGE_SIZE));
		apiParams.with("startId", String.valueOf(startId));
		this.addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Every outcome clears the listener's loading flag and stops the refresh spinner,
				// so the next scroll or pull can start a new request.
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
					return;
				} else if (!response.trim().startsWith("{")) {
					Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					return;
				}

				Fans.Fanss fanss = Fans.parseJsonArrary(response);
				if (fanss != null) {
					// the first page replaces the current list
					if (startId >= Integer.MAX_VALUE) {
						topicList.clear();
					}
					topicList.addAll(fanss.result);
					bindList();
					// With PAGE_SIZE 15, a page of 15 rows keeps hasMore true so another scroll
					// loads more, while a page of 9 sets it false and paging stops.
					if (fanss.result.size() < PAGE_SIZE) {
						hasMore = false;
					}
				}
			}

			@Override
			public void onLoadingTotal(int total, int loaded) {
			}

			@Override
			public void onError(String error) {
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				// Shows the list even when nothing has loaded yet, so pull-to-refresh is reachable
				// for a retry.
				pullToRefreshListView.setVisibility(View.VISIBLE);
				Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
			}
		}, "/api/user/get_attentions", apiParams);
	}

	/**
	 * Draws one row per Fans with photo, title, city, an optional topic and either a follow or an
	 * unfollow button. It is also the single click listener for those views and tells them apart
	 * by view id. The clicked Fans object or user id travels in each view's tag.
	 */
	protected class FansAdapter extends BaseAdapter implements View.OnClickListener {

		private List<Fans> list;
		private LayoutInflater inflater = AttentionListActivity.this.getLayoutInflater();

		public FansAdapter(List<Fans> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Fans getItem(int position) {
			// Positions past the end return null instead of throwing.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Whole rows are not selectable; only the photo and the buttons inside a row react to
			// taps.
			return false;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled through the ViewHolder kept in the view's tag, so every text,
			// visibility and tag is set again on each call. Leaving one out would carry over state
			// from the row the view last showed.
			Fans item = list.get(position);

			ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.item_fans, null);

				viewHolder = new ViewHolder();
				viewHolder.labNick = (TextView) view.findViewById(R.id.labNick);
				viewHolder.labAge = (TextView) view.findViewById(R.id.labAge);
				viewHolder.labTopic = (TextView) view.findViewById(R.id.labTopic);
				viewHolder.labCity = (TextView) view.findViewById(R.id.labCity);
				viewHolder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
				viewHolder.imgGender = (ImageView) view.findViewById(R.id.imgGender);
				viewHolder.imgVip = (ImageView) view.findViewById(R.id.imgVip);
				viewHolder.imgVerify = (ImageView) view.findViewById(R.id.imgVerify);
				viewHolder.btnAttention = (Button) view.findViewById(R.id.btnAttention);
				viewHolder.btnCancel = (Button) view.findViewById(R.id.btnCancel);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			if (item.UserIcon != null && item.UserIcon.length() > 0) {
				ImageLoader.getInstance().displayImage(item.UserIcon, viewHolder.imgPhoto, TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
			} else {
				viewHolder.imgPhoto.setImageResource(R.drawable.icon_user_default);
			}
			// The photo's tag carries the Integer UserId that onClick puts into the user-show
			// intent.
			viewHolder.imgPhoto.setOnClickListener(this);
			viewHolder.imgPhoto.setTag(item.UserId);

			Utility.bindUserTitle(item, viewHolder.labNick, viewHolder.imgGender, viewHolder.labAge, viewHolder.imgVip, viewHolder.imgVerify);

			viewHolder.labCity.setText(item.City);
			if (item.Topic != null && item.Topic.length() > 0) {
				viewHolder.labTopic.setText(item.Topic);
				viewHolder.labTopic.setVisibility(View.VISIBLE);
			} else {
				viewHolder.labTopic.setVisibility(View.GONE);
			}
			// An IsAttentioned value of 1 or more means the user is already followed, so only the
			// unfollow button shows. The visible button carries the row's Fans, so the click
			// handler knows whom to act on.
			if (item.IsAttentioned >= 1) {
				viewHolder.btnCancel.setVisibility(View.VISIBLE);
				viewHolder.btnCancel.setTag(item);
				viewHolder.btnCancel.setOnClickListener(this);
				viewHolder.btnAttention.setVisibility(View.GONE);
			} else {
				viewHolder.btnAttention.setVisibility(View.VISIBLE);
				viewHolder.btnAttention.setTag(item);
				viewHolder.btnAttention.setOnClickListener(this);
				viewHolder.btnCancel.setVisibility(View.GONE);
			}

			return view;
		}

		@Override
		public void onClick(View v) {
			// Follow and unfollow send the ticket's UserId, so they run only when
			// LoginHelper.isLogin() is true; otherwise the login flow starts and no request is
			// sent.
			if (v.getId() == R.id.btnCancel) {
				if (LoginHelper.isLogin())
					requestCancelAttention((Fans) v.getTag());
				else
					new LoginHelper(AttentionListActivity.this).readyLogin();
			} else if (v.getId() == R.id.btnAttention) {
				if (LoginHelper.isLogin())
					requestAttention((Fans) v.getTag());
				else
					new LoginHelper(AttentionListActivity.this).readyLogin();
			} else if (v.getId() == R.id.imgPhoto) {
				Intent intent = new Intent("com.dalrotia.tata.usershow");
				// Opens the user-show screen through an implicit action with CLEAR_TOP and passes
				// the tapped row's UserId extra.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("UserId", (Integer) v.getTag());
				startActivity(intent);
			}
		}

		/**
		 * Sends an unfollow for the given row and, on success, marks it unfollowed. progHeader
		 * stays visible until the request answers or fails.
		 */
		private void requestCancelAttention(final Fans fans) {
			progHeader.setVisibility(View.VISIBLE);

			ApiParams apiParams = new ApiParams();
			apiParams.with("userId", TataApplication.getTicket().UserId.toString());
			apiParams.with("targetId", fans.UserId.toString());

			AttentionListActivity.this.addRequest(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					progHeader.setVisibility(View.GONE);
					ResponseError error = ResponseError.parseJson(response);
					if (error != null) {
						Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
					} else if (response.trim().length() > 50) {
						Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					} else {
						fans.IsAttentioned = 0;
						Utility.showToast(getApplicationContext(), getString(R.string.user_show_cancel_attention, fans.UserNick), Toast.LENGTH_SHORT);

						// on the own list the unfollowed user is removed
						if (TataApplication.getTicket().UserId.equals(userId)) {
							removeItem(fans.UserId);
						} else {
							notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onLoadingTotal(int total, int loaded) {
				}

				@Override
				public void onError(String error) {
					progHeader.setVisibility(View.GONE);
					Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
				}
			}, "/api/user/unfollow", apiParams);
		}

		private void requestAttention(final Fans fans) {
			progHeader.setVisibility(View.VISIBLE);

			ApiParams apiParams = new ApiParams();
			apiParams.with("userId", TataApplication.getTicket().UserId.toString());
			apiParams.with("targetId", fans.UserId.toString());

			AttentionListActivity.this.addRequest(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					progHeader.setVisibility(View.GONE);
					ResponseError error = ResponseError.parseJson(response);
					if (error != null) {
						// Error code 602 is handled like success: the row is marked followed and
						// redrawn instead of showing the error message.
						if (error.Code.equals(602)) {
							fans.IsAttentioned = 1;
							notifyDataSetChanged();
						} else {
							Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
						}
					} else if (response.trim().length() > 50) {
						Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					} else {
						fans.IsAttentioned = 1;
						notifyDataSetChanged();
					}
				}

				@Override
				public void onLoadingTotal(int total, int loaded) {
				}

				@Override
				public void onError(String error) {
					progHeader.setVisibility(View.GONE);
					Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
				}
			}, "/api/user/follow", apiParams);
		}

		/**
		 * Removes the first row whose UserId matches and redraws. The break right after remove is
		 * needed, because continuing the for-each over the modified ArrayList would throw
		 * ConcurrentModificationException.
		 */
		private void removeItem(int userId) {
			if (list != null) {
				for (Fans fans : list) {
					if (fans.UserId.equals(userId)) {
						list.remove(fans);
						notifyDataSetChanged();
						break;
					}
				}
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
			Button btnAttention;
			Button btnCancel;
		}

	}

}
