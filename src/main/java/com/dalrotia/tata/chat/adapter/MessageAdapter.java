/*
 * Builds the rows of the messages-tab dialogue list from a List of MessageDialogue held as given,
 * not copied, so changes to that list show on the next getView. getView only forwards to the
 * static getDialogueView, which MessageSearchAdapter also calls for its dialogue rows. That method
 * inflates chat_row_dialogue once per new view and caches its child views in a ViewHold kept as
 * the view's tag, then fills the row as a system row or a user row. A recycled row still carries
 * the previous dialogue's content, so the badge, time and pay-duration views are set or hidden on
 * every call.
 */
package com.dalrotia.tata.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.SmileData;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.Date;
import java.util.List;

/**
 * The dialogue list of the messages tab. A paid-chat row (QueryType 1) shows its remaining time in
 * a TextView tagged "payDuration" plus the row index, which MessageFragment's timer looks up to
 * count down.
 */
public class MessageAdapter extends BaseAdapter {

	private List<MessageDialogue> mData;

	public MessageAdapter(Context context, List<MessageDialogue> data) {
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
		// The position serves as the id, so an id names a place in the list, not a dialogue, and
		// changes meaning when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getDialogueView(mData.get(position), position, convertView, parent);
	}

	/**
	 * One dialogue row; also used by MessageSearchAdapter. Negative OppositeIds are the system
	 * rows: -1 the manager, -2 received requests, -3 sent requests, -4 red envelopes.
	 */
	static View getDialogueView(MessageDialogue item, int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_row_dialogue, parent, false);
			holder = new ViewHold();
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.labNick = (TextView) convertView.findViewById(R.id.labNick);
			holder.imgGender = (ImageView) convertView.findViewById(R.id.imgGender);
			holder.labAge = (TextView) convertView.findViewById(R.id.labAge);
			holder.imgVip = (ImageView) convertView.findViewById(R.id.imgVip);
			holder.imgVerify = (ImageView) convertView.findViewById(R.id.imgVerify);
			holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
			holder.txtPayDuration = (TextView) convertView.findViewById(R.id.txtPayDuration);
			convertView.setTag(holder);
		} else {
			// The cast holds because a non-null convertView was built by this method;
			// MessageSearchAdapter keeps dialogue rows in their own view type, so it never passes
			// in a user or bar view.
			holder = (ViewHold) convertView.getTag();
		}
		// System rows hide the profile badges, which bindUserTitle fills for real users.
		if (item.OppositeId < 0) {
			holder.imgGender.setVisibility(View.GONE);
			holder.labAge.setVisibility(View.GONE);
			holder.imgVip.setVisibility(View.GONE);
			holder.imgVerify.setVisibility(View.GONE);
			if (item.OppositeId == MessageDialogue.SYSTEM_USERID_RED_PACKET) {
				holder.imgHead.setImageResource(R.drawable.icon_notifi_red_paper);
				holder.labNick.setText(R.string.chat_msg_row_red_packet);
			} else {
				holder.imgHead.setImageResource(R.drawable.icon_mesage_manager);
				// Any negative id that is neither the manager nor received requests, including an
				// unknown one, gets the sent-requests label.
				holder.labNick.setText(item.OppositeId == MessageDialogue.SYSTEM_USERID_MANAGE ? R.string.txt_manager_name
						: item.OppositeId == MessageDialogue.SYSTEM_USERID_RECEIVE_REQUSE ? R.string.chat_msg_row_receive_requse : R.string.chat_msg_row_send_requse);
			}
		} else {
			if (item.OppositeIcon != null && item.OppositeIcon.length() > 0) {
				ImageLoader.getInstance().displayImage(item.OppositeIcon, holder.imgHead, TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
			} else {
				holder.imgHead.setImageResource(R.drawable.icon_user_default);
			}
			Utility.bindUserTitle(item, holder.labNick, holder.imgGender, holder.labAge, holder.imgVip, holder.imgVerify);
		}
		SmileData.textSmile(holder.txtContent, item.LastContent);
		// A LastTime of 0 or less clears the text, so a recycled row does not keep another
		// dialogue's time.
		if (item.LastTime > 0) {
			holder.txtTime.setText(StringUtils.formatSmartDateTimeChat(new Date(item.LastTime), "MM-dd HH:mm"));
		} else {
			holder.txtTime.setText("");
		}
		if (item.NotSeeCount > 0) {
			// For example, 7 shows "7" and 150 shows "99+"; a count of 0 or less hides the badge.
			holder.txtCount.setText(item.NotSeeCount > 99 ? "99+" : item.NotSeeCount + "");
			holder.txtCount.setVisibility(View.VISIBLE);
		} else {
			holder.txtCount.setVisibility(View.GONE);
		}
		// 2: bought time running, 1: being bought (shows the bought duration), as in ChatActivity.
		if (item.QueryType == 1) {
			holder.txtPayDuration.setTag("payDuration" + position);
			// With PayStatus 2 the remaining time is EndTime minus CurrentTime in milliseconds,
			// cut to whole seconds: a gap of 90500 gives 90. In any other status BuyDuration is
			// passed unchanged.
			holder.txtPayDuration.setText(Utility.getDurationString(item.PayStatus == 2 ? (int) ((item.EndTime - item.CurrentTime) / 1000) : item.BuyDuration));
			holder.txtPayDuration.setVisibility(View.VISIBLE);
		} else {
			// Clearing the tag keeps the timer's tag lookup from finding this view after it was
			// reused for a row without paid chat.
			holder.txtPayDuration.setTag(null);
			holder.txtPayDuration.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHold {
		ImageView imgHead;
		TextView labNick;
		ImageView imgGender;
		TextView labAge;
		ImageView imgVip;
		ImageView imgVerify;
		TextView txtContent;
		TextView txtTime;
		TextView txtCount;
		TextView txtPayDuration;
	}
}
