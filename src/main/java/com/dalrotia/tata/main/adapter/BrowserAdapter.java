/*
 * Feeds Fans records to a RecyclerView in which each item is just the user's avatar.
 * onBindViewHolder loads the icon or falls back to a default image, then tags the avatar with the
 * UserId. The adapter is also the click listener, and it starts the "com.dalrotia.tata.usershow"
 * action with that id.
 */
package com.dalrotia.tata.main.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.Fans;
import com.dalrotia.tata.main.R;

import java.util.List;

public class BrowserAdapter extends RecyclerView.Adapter<BrowserAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Public, so callers can replace or edit the list; after doing so they must notify the adapter
     * for the view to update.
     */
    public List<Fans> datas = null;

    public BrowserAdapter(List<Fans> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false applies the layout params from the
        // item XML and leaves attaching the view to the RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_browser, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Fans fans = datas.get(i);
        // The default image in the else branch stops a rebound holder from showing the previous
        // user's avatar.
        if (fans.UserIcon != null && fans.UserIcon.length() > 0) {
            ImageLoader.getInstance().displayImage(fans.UserIcon, viewHolder.imgPhoto, TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
        } else
            viewHolder.imgPhoto.setImageResource(R.drawable.icon_user_default);
        viewHolder.imgPhoto.setOnClickListener(this);
        // The tag is how onClick learns which user was tapped, since one listener serves all
        // holders.
        viewHolder.imgPhoto.setTag(fans.UserId);
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgPhoto) {
            Intent it = new Intent("com.dalrotia.tata.usershow");
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Unboxes the UserId tag set in onBindViewHolder and passes it as the "UserId" extra.
            it.putExtra("UserId", (int) v.getTag());
            v.getContext().startActivity(it);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
        }
    }
}
