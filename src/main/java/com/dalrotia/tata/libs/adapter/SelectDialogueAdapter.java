/*
 * Shows dialogue avatars in a RecyclerView, and tapping an avatar removes that dialogue.
 * onBindViewHolder tags each avatar with its MessageDialogue and sends its clicks to the adapter
 * itself. onClick passes the tag to removeItem, which deletes the item from the shared datas list,
 * refreshes the view and reports the removal through OnDataSetChanged.
 */
package com.dalrotia.tata.libs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.MessageDialogue;

import java.util.List;

public class SelectDialogueAdapter extends RecyclerView.Adapter<SelectDialogueAdapter.ViewHolder>implements View.OnClickListener{
    /**
     * Held by reference, so removals change the caller's list too; null counts as zero items.
     */
    public List<MessageDialogue> datas=null;
    public OnDataSetChanged onDataSetChanged;
    public SelectDialogueAdapter(List<MessageDialogue> datas,OnDataSetChanged onDataSetChanged){
        this.datas=datas;
        this.onDataSetChanged=onDataSetChanged;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_select_dialogue, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        MessageDialogue item=datas.get(i);
        // The default drawable replaces any photo left on a recycled holder when there is no icon
        // URL.
        if (item.OppositeIcon!=null&&item.OppositeIcon.length()>0){
            ImageLoader.getInstance().displayImage(item.OppositeIcon, viewHolder.imgPhoto,TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
        }
        else {
            viewHolder.imgPhoto.setImageResource(R.drawable.icon_user_default);
        }
        viewHolder.imgPhoto.setOnClickListener(this);
        // The tag tells onClick which dialogue to remove.
        viewHolder.imgPhoto.setTag(item);
    }

    @Override
    public int getItemCount() {
        return datas!=null?datas.size():0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
         public ImageView imgPhoto;
         public ViewHolder(View view) {
             super(view);
             imgPhoto=(ImageView)view.findViewById(R.id.imgPhoto);
        }
    }

    /**
     * Does nothing, and sends no callback, when datas is null. The callback is optional and fires
     * after the view has been told to refresh.
     */
    protected void removeItem(MessageDialogue user){
        if(datas!=null) {
            datas.remove(user);
            notifyDataSetChanged();
            if (onDataSetChanged != null) {
                onDataSetChanged.onRemove(user);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.imgPhoto){
            removeItem((MessageDialogue) v.getTag());
        }
    }

    /**
     * Lets the owner react to a dialogue being removed from the list.
     */
    public interface OnDataSetChanged{
        public void onRemove(MessageDialogue messageDialogue);
    }
}
