package com.dalrotia.tata.chat.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.chat.ui.ReceiveRequseActivity;
import com.dalrotia.tata.libs.entity.ChatRequestMerge;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.SmileData;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lists incoming chat requests. Each clickable view carries its row position as its tag, and
 * onClick reads that position back to find the row in mData.
 */
public class ReceiveRequseAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference, not copied. onClick writes Status into these entries, and whoever changes
	 * the list must call notifyDataSetChanged.
	 */
	private ArrayList<ChatRequestMerge> mData;
	/**
	 * Typed as ReceiveRequseActivity rather than Context because onClick calls postRefused on it.
	 */
	private ReceiveRequseActivity mContext;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ReceiveRequseAdapter(ReceiveRequseActivity context, ArrayList<ChatRequestMerge> data) {
		mContext = context;
		this.mData = data;
		// resetViewBeforeLoading stops a recycled avatar from briefly showing the previous user.
		// RGB_565 uses 2 bytes per pixel instead of 4, so a 100x100 avatar takes 20,000 bytes
		// instead of 40,000.
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.icon_user_default).showImageOnFail(R.drawable.icon_user_default).showImageOnLoading(R.drawable.icon_user_default).resetViewBeforeLoading(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold mViewHold;
		if (convertView == null) {
			mViewHold = new ViewHold();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_adapter_receive_requse, null, false);
			mViewHold.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			mViewHold.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
			mViewHold.imgGender = (ImageView) convertView.findViewById(R.id.imgGender);
			mViewHold.imgVip = (ImageView) convertView.findViewById(R.id.imgVip);
			mViewHold.imgVerify = (ImageView) convertView.findViewById(R.id.imgVerify);
			mViewHold.txtHi = (TextView) convertView.findViewById(R.id.txtHi);
			mViewHold.txtHug = (TextView) convertView.findViewById(R.id.txtHug);
			mViewHold.txtKiss = (TextView) convertView.findViewById(R.id.txtKiss);
			mViewHold.txtTopic = (TextView) convertView.findViewById(R.id.txtTopic);
			mViewHold.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			mViewHold.imgRety = (TextView) convertView.findViewById(R.id.imgRety);
			mViewHold.viewLine = convertView.findViewById(R.id.viewLine);
			mViewHold.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mViewHold.txtMoney = (TextView) convertView.findViewById(R.id.txtMoney);
			mViewHold.layoutOk = (LinearLayout) convertView.findViewById(R.id.layoutOk);
			mViewHold.btnRefused = (Button) convertView.findViewById(R.id.btnRefused);
			mViewHold.imgOk = (Button) convertView.findViewById(R.id.imgOk);
			mViewHold.txtRefused = (TextView) convertView.findViewById(R.id.txtRefused);
			mViewHold.imgRety.setOnClickListener(this);
			mViewHold.imgHead.setOnClickListener(this);
			mViewHold.btnRefused.setOnClickListener(this);
			mViewHold.imgOk.setOnClickListener(this);
			convertView.setTag(mViewHold);
		} else {
			mViewHold = (ViewHold) convertView.getTag();
		}
		// Tags are set again on every bind because rows are recycled. A tag left over from an
		// earlier row would make onClick act on the wrong entry.
		mViewHold.imgOk.setTag(position);
		mViewHold.btnRefused.setTag(position);
		imageLoader.displayImage(mData.get(position).UserIcon, mViewHold.imgHead, options);
		// Hide all three request lines first so a recycled row does not keep the visibility from
		// the row it showed before. The checks below then show only what applies.
		mViewHold.txtHi.setVisibility(View.GONE);
		mViewHold.txtHug.setVisibility(View.GONE);
		mViewHold.txtKiss.setVisibility(View.GONE);

		mViewHold.imgRety.setTag(position);
		mViewHold.imgHead.setTag(position);
		Utility.bindUserTitle(mData.get(position), mViewHold.txtName, mViewHold.imgGender, mViewHold.txtAge, mViewHold.imgVip, mViewHold.imgVerify);
		// UpdatedAt is taken as milliseconds for Date and displayed with the "MM-dd" pattern.
		mViewHold.txtTime.setText(StringUtils.formatSmartDateTimeChat(new Date(mData.get(position).UpdatedAt), "MM-dd"));
		if (mData.get(position).Type1 > 0) {
			mViewHold.txtHi.setVisibility(View.VISIBLE);
			mViewHold.txtHi.setText(String.format(mContext.getString(R.string.chat_receive_requse_hi)));
		}
		mViewHold.txtHi.setVisibility(View.VISIBLE);
		// A non-empty Message is rendered through SmileData.textSmile. Null or empty falls back to
		// the default greeting string.
		if (mData.get(position).Message != null && mData.get(position).Message.length() > 0) {
			SmileData.textSmile(mViewHold.txtHi, mData.get(position).Message);
		} else {
			mViewHold.txtHi.setText(mContext.getString(R.string.chat_receive_requse_hi));
		}
		if (mData.get(position).Type2 > 0) {
			mViewHold.txtHug.setVisibility(View.VISIBLE);
			mViewHold.txtHug.setText(String.format(mContext.getString(R.string.chat_receive_requse_hug), mData.get(position).Type2));
		}
		if (mData.get(position).Type3 > 0) {
			mViewHold.txtKiss.setVisibility(View.VISIBLE);
			mViewHold.txtKiss.setText(String.format(mContext.getString(R.string.chat_receive_requse_kiss), mData.get(position).Type3));
		}
		// This block must run before the Status block, because Status 1 and 2 hide txtMoney again
		// even when Money is positive.
		if (mData.get(position).Money > 0) {
			mViewHold.txtMoney.setVisibility(View.VISIBLE);
			mViewHold.txtMoney.setText(String.format(mContext.getResources().getString(R.string.chat_receive_money), mData.get(position).Money));
		} else {
			mViewHold.txtMoney.setVisibility(View.GONE);
		}
		// A null Topic is formatted with an empty string so the template text still shows.
		if (mData.get(position).Topic != null) {
			mViewHold.txtTopic.setText(String.format(mContext.getString(R.string.txt_topic), mData.get(position).Topic));
		} else {
			mViewHold.txtTopic.setText(String.format(mContext.getString(R.string.txt_topic), ""));
		}
		// Status 0 shows the accept/refuse controls, 1 shows the reply button, 2 hides every
		// control, and 3 shows the refused text. Any other value leaves these views as the
		// recycled row had them.
		if (mData.get(position).Status == 0) {
			mViewHold.layoutOk.setVisibility(View.VISIBLE);
			mViewHold.imgRety.setVisibility(View.GONE);
			mViewHold.txtRefused.setVisibility(View.GONE);
		} else if (mData.get(position).Status == 1) {
			mViewHold.imgRety.setVisibility(View.VISIBLE);
			mViewHold.layoutOk.setVisibility(View.GONE);
			mViewHold.txtMoney.setVisibility(View.GONE);
			mViewHold.txtRefused.setVisibility(View.GONE);
		} else if (mData.get(position).Status == 2) {
			mViewHold.txtMoney.setVisibility(View.GONE);
			mViewHold.imgRety.setVisibility(View.GONE);
			mViewHold.txtRefused.setVisibility(View.GONE);
			mViewHold.layoutOk.setVisibility(View.GONE);
		} else if (mData.get(position).Status == 3) {
			mViewHold.imgRety.setVisibility(View.GONE);
			mViewHold.layoutOk.setVisibility(View.GONE);
			mViewHold.txtRefused.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgRety) {
			int postion = (Integer) v.getTag();
			// Opens the chat only for Status 1, the only state in which this button is made
			// visible.
			if (mData.get(postion).Status == 1) {
				MessageDialogue mMessageDialogue = MessageDialogue.switchBaseUserToMessageDialogue(mData.get(postion));
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
				mContext.startActivity(intent);
			}
		} else if (v.getId() == R.id.imgHead) {
			int position = (Integer) v.getTag();
			Intent intent = new Intent("com.dalrotia.tata.usershow");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// A UserId of zero or below opens nothing.
			if (mData.get(position).UserId > 0) {
				intent.putExtra("UserId", mData.get(position).UserId);
				v.getContext().startActivity(intent);
			}
		} else if (v.getId() == R.id.imgOk) {
			int position = (Integer) v.getTag();
			MessageDialogue mMessageDialogue = MessageDialogue.switchBaseUserToMessageDialogue(mData.get(position));
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
			// A null or empty Topic is replaced by a fixed literal, so the chat screen always
			// receives a topic extra.
			if (mData.get(position).Topic != null && mData.get(position).Topic.length() > 0) {
				intent.putExtra("MESSAGE_DIALOGUE_TOPIC_CONTENT", mData.get(position).Topic);
			} else {
				intent.putExtra("MESSAGE_DIALOGUE_TOPIC_CONTENT", "你好");
			}
			mContext.startActivity(intent);
			// The Status change is only made to the local list. Redrawing moves this row to the
			// Status 1 layout, so the accept/refuse controls disappear and the reply button
			// appears.
			mData.get(position).Status = 1;
			notifyDataSetChanged();
		} else if (v.getId() == R.id.btnRefused) {
			int position = (Integer) v.getTag();
			// The adapter does not change Status on refusal. Updating the row is left to
			// postRefused.
			mContext.postRefused(position);
		}
	}

	public class ViewHold {
		public ImageView imgHead;
		public TextView txtAge;
		public ImageView imgGender;
		public ImageView imgVip;
		public ImageView imgVerify;
		public TextView txtHi;
		public TextView txtHug;
		public TextView txtKiss;
		public TextView txtTopic;
		public TextView txtTime;
		public TextView imgRety;
		public View viewLine;
		public TextView txtName;
		public TextView txtMoney;
		public LinearLayout layoutOk;
		public Button btnRefused;
		public Button imgOk;
		public TextView txtRefused;
	}
}
