package com.dalrotia.tata.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.ChatRequest;
import com.dalrotia.tata.libs.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lists chat requests the user has sent. Only the avatar is clickable, and its tag holds the row
 * position.
 */
public class SendRequseAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private ArrayList<ChatRequest> mData;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public SendRequseAdapter(Context context, ArrayList<ChatRequest> data) {
		mContext = context;
		mData = data;
		// resetViewBeforeLoading keeps a recycled avatar from showing the previous user while the
		// new image loads.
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_adapter_send_requse, null, false);
			mViewHold.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			mViewHold.txtHi = (TextView) convertView.findViewById(R.id.txtHi);
			mViewHold.txtHug = (TextView) convertView.findViewById(R.id.txtHug);
			mViewHold.txtKiss = (TextView) convertView.findViewById(R.id.txtKiss);
			mViewHold.txtTopic = (TextView) convertView.findViewById(R.id.txtTopic);
			mViewHold.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			mViewHold.imgKiss = (ImageView) convertView.findViewById(R.id.imgKiss);
			mViewHold.imgHug = (ImageView) convertView.findViewById(R.id.imgHug);
			mViewHold.imgHi = (ImageView) convertView.findViewById(R.id.imgHi);
			mViewHold.viewLine = convertView.findViewById(R.id.viewLine);
			mViewHold.txtRety = (TextView) convertView.findViewById(R.id.txtRety);
			mViewHold.imgHead.setOnClickListener(this);
			convertView.setTag(mViewHold);
		} else {
			mViewHold = (ViewHold) convertView.getTag();
		}

		imageLoader.displayImage(mData.get(position).UserIcon, mViewHold.imgHead, options);
		// Reset on every bind because onClick reads the position from this tag.
		mViewHold.imgHead.setTag(position);
		// Hide all type icons first so a recycled row does not keep them. Each Type branch then
		// shows one text and its icon and hides the other two texts. A Type outside 1 to 3 leaves
		// the texts as the recycled row had them.
		mViewHold.imgHug.setVisibility(View.GONE);
		mViewHold.imgHi.setVisibility(View.GONE);
		mViewHold.imgKiss.setVisibility(View.GONE);
		if (mData.get(position).Type == 1) {
			// Html.fromHtml renders the markup in the string resource, with UserNick placed into
			// it by String.format.
			mViewHold.txtHi.setText(Html.fromHtml(String.format(mContext.getString(R.string.txt_send_requse_hi), mData.get(position).UserNick)));
			mViewHold.txtHi.setVisibility(View.VISIBLE);
			mViewHold.imgHi.setVisibility(View.VISIBLE);
			mViewHold.txtHug.setVisibility(View.GONE);
			mViewHold.txtKiss.setVisibility(View.GONE);
		} else if (mData.get(position).Type == 2) {
			// The template variant is chosen by comparing the ticket's Gender to a literal. This
			// needs getTicket() and its Gender to be non-null.
			if (TataApplication.getTicket().Gender.equals("女")) {
				mViewHold.txtHug.setText(Html.fromHtml(String.format(mContext.getString(R.string.txt_send_requse_hug_girl), mData.get(position).UserNick)));
			} else {
				mViewHold.txtHug.setText(Html.fromHtml(String.format(mContext.getString(R.string.txt_send_requse_hug_boy), mData.get(position).UserNick)));
			}
			mViewHold.txtHug.setVisibility(View.VISIBLE);
			mViewHold.imgHug.setVisibility(View.VISIBLE);
			mViewHold.txtKiss.setVisibility(View.GONE);
			mViewHold.txtHi.setVisibility(View.GONE);
		} else if (mData.get(position).Type == 3) {
			if (TataApplication.getTicket().Gender.equals("女")) {
				mViewHold.txtKiss.setText(Html.fromHtml(String.format(mContext.getString(R.string.txt_send_requse_kiss_girl), mData.get(position).UserNick)));
			} else {
				mViewHold.txtKiss.setText(Html.fromHtml(String.format(mContext.getString(R.string.txt_send_requse_kiss_boy), mData.get(position).UserNick)));
			}

			mViewHold.txtKiss.setVisibility(View.VISIBLE);
			mViewHold.imgKiss.setVisibility(View.VISIBLE);
			mViewHold.txtHug.setVisibility(View.GONE);
			mViewHold.txtHi.setVisibility(View.GONE);
		}
		// CreateTime is taken as milliseconds for Date and displayed with the "MM-dd" pattern.
		mViewHold.txtTime.setText(StringUtils.formatSmartDateTimeChat(new Date(mData.get(position).CreateTime), "MM-dd"));

		// Status 0, 1 and 2 each set a label literal and an opaque ARGB colour. Any other value
		// keeps the label and colour from the recycled row.
		if (mData.get(position).Status == 0) {
			mViewHold.txtRety.setText("待回复");
			mViewHold.txtRety.setTextColor(0xFFFCB800);
		} else if (mData.get(position).Status == 1) {
			mViewHold.txtRety.setText("已回复");
			mViewHold.txtRety.setTextColor(0xFF3FC477);
		} else if (mData.get(position).Status == 2) {
			mViewHold.txtRety.setText("已退回");
			mViewHold.txtRety.setTextColor(0xFF999999);
		}
		// A null Topic is formatted with an empty string so the template still renders.
		if (mData.get(position).Topic != null) {
			mViewHold.txtTopic.setText(String.format(mContext.getString(R.string.txt_topic), mData.get(position).Topic));
		} else {
			mViewHold.txtTopic.setText(String.format(mContext.getString(R.string.txt_topic), ""));
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgHead) {
			int position = (Integer) v.getTag();
			Intent intent = new Intent("com.dalrotia.tata.usershow");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Nothing opens when UserId is zero or below.
			if (mData.get(position).UserId > 0) {
				intent.putExtra("UserId", mData.get(position).ToId);
				v.getContext().startActivity(intent);
			}
		}
	}

	public class ViewHold {
		public ImageView imgHead;
		public TextView txtHi;
		public TextView txtHug;
		public TextView txtKiss;
		public TextView txtTopic;
		public TextView txtTime;
		public ImageView imgKiss;
		public ImageView imgHug;
		public ImageView imgHi;
		public View viewLine;
		public TextView txtRety;
	}
}
