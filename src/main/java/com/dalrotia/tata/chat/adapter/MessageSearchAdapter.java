/*
 * Fills the dialogue search screen from one list of mixed objects, choosing the row kind by each
 * item's class. Dialogues are drawn by MessageAdapter.getDialogueView. User rows and the bar row
 * are built here by calling findViewById on every bind, since no holder is cached for them. A tap
 * on the bar, which gets a listener only when it is last and not loading, calls the activity's
 * loadSearchData; the activity then changes the list.
 */
package com.dalrotia.tata.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.chat.ui.SearchDialogueActivity;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.List;

/**
 * Search results: the matching dialogues, one ItemBar, then the users found on the server. The bar
 * starts the user search while nothing follows it, shows the search running (Type 1), and heads
 * the user rows once they came.
 */
public class MessageSearchAdapter extends BaseAdapter implements View.OnClickListener {

	private static final int ROW_DIALOGUE = 0;
	private static final int ROW_BAR = 1;
	private static final int ROW_USER = 2;

	private SearchDialogueActivity mActivity;
	/**
	 * Holds the activity's list by reference; its item order decides the bar's state, since the
	 * bar offers the search only as the last item.
	 */
	private List<Object> mData;

	public MessageSearchAdapter(SearchDialogueActivity activity, List<Object> data) {
		mActivity = activity;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The count must cover the three values getItemViewType returns, 0 to 2; the list keeps
		// one pool of recycled views per type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = mData.get(position);
		// The checks run in order: a dialogue, then a bar, and anything else counts as a user row.
		return item instanceof MessageDialogue ? ROW_DIALOGUE : item instanceof SearchDialogueActivity.ItemBar ? ROW_BAR : ROW_USER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = mData.get(position);
		if (item instanceof MessageDialogue) {
			return MessageAdapter.getDialogueView((MessageDialogue) item, position, convertView, parent);
		}
		// Views are recycled only within one type, so a non-null convertView already has the
		// layout this item needs.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(item instanceof UserInfo ? R.layout.chat_row_search_user : R.layout.chat_row_search_bar, parent, false);
		}
		if (item instanceof UserInfo) {
			UserInfo user = (UserInfo) item;
			ImageView imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			if (user.UserIcon != null && user.UserIcon.length() > 0) {
				ImageLoader.getInstance().displayImage(user.UserIcon, imgHead, TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
			} else {
				imgHead.setImageResource(R.drawable.icon_user_default);
			}
			Utility.bindUserTitle(user, (TextView) convertView.findViewById(R.id.labNick), (ImageView) convertView.findViewById(R.id.imgGender),
					(TextView) convertView.findViewById(R.id.labAge), (ImageView) convertView.findViewById(R.id.imgVip), (ImageView) convertView.findViewById(R.id.imgVerify));
			((TextView) convertView.findViewById(R.id.labCity)).setText(user.City);
		} else {
			TextView txtSearch = (TextView) convertView.findViewById(R.id.txtSearch);
			boolean loading = ((SearchDialogueActivity.ItemBar) item).Type == 1;
			convertView.findViewById(R.id.progSearchBar).setVisibility(loading ? View.VISIBLE : View.GONE);
			// The listener is set or cleared on every bind because a recycled bar view still holds
			// the listener from its last use.
			if (loading) {
				txtSearch.setText(R.string.chat_msg_row_searching);
				convertView.setOnClickListener(null);
			} else if (position == mData.size() - 1) {
				txtSearch.setText(R.string.chat_msg_row_search_user);
				convertView.setOnClickListener(this);
			} else {
				txtSearch.setText(R.string.chat_msg_row_users);
				convertView.setOnClickListener(null);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The view is not checked: only the bar, when it offers the user search, gets this
		// listener.
		mActivity.loadSearchData();
	}
}
