/*
 * Shows one user's topics as a paged pull-to-refresh list and lets the signed-in owner delete
 * them. onCreate reads the user id, builds the views and asks for the newest page. Pull-to-refresh
 * repeats that request, and scrolling near the end asks for the page after the last loaded topic
 * id. Each page arrives in loadData's callback, which fills topicList and calls bindList to switch
 * between the waiting, empty and list panels. TopicAdapter holds the same topicList object, so
 * additions, clears and deletions show once it is notified.
 */
package com.dalrotia.tata.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.fragment.MenuDialog;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserTopicListActivity extends BaseAcitivity implements View.OnClickListener {

	/**
	 * Number of topics asked for per request; a page shorter than this marks the end of the list.
	 */
	private static final int PAGE_SIZE = 15;
	private ImageView btnBack;
	private int userId;
	private LinearLayout pnlWaiting;
	private LinearLayout pnlEmpty;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	/**
	 * Shared with TopicAdapter by reference, so loadData and deleteTopic change it in place rather
	 * than replacing it.
	 */
	private List<Topic> topicList = new ArrayList<>();
	private TopicAdapter adapter = null;
	/**
	 * Cleared when a page returns fewer than PAGE_SIZE topics, which stops onLoadMore from asking
	 * again; loadData sets it back to true before each request.
	 */
	private boolean hasMore = true;
	// 加载更多数据的Listener
	private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(
			new OnScrollMoreListener.OnLoadMoreListener() {
				@Override
				public void onLoadMore(AbsListView view) {
					// Nothing is requested while the list is empty or after a short page.
					// Otherwise the next page starts at the id of the last topic held, e.g. with
					// topics 90 down to 76 loaded, the request carries startId 76.
					if (adapter != null && adapter.getCount()>0 && hasMore) {
						int lastId = Integer.MAX_VALUE;
						if (topicList.size() > 0) {
							lastId =(int) topicList.get(topicList.size() - 1).TopicId;
						}
						loadData(lastId);
					}
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_topic_list);
		userId = getIntent().getIntExtra("UserId", 0);
		initView();
		pnlWaiting.setVisibility(View.VISIBLE);
		// Integer.MAX_VALUE asks for the newest page and tells the response handler to replace the
		// list rather than append to it.
		this.loadData(Integer.MAX_VALUE);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		TextView labTitle = (TextView) findViewById(R.id.labTitle);
		// The title reads 我 when the signed-in user owns the listed topics and TA otherwise; the
		// same test gates the delete menu.
		labTitle.setText(getString(R.string.user_show_topic_title,
				(TataApplication.getTicket()!=null && TataApplication.getTicket().UserId.equals(userId)) ? "我" : "TA"));

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		pnlWaiting = (LinearLayout) findViewById(R.id.pnlWaiting);
		pnlEmpty = (LinearLayout) findViewById(R.id.pnlEmpty);

		// 下拉刷新列表
		this.pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.main_refresh_list);
		// Kept hidden until bindList has at least one topic to show or a request fails.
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

		this.listView.setOnScrollListener(onScrollMoreListener);

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the owner gets the menu; taps by anyone else do nothing.
				if (TataApplication.getTicket()!=null && TataApplication.getTicket().UserId.equals(userId)) {
					// The list view's positions run one ahead of the adapter's, so one is
					// subtracted before the topic is read.
					final Topic topic = adapter.getItem(position - 1);
					MenuDialog dialog = new MenuDialog(UserTopicListActivity.this, "选择操作",
							new String[]{"删除话题"},
							new MenuDialog.OnItemClickListener() {
								@Override
								public void onItemClick(int position, String menu) {
									if (position == 0) {
										deleteTopic(topic.TopicId);
									}
								}
							});

					dialog.setCanceledOnTouchOutside(true);
					dialog.show();

					// Applied after show(), giving the dialog the screen width less 40dp and a
					// wrapped height.
					dialog.getWindow().setLayout(dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() -
							Utility.dip2px(UserTopicListActivity.this, 40), LinearLayout.LayoutParams.WRAP_CONTENT);
				}
			}
		});
	}

	/**
	 * 绑定话题列表
	 */
	private void bindList() {
		if (this.topicList != null) {
			this.pnlWaiting.setVisibility(View.GONE);
			// With no topics the empty panel replaces the list. Otherwise the list is shown, and
			// the adapter is created once and afterwards only notified, since it reads the same
			// topicList.
			if (this.topicList.size() > 0) {
				this.pullToRefreshListView.setVisibility(View.VISIBLE);
				this.pnlEmpty.setVisibility(View.GONE);
				if (this.adapter != null) {
					this.adapter.notifyDataSetChanged();
				} else {
					this.adapter = new TopicAdapter(this.topicList);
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
		if (v == btnBack) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载话题列表
	 */
	private void loadData(final int startId) {
		// Reset before each request, so a refresh turns paging back on after an earlier short
		// page.
		this.hasMore = true;
		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", String.valueOf(this.userId));
		apiParams.with("pageSize", String.valueOf(PAGE_SIZE));
		apiParams.with("startId", String.valueOf(startId));

		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonresult) {
				// Each outcome first clears the loading flag, hides the waiting panel and ends any
				// refresh animation, so a later scroll or pull can start a new request.
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();

				// A parsed error object takes precedence. After that, only a body starting with {
				// is read as a topic page, and anything else counts as a network error.
				ResponseError re = ResponseError.parseJson(jsonresult);
				if (re != null) {
					Utility.showToast(getApplicationContext(), re.Message, Toast.LENGTH_LONG);
				} else if (jsonresult.trim().startsWith("{")) {
					Topic.Topics topics = Topic.parseJsonArrary(jsonresult);
					if (topics != null) {
						// 加载最新，先删除列表
						if (startId >= Integer.MAX_VALUE) {
							topicList.clear();
						}
						topicList.addAll(topics.result);
						bindList();

						// E.g. a page of 9 topics is below PAGE_SIZE 15, so hasMore becomes false
						// and no further pages are requested.
						if (topics.result.size() < PAGE_SIZE) {
							hasMore = false;
						}
					}
				} else {
					Utility.showToast(getApplicationContext(),R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onLoadingTotal(int cur, int total) {

			}

			@Override
			public void onError(String ex) {
				onScrollMoreListener.setLoadingMore(false);
				pnlWaiting.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				pullToRefreshListView.setVisibility(View.VISIBLE);
				Utility.showToast(getApplicationContext(), ex, Toast.LENGTH_SHORT);
			}
		}, "/api/topic/list_by_user", apiParams);
	}

	private void deleteTopic(final Integer topicId) {
		ApiParams apiParams = new ApiParams();
		// Needs a signed-in ticket; the menu that calls this is only built when one exists.
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		apiParams.with("topicId", topicId.toString());

		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonresult) {

				ResponseError re = ResponseError.parseJson(jsonresult);
				if (re != null) {
					Utility.showToast(getApplicationContext(), re.Message, Toast.LENGTH_LONG);
				} else if (jsonresult.trim().length() <= 50) {
					for (Topic t : topicList) {
						if (t.TopicId.equals(topicId)) {
							// Removes only the first topic with this id and breaks at once, since
							// going on with the for-each after remove would disturb its iterator.
							topicList.remove(t);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} else {
					Utility.showToast(getApplicationContext(),R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onLoadingTotal(int cur, int total) {

			}

			@Override
			public void onError(String ex) {
				Utility.showToast(getApplicationContext(), ex, Toast.LENGTH_SHORT);
			}
		}, "/api/topic/delete", apiParams);
	}

	protected class TopicAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater inflater = getLayoutInflater();
		private List<Topic> list;

		public TopicAdapter(List<Topic> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Topic getItem(int position) {
			return (position < this.list.size()) ? this.list.get(position) : null;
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
			Topic item = this.list.get(position);
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as its tag, so the view lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lib_item_topic, null);
				viewHolder = new ViewHolder();
				viewHolder.labDate = (TextView) convertView.findViewById(R.id.labDate);
				viewHolder.labTitle = (TextView) convertView.findViewById(R.id.labTitle);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 绑定控件
			viewHolder.labTitle.setText(item.Title);
			// CreateTime is passed to new Date, so it is read as milliseconds since the epoch
			// before it is formatted.
			viewHolder.labDate.setText(StringUtils.formatSmartDateTime(new Date(item.CreateTime), "yyyy-MM-dd HH:mm:ss"));
			return convertView;
		}

		@Override
		public void onClick(View v) {
			v.getId();
		}

		private class ViewHolder {
			TextView labTitle;
			TextView labDate;
		}
	}
}
