/*
 * Binds a list of Fans records into ListView rows that show each visitor's avatar, visit time,
 * title line and city. getView recycles rows through a ViewHolder kept in the row's tag. It also
 * stamps each avatar with the visitor's UserId, so the single shared onClick can open that user's
 * profile through the "com.dalrotia.tata.usershow" action. Rows themselves are disabled, which
 * leaves the avatar as the only tap target.
 */
package com.dalrotia.tata.main.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.Fans;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.Date;
import java.util.List;

public class BrowerCountPersonAdpater extends BaseAdapter implements View.OnClickListener {
    /**
     * Backing list, held by reference rather than copied; a null list gives zero rows.
     */
    private List<Fans> list;
    private LayoutInflater inflater;

    public BrowerCountPersonAdpater(List<Fans> items) {
        list = items;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Fans getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position turns off row clicks and selection, so taps reach
        // only the avatar listener set in getView.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Fans fans = list.get(position);
        // A row is inflated only when no recycled view is offered; otherwise the holder saved in
        // its tag is reused, which skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_brower_person, null);
            holder = new ViewHolder();
            holder.labNick = (TextView) convertView.findViewById(R.id.labNick);
            holder.labAge = (TextView) convertView.findViewById(R.id.labAge);
            holder.labCity = (TextView) convertView.findViewById(R.id.labCity);
            holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
            holder.imgGender = (ImageView) convertView.findViewById(R.id.imgGender);
            holder.imgVip = (ImageView) convertView.findViewById(R.id.imgVip);
            holder.imgVerify = (ImageView) convertView.findViewById(R.id.imgVerify);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // The else branch matters for recycled rows: without the default icon, a row reused for a
        // user with no icon would keep showing the previous user's picture.
        if (fans.UserIcon != null && fans.UserIcon.length() > 0) {
            ImageLoader.getInstance().displayImage(fans.UserIcon, holder.imgPhoto, TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
        } else
            holder.imgPhoto.setImageResource(R.drawable.icon_user_default);
        holder.imgPhoto.setOnClickListener(this);
        // The tag carries the user id to onClick, because one listener instance serves every row.
        holder.imgPhoto.setTag(fans.UserId);
        // VisitTime goes to the Date constructor, which reads it as milliseconds since the epoch.
        holder.txtTime.setText(StringUtils.formatSmartDateTimeChat(new Date(fans.VisitTime), "MM-dd"));
        Utility.bindUserTitle(fans, holder.labNick, holder.imgGender, holder.labAge, holder.imgVip, holder.imgVerify);
        holder.labCity.setText(fans.City);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgPhoto) {
            Intent it = new Intent("com.dalrotia.tata.usershow");
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Reads back the UserId stored in the avatar's tag; CLEAR_TOP closes the screens above
            // an already running profile screen instead of stacking another one.
            it.putExtra("UserId", (int) v.getTag());
            v.getContext().startActivity(it);
        }
    }


    private class ViewHolder {
        ImageView imgPhoto, imgGender, imgVip, imgVerify;
        TextView labNick, labAge, labCity, labTopic, txtTime;
        Button btnAttention, btnCancel;
    }
}
