/*
 * Shows the recipients of a red envelope as rows with avatar, title line, money text, date and
 * photo thumbnail, and shapes each row by the log's Status and AcceptStatus. It is tied to
 * RedEnvelopeDetailActivity, which it uses to start screens, show dialogs and call postReceive
 * when a photo is accepted. Row views are recycled through a ViewHolder tag. The chat layout and
 * greet button carry the row position as their tag, so the single shared onClick can find the
 * RedEnvelopeLog. In rows with a nonzero Status, accepted entries open the full photo or a chat,
 * and pending entries ask for confirmation before receiving.
 */
package com.dalrotia.tata.main.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.RedEnvelopeLog;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.RedEnvelopeDetailActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RedEvenlopePhotoAdapter extends RedEvenLopeBaseAdpter implements View.OnClickListener {
    /**
     * Hosting screen, used as the Context for intents and the confirm dialog and as the target of
     * postReceive.
     */
    private RedEnvelopeDetailActivity mActivity;
    private List<RedEnvelopeLog> list;
    private LayoutInflater inflater;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .showImageForEmptyUri(R.drawable.icon_user_default).showImageOnFail(R.drawable.icon_user_default).showImageOnLoading(R.drawable.icon_user_default)
            .resetViewBeforeLoading(true).cacheOnDisc(true).build();
    /**
     * Same settings as options but with no placeholder images, so the photo area stays empty until
     * ThumbUrl loads, or if it fails.
     */
    private DisplayImageOptions optionsPhoto = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .resetViewBeforeLoading(true).cacheOnDisc(true).build();

    public RedEvenlopePhotoAdapter(List<RedEnvelopeLog> items, RedEnvelopeDetailActivity mActivity) {
        this.mActivity = mActivity;
        list = items;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        ViewHolder holder = null;
        RedEnvelopeLog item = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_redenvelope_user_photo, null);
            holder = new ViewHolder();
            holder.labNick = (TextView) convertView.findViewById(R.id.labNick);
            holder.labAge = (TextView) convertView.findViewById(R.id.labAge);
            holder.labTopic = (TextView) convertView.findViewById(R.id.labTopic);
            holder.labCity = (TextView) convertView.findViewById(R.id.labCity);
            holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
            holder.imgGender = (ImageView) convertView.findViewById(R.id.imgGender);
            holder.imgVip = (ImageView) convertView.findViewById(R.id.imgVip);
            holder.imgVerify = (ImageView) convertView.findViewById(R.id.imgVerify);
            holder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chatLayout);
            holder.labDate = (TextView) convertView.findViewById(R.id.labDate);
            holder.labMoney = (TextView) convertView.findViewById(R.id.labMoney);
            holder.imgContent = (ImageView) convertView.findViewById(R.id.imgContent);
            holder.imgMask = (ImageView) convertView.findViewById(R.id.imgMask);
            holder.ProLoder = (MaterialProgressWheel) convertView.findViewById(R.id.ProLoder);
            holder.btnReceive = (TextView) convertView.findViewById(R.id.btnReceive);
            holder.btnGreet = (TextView) convertView.findViewById(R.id.btnGreet);
            // Listeners are attached once per inflated row; which entry they act on comes only
            // from the position tags refreshed in each bind.
            holder.btnGreet.setOnClickListener(this);
            holder.chatLayout.setOnClickListener(this);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Each bind hides the greet button and progress wheel again and rewrites the position
        // tags, because a recycled row may still carry another entry's state.
        holder.btnGreet.setTag(position);
        holder.btnGreet.setVisibility(View.GONE);
        holder.chatLayout.setTag(position);
        holder.ProLoder.setVisibility(View.GONE);
        if (item.UserIcon != null && item.UserIcon.length() > 0) {
            ImageLoader.getInstance().displayImage(item.UserIcon, holder.imgPhoto, TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
        } else
            holder.imgPhoto.setImageResource(R.drawable.icon_user_default);
        holder.imgPhoto.setOnClickListener(this);
        holder.imgPhoto.setTag(item.UserId);
        Utility.bindUserTitle(item, holder.labNick, holder.imgGender, holder.labAge, holder.imgVip, holder.imgVerify);
        // Status 0 hides the chat layout and shows only a money line: the remaining-time text
        // while RemainTime is positive, otherwise the fixed text "已撤销".
        if (item.Status == 0) {
            holder.chatLayout.setVisibility(View.GONE);
            if (item.RemainTime > 0) {
                // With whole-number RemainTime, integer division makes (RemainTime - 1) / 60 + 1
                // round up to the next multiple of 60: 1 and 60 give 1, 61 and 120 give 2, 121
                // gives 3.
                holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_user_noreply, (item.RemainTime - 1) / 60 + 1));
            } else {
                holder.labMoney.setText("已撤销");
            }
        } else {
            holder.chatLayout.setVisibility(View.VISIBLE);
            // Default money text for any nonzero Status; the AcceptStatus 1 and 0 branches below
            // replace it, while AcceptStatus 2 keeps it.
            holder.labMoney.setText(Html.fromHtml(parent.getContext().getString(R.string.redenvelope_got_money01, item.Money)));
            // AcceptStatus 1 hides the mask and receive button, shows the greet button and builds
            // the text with a pronoun chosen by Gender.
            if (list.get(position).AcceptStatus == 1) {
                holder.imgMask.setVisibility(View.GONE);
                holder.btnGreet.setVisibility(View.VISIBLE);
                holder.btnReceive.setVisibility(View.GONE);
                // Gender exactly "女" picks "她"; every other value picks "他". The same choice is
                // made again in the AcceptStatus 0 branch.
                if (list.get(position).Gender.equals("女"))
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_photo1, "她", item.Money));
                else
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_photo1, "他", item.Money));
            } else if (list.get(position).AcceptStatus == 2) {
                // AcceptStatus 2 shows the mask and the receive button labelled "过期"; onClick has
                // no branch for this state, so tapping the chat layout then does nothing.
                holder.btnReceive.setText("过期");
                holder.imgMask.setVisibility(View.VISIBLE);
                holder.btnReceive.setVisibility(View.VISIBLE);
            } else if (list.get(position).AcceptStatus == 0) {
                if (list.get(position).Gender.equals("女"))
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_photo, "她", item.Money));
                else
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_photo, "他", item.Money));
                // AcceptStatus 0 labels the button "接收" and keeps the mask over the photo; a tap
                // on the chat layout then goes to the confirm dialog in onClick.
                holder.btnReceive.setText("接收");
                holder.imgMask.setVisibility(View.VISIBLE);
                holder.btnReceive.setVisibility(View.VISIBLE);
            }
        }
        // CreateTime is handed to the Date constructor, which reads it as epoch milliseconds.
        holder.labDate.setText(StringUtils.formatSmartDateTime(new Date(item.CreateTime), "MM-dd HH:mm"));
        // Clearing first stops the previous row's photo from showing while ThumbUrl loads, since
        // optionsPhoto defines no loading image.
        holder.imgContent.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(item.ThumbUrl, holder.imgContent, optionsPhoto);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chatLayout) {
            // Declared final so the dialog listener below can capture it.
            final int photoPostion = (int) v.getTag();
            if (list.get(photoPostion).AcceptStatus == 1) {
                // Wraps the full-size Url in a one-element Photo list, using it as the thumbnail
                // too, and opens the photo browser at index 0.
                ArrayList<Photo> mPhoto = new ArrayList<Photo>();
                Photo photo = new Photo();
                photo.Thumb = list.get(photoPostion).Url;
                photo.Url = list.get(photoPostion).Url;
                mPhoto.add(photo);
                Intent it = new Intent(mActivity, PhotoBrowerActivity.class);
                it.putExtra("postion", 0);
                it.putExtra("arrary_photo", mPhoto);
                mActivity.startActivity(it);
            } else if (list.get(photoPostion).AcceptStatus == 0) {
                // postReceive runs only when the user confirms, and the activity gets the row
                // position rather than the log itself.
                Utility.showConfirmDialog(mActivity, "接收后，直接大赏并开启会话", "接收", "我在想想", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.postReceive(photoPostion);
                    }
                });
            }
        } else if (v.getId() == R.id.btnGreet) {
            int Postion = (int) v.getTag();
            // Turns the log into a MessageDialogue and passes it to ChatActivity under the
            // "MESSAGE_DIALOGUE" extra.
            MessageDialogue mMessageDialogue = MessageDialogue.switchBaseUserToMessageDialogue(list.get(Postion));
            Intent it = new Intent(mActivity, ChatActivity.class);
            it.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
            mActivity.startActivity(it);
        }
    }


    /**
     * Holds the looked-up child views of one row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView imgPhoto, imgGender, imgVip, imgVerify, imgContent, imgMask;
        TextView labNick, labAge, labTopic, labCity, labMoney, labDate, btnReceive, btnGreet;
        RelativeLayout chatLayout;
        MaterialProgressWheel ProLoder;
    }
}
