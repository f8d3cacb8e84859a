/*
 * Lists Photo entries as rows with a large image, a follow button and a location line, and reports
 * follow taps through the OnAttentionShowing callback given at construction. Listeners are
 * attached once, when a row is inflated. Each bind then rewrites the tags of the button and the
 * row group with the current position, which onClick reads to find the photo. The location line
 * shows the distance from the photo's coordinates to those of TataApplication.getTicket(), or only
 * the city when any coordinate is zero. Tapping the row group opens UserShowActivity for the
 * photo's owner.
 */
package com.dalrotia.tata.main.adapter;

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
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.utils.MapUtils;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.UserShowActivity;

import java.util.ArrayList;

public class PhotoShowingAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Shared image options: exact stretching, memory and disk cache, RGB_565 decoding and EXIF
     * orientation, with the default user icon shown while loading, on failure or for an empty URI.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .showImageForEmptyUri(R.drawable.icon_user_default).showImageOnFail(R.drawable.icon_user_default).showImageOnLoading(R.drawable.icon_user_default)
            .resetViewBeforeLoading(true).cacheOnDisc(true).build();
    private ArrayList<Photo> arrayList;
    /**
     * Receiver of follow requests; the adapter only reports the position and leaves the follow
     * action to this callback.
     */
    private OnAttentionShowing mOnAttentionShowing;


    public PhotoShowingAdapter(ArrayList<Photo> arrayList, OnAttentionShowing mOnAttentionShowing) {
        this.mOnAttentionShowing = mOnAttentionShowing;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {

        return arrayList != null ? arrayList.size() : 0;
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
    public View getView(int postion, View convertView, ViewGroup parent) {
        ViewHold mViewHold = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photo_showing, null, false);
            mViewHold = new ViewHold();
            mViewHold.btnAttention = (Button) convertView.findViewById(R.id.btnAttention);
            mViewHold.imgContent = (ImageView) convertView.findViewById(R.id.imgContent);
            mViewHold.txtLocation = (TextView) convertView.findViewById(R.id.txtLocation);
            mViewHold.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            mViewHold.layGroup = (LinearLayout) convertView.findViewById(R.id.layGroup);
            // Listeners are set only on inflation, so recycled rows stay correct only because
            // their tags are refreshed in every bind below.
            mViewHold.btnAttention.setOnClickListener(this);
            mViewHold.layGroup.setOnClickListener(this);
            convertView.setTag(mViewHold);
        } else {
            mViewHold = (ViewHold) convertView.getTag();
        }
        // Both tags must hold the current position; a stale tag on a recycled row would make
        // onClick act on another photo.
        mViewHold.layGroup.setTag(postion);
        mViewHold.btnAttention.setTag(postion);
        ImageLoader.getInstance().displayImage(arrayList.get(postion).HdImage, mViewHold.imgContent, options);
        // IsAttentioned equal to 1 paints the button red; any other value paints it grey.
        if (arrayList.get(postion).IsAttentioned == 1)
            mViewHold.btnAttention.setBackgroundResource(R.drawable.btn_attention_red);
        else
            mViewHold.btnAttention.setBackgroundResource(R.drawable.btn_attention_gary);
        mViewHold.txtLocation.setText(arrayList.get(postion).City);
        mViewHold.txtLocation.setVisibility(View.VISIBLE);

        // A zero in any of the four coordinates is treated as an unknown location, so only the
        // city is shown.
        if ((arrayList.get(postion).LatY == 0) || (arrayList.get(postion).LonX == 0)
                || TataApplication.getTicket().LonX == 0 || TataApplication.getTicket().LatY == 0) {
            mViewHold.txtLocation.setText(arrayList.get(postion).City);
        } else {
            double distance = MapUtils.getDistance(arrayList.get(postion).LonX, arrayList.get(postion).LatY, TataApplication.getTicket().LonX, TataApplication.getTicket().LatY);
            // Worked cases: 2500 becomes " 2km " plus the city, because the cast truncates; 350
            // becomes "350m" plus the city; any value up to 100, such as 40, shows "100m" plus the
            // city.
            if (distance >= 1000) {
                int dis = (int) (distance / 1000);
                mViewHold.txtLocation.setText(" " + dis + "km " + arrayList.get(postion).City);
            } else if (distance > 100) {
                mViewHold.txtLocation.setText(((int) distance) + "m" + arrayList.get(postion).City);
            } else {
                mViewHold.txtLocation.setText("100m" + arrayList.get(postion).City);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only photos whose IsAttentioned is not 1 reach the callback. The adapter never changes
        // IsAttentioned itself, so the button colour updates only once the caller changes the data
        // and refreshes the list.
        if (v.getId() == R.id.btnAttention) {
            int postion = (int) v.getTag();
            if (arrayList.get(postion).IsAttentioned != 1)
                mOnAttentionShowing.postAttentionPostion(postion);
        } else if (v.getId() == R.id.layGroup) {
            int Postion = (int) v.getTag();
            // The owner id comes from the list entry at the tagged position, not from the view.
            Intent it = new Intent(v.getContext(), UserShowActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("UserId", arrayList.get(Postion).UserId);
            v.getContext().startActivity(it);
        }
    }

    public class ViewHold {
        public Button btnAttention;
        public ImageView imgContent;
        public TextView txtLocation;
        public TextView txtTime;
        private LinearLayout layGroup;
    }

    /**
     * Implemented by whatever hosts the list; it receives the position of the photo whose follow
     * button was tapped.
     */
    public interface OnAttentionShowing {

        public void postAttentionPostion(int postion);

    }
}
