/*
 * Shows a list of OPAcitvity entries, each row holding a thumbnail from Thumb, a title from Title
 * and body text from Content. Rows are recycled through a ViewHold kept in the view's tag. Every
 * bind reloads the thumbnail using one shared set of image options.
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
import com.dalrotia.tata.libs.entity.OPAcitvity;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;

public class DiscoverAdapter extends BaseAdapter {
    private ArrayList<OPAcitvity> arrayList;

    public DiscoverAdapter(ArrayList<OPAcitvity> arrayList) {
        this.arrayList = arrayList;
    }

    /**
     * Stretches images to the exact view size and caches them in memory and on disk. It decodes as
     * RGB_565, which uses half the memory per pixel of ARGB_8888, and honours EXIF orientation. It
     * shows the default user icon while loading, on failure and for an empty URI, and resetting
     * before load clears a recycled row's old image.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .showImageForEmptyUri(R.drawable.icon_user_default).showImageOnFail(R.drawable.icon_user_default).showImageOnLoading(R.drawable.icon_user_default)
            .resetViewBeforeLoading(true).cacheOnDisc(true).build();


    public int getCount() {
        return null != arrayList ? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // No item object is exposed here; getView reads straight from arrayList by position.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        ViewHold mViewHold = null;

        // A new row is inflated and its three views looked up only when nothing is offered for
        // recycling; otherwise the stored holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover, null, false);
            mViewHold = new ViewHold();
            mViewHold.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            mViewHold.labContent = (TextView) convertView.findViewById(R.id.labContent);
            mViewHold.labName = (TextView) convertView.findViewById(R.id.labName);
            convertView.setTag(mViewHold);
        } else {
            mViewHold = (ViewHold) convertView.getTag();
        }
        // Reloading on every bind is needed because a recycled row still shows the image of the
        // entry it was last bound to.
        ImageLoader.getInstance().displayImage(arrayList.get(postion).Thumb, mViewHold.imgIcon, options);
        mViewHold.labName.setText(arrayList.get(postion).Title);
        mViewHold.labContent.setText(arrayList.get(postion).Content);
        return convertView;
    }

    public class ViewHold {
        public ImageView imgIcon;
        public TextView labContent;
        public TextView labName;
    }

}
