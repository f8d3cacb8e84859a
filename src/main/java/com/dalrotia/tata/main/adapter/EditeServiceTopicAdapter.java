/*
 * Fills a list view with service topics, showing for each one its title, price per time text,
 * buyer count, image and review status. getView inflates the row layout once per new row and keeps
 * its views in a ViewHold stored as the row's tag. On every call it rebinds those views from
 * arrayList. The list is held by reference, so whoever changes it must call notifyDataSetChanged
 * for the rows to update. Images load through the ImageLoader singleton with optionsUser.
 */
package com.dalrotia.tata.main.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dalrotia.tata.libs.entity.ServiceTopic;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;

public class EditeServiceTopicAdapter extends BaseAdapter {

    public ArrayList<ServiceTopic> arrayList;

    public EditeServiceTopicAdapter(ArrayList<ServiceTopic> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {

        return arrayList.size();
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHold mViewHold;
        // Recycled rows skip inflation and findViewById; the holder stored in the tag is reused
        // instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_service_topic_user_infor_item, null, false);
            mViewHold = new ViewHold();
            mViewHold.btnaudit = (TextView) convertView.findViewById(R.id.btnaudit);
            mViewHold.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            mViewHold.txtMoney = (TextView) convertView.findViewById(R.id.txtMoney);
            mViewHold.txtBuyPerson = (TextView) convertView.findViewById(R.id.txtBuyPerson);
            mViewHold.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            convertView.setTag(mViewHold);
        } else {
            mViewHold = (ViewHold) convertView.getTag();
        }
        mViewHold.txtTitle.setText(arrayList.get(position).Title);
        // SuccessedCount fills the placeholder in the txt_topic_buy_person format string.
        mViewHold.txtBuyPerson.setText(parent.getResources().getString(R.string.txt_topic_buy_person,
                arrayList.get(position).SuccessedCount));
        // Money is divided by 100 and printed with two decimals, so 1250 becomes 12.50元/ followed
        // by TimeText.
        float money = arrayList.get(position).Money / 100f;
        mViewHold.txtMoney.setText("" + String.format("%.2f", money) + "元" + "/" +
                arrayList.get(position).TimeText);

        // Status 0 shows a red pending label, 1 and 2 a green approved label, and 3 a red rejected
        // label. Any other value leaves the text and color the recycled row last had.
        if (arrayList.get(position).Status == 0) {
            mViewHold.btnaudit.setText("待审");
            mViewHold.btnaudit.setTextColor(parent.getContext().getResources().getColor(R.color.red));
        } else if (arrayList.get(position).Status == 1) {
            mViewHold.btnaudit.setText("已通过");
            mViewHold.btnaudit.setTextColor(parent.getContext().getResources().getColor(R.color.green));
        } else if (arrayList.get(position).Status == 2) {
            mViewHold.btnaudit.setText("已通过");
            mViewHold.btnaudit.setTextColor(parent.getContext().getResources().getColor(R.color.green));
        } else if (arrayList.get(position).Status == 3) {
            mViewHold.btnaudit.setText("不通过");
            mViewHold.btnaudit.setTextColor(parent.getContext().getResources().getColor(R.color.red));
        }

        // resetViewBeforeLoading in optionsUser clears the recycled ImageView first, so a previous
        // row's picture is not shown while this one loads.
        ImageLoader.getInstance().displayImage(arrayList.get(position).ServiceImage, mViewHold.imgHead, optionsUser);
        return convertView;
    }

    public class ViewHold {
        public TextView txtTitle;
        public TextView txtMoney;
        public TextView txtBuyPerson;
        public ImageView imgHead;
        public TextView btnaudit;
    }

    public interface onServiceTopicLisener {
        public void postAdapterTopicBuyService(Topic mTopic);
    }

    /**
     * Shared by every row: scales to the view's exact size, caches in memory and on disk, decodes
     * as RGB_565 to halve memory per pixel against ARGB_8888, honors EXIF rotation and fades
     * images in over 300 ms.
     */
    private DisplayImageOptions optionsUser = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .build();
}
