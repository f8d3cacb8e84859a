/*
 * Binds a list of red-envelope log entries to rows that show the replier's profile, the entry's
 * state and a voice message, and plays or downloads that voice when its bubble is tapped. getView
 * reads three pieces of shared state: the entry currently selected for playback, the playback
 * progress and the running bubble animation. The play methods and the Recorder and download
 * callbacks update that state and then call notifyDataSetChanged to redraw. A tap on the bubble
 * either plays the voice or asks for confirmation and hands the position to the activity's
 * postReceive, and the greet button opens a chat. A missing sound file is downloaded first and
 * then played automatically if its entry is still the one chosen, and onFinish releases the
 * animation, the downloads and the recorder listener.
 */
package com.dalrotia.tata.main.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.tata.chat.ui.ChatActivity;
import com.dalrotia.tata.libs.Recorder;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.RedEnvelopeLog;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.RedEnvelopeDetailActivity;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * The adapter is itself the click listener for every row, so each clickable view carries a tag (a
 * position or a user id) that tells onClick which entry was hit.
 */
public class  RedEvenlopeVoiceAdapter extends RedEvenLopeBaseAdpter implements View.OnClickListener {
    private List<RedEnvelopeLog> list;
    private LayoutInflater inflater;
  private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .showImageForEmptyUri(R.drawable.icon_user_default)
            .showImageOnFail(R.drawable.icon_user_default)
            .showImageOnLoading(R.drawable.icon_user_default)
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .build();

    private DisplayImageOptions optionsPhoto = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .build();
    private AnimationDrawable animationDrawable;
    /**
     * Holds the entry whose voice is playing or being fetched for playback. It is compared by
     * reference (==) in getView and in the callbacks, so it only matches the very object held in
     * list.
     */
    private RedEnvelopeLog curentVoice = null;
    /**
     * Holds the latest progress value from the Recorder and is reset to 1 on each state change;
     * getView subtracts it from the entry's Duration to show the remaining count.
     */
    private int playDuration = 1;
    public RedEvenlopeVoiceAdapter(List<RedEnvelopeLog> list ,RedEnvelopeDetailActivity mActivity){
        this.mActivity=mActivity;
        this.list = list;
    }
    @Override
    public int getCount() {
        // A null list yields zero rows rather than failing.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        RedEnvelopeLog item = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_redenvelope_user_voice, null);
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
            holder.txtSoundTime = (TextView) convertView.findViewById(R.id.txtSoundTime);
            holder.labDate = (TextView) convertView.findViewById(R.id.labDate);
            holder.labMoney=(TextView)convertView.findViewById(R.id.labMoney);
            holder.imgVoiceDefault=(ImageView)convertView.findViewById(R.id.imgVoiceDefault);
            holder.ProLoder=(MaterialProgressWheel)convertView.findViewById(R.id.ProLoder);
            holder.btnGreet=(TextView)convertView.findViewById(R.id.btnGreet);
            // Listeners are attached only when a row is first inflated. Recycled rows keep them,
            // so the position tags set below on every bind are what route a click to the right
            // entry.
            holder.chatLayout.setOnClickListener(this);
            holder.btnGreet.setOnClickListener(RedEvenlopeVoiceAdapter.this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.btnGreet.setTag(position);
        holder.btnGreet.setVisibility(View.GONE);
        holder.chatLayout.setTag(position);
        holder.ProLoder.setVisibility(View.GONE);
        // A null or empty icon URL falls back to the default avatar directly instead of going
        // through the image loader.
        if (item.UserIcon != null && item.UserIcon.length() > 0) {
            ImageLoader.getInstance().displayImage(item.UserIcon, holder.imgPhoto, TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
        } else {
            holder.imgPhoto.setImageResource(R.drawable.icon_user_default);
        }
        holder.imgPhoto.setOnClickListener(this);
        holder.imgPhoto.setTag(item.UserId);
        Utility.bindUserTitle(item, holder.labNick, holder.imgGender, holder.labAge, holder.imgVip, holder.imgVerify);

        // Status 0 hides the voice bubble and shows only a waiting or withdrawn message in
        // labMoney.
        if(list.get(position).Status==0){
            holder.chatLayout.setVisibility(View.GONE);
            if(item.RemainTime>0){
                // (RemainTime - 1) / 60 + 1 is integer division rounding up to whole units of 60:
                // a RemainTime of 61 gives 2, 60 gives 1 and 1 gives 1. Zero or a negative value
                // uses the fixed withdrawn text instead.
                holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_user_noreply, (item.RemainTime - 1) / 60 + 1));
            }else{
                holder.labMoney.setText("已撤销");
            }
        }else{
            holder.chatLayout.setVisibility(View.VISIBLE);

            // SendStatus 2 is set by the download callback while the sound file is being fetched,
            // so the progress wheel shows then. A value of 1, set after a failed or cancelled
            // download, leaves the wheel hidden by the reset above.
            if(list.get(position).SendStatus==0){
                holder.ProLoder.setVisibility(View.GONE);
            }else if(list.get(position).SendStatus==1){

            }else if(list.get(position).SendStatus==2){
                holder.ProLoder.setVisibility(View.VISIBLE);
            }


            // AcceptStatus 1 (voice plays on tap) shows the greet button and one text, and 0 (tap
            // asks for confirmation first) shows another. Both pick the pronoun from Gender.
            if(list.get(position).AcceptStatus==1){
                holder.btnGreet.setVisibility(View.VISIBLE);
                holder.ProLoder.setVisibility(View.GONE);
                if(list.get(position).Gender.equals("女")){
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_voice1, "她", item.Money));
                }else{
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_voice1, "他", item.Money));
                }
            }else if(list.get(position).AcceptStatus==2){
            }else if(list.get(position).AcceptStatus==0){
                if(list.get(position).Gender.equals("女")){
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_voice, "她", item.Money));
                }else{
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_voice, "他", item.Money));
                }
            }

        }
        // The Date constructor reads CreateTime as epoch milliseconds.
        holder.labDate.setText(StringUtils.formatSmartDateTime(new Date(item.CreateTime), "MM-dd HH:mm"));

        // Only the entry selected for playback, and only when it is not downloading, gets the
        // countdown and the animated bubble. While its file downloads, SendStatus is 2, so the row
        // still shows the full duration.
        if(curentVoice!=null&&curentVoice==list.get(position)&&list.get(position).SendStatus==0){
            // The remaining count is Duration - playDuration + 1, floored at 1. With a Duration of
            // 5, progress 1 shows 5, progress 5 shows 1, and progress 6 would give 0 and is shown
            // as 1.
            int du=list.get(position).Duration-playDuration+1;
            if(du<1){
                du=1;
            }

           holder.txtSoundTime.setText(du+"\"");
            // Only one animation is tracked, so the previous one is stopped before the animated
            // background is assigned, and the new drawable is kept so later callbacks can stop it.
            if(animationDrawable!=null&&animationDrawable.isRunning()){
                animationDrawable.stop();
            }
            holder.imgVoiceDefault.setBackgroundResource(R.anim.anim_chat_adapter_voice_my);
          animationDrawable = (AnimationDrawable) holder.imgVoiceDefault.getBackground();
          animationDrawable.start();
        }else{
            // Every other row gets the static icon, which also replaces an animated background
            // left on a recycled view.
            holder.imgVoiceDefault.setBackgroundResource(R.drawable.icon_chat_apdater_voice_my_default);

            if(list.get(position).Duration!=null){
                holder.txtSoundTime.setText(list.get(position).Duration+"“");
            }
        }
        return convertView;
    }
    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        RelativeLayout chatLayout;
        TextView txtSoundTime;
        TextView labCity;
        TextView labAge;
        TextView labNick;
        TextView labTopic;
        ImageView imgVip;
        ImageView imgVerify;
        ImageView imgGender;
        ImageView imgPhoto;
        TextView labDate;
        TextView labMoney;
        ImageView imgVoiceDefault;
        MaterialProgressWheel ProLoder;
        TextView btnGreet;
    }
    private RedEnvelopeDetailActivity mActivity;
   @Override
   public void onClick(final View v) {
       if(v.getId()==R.id.chatLayout){
           // The tag is the position set in getView when the row was last bound.
           final int postion=(Integer) v.getTag();
           if(list.get(postion).AcceptStatus==1) {
               play(postion);
           }else if(list.get(postion).AcceptStatus==0){
               // The confirm button only passes the position to the activity, which performs the
               // receive; nothing in this adapter changes here.
               Utility.showConfirmDialog(mActivity,
                       "接收后，直接大赏并开启会话",
                       "接收",
                       "我在想想",
                       new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               mActivity.postReceive(postion);
                           }
                       });
           }
       }else if(v.getId()==R.id.btnGreet){
           final int Postion=(Integer) v.getTag();
           // Builds a dialogue from the entry and passes it to ChatActivity under the
           // MESSAGE_DIALOGUE key.
           final MessageDialogue mMessageDialogue1 = MessageDialogue.switchBaseUserToMessageDialogue(list.get(Postion));
           final Intent intent = new Intent(mActivity, ChatActivity.class);
           intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue1);
           mActivity.startActivity(intent);

       }
   }
    @Override
    public void play(int postion){
        Recorder recorder = Recorder.getInstance();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String sFile;
        if (list.get(postion).Url.contains("http://") || list.get(postion).Url.contains("https://")) {
            sFile = FileUtils.creatFileCacheSound(mActivity) + md5.generate(list.get(postion).Url);
        } else {
            sFile = list.get(postion).Url;
        }
        play(list.get(postion),sFile,recorder);

    }
    /**
     * Toggles playback for an entry. An existing file starts playing unless its entry is already
     * current, in which case the tap stops it; a missing file is downloaded first and then played
     * by a recursive call from the download callback.
     */
    public void play(final RedEnvelopeLog mRedEnvelopeLog, final String sFile, final Recorder recorder) {
        if (FileUtils.isFileExist(sFile)) {
            if (curentVoice == null || curentVoice != mRedEnvelopeLog) {
                recorder.clear();
                // The entry becomes current before the listener is set and playback starts, so
                // every callback can compare curentVoice with its own entry and ignore events once
                // another voice has been chosen.
                curentVoice = mRedEnvelopeLog;
                recorder.setOnStateChangedListener(new Recorder.OnStateChangedListener() {

                    @Override
                    public void onStateChanged(int state) {
                        // Every state change resets progress and redraws. For any state other than
                        // 2, the entry is released from curentVoice if it is still current, and
                        // the bubble animation is stopped.
                        playDuration = 1;
                        notifyDataSetChanged();
                        if (state != 2) {
                            if (curentVoice != null && curentVoice == mRedEnvelopeLog) {
                                curentVoice = null;
                            }
                            if(animationDrawable!=null&&animationDrawable.isRunning()){
                                animationDrawable.stop();
                            }
                        }
                    }

                    @Override
                    public void onProgress(int current) {
                        playDuration = current;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int error) {
                        if (curentVoice != null && curentVoice == mRedEnvelopeLog) {
                            curentVoice = null;

                            // 文件损坏时删除后重新下载播放
                            if (error == 1) {
                                try {
                                    // Once the file is deleted, the recursive play no longer finds
                                    // it and takes the download branch, which fetches a fresh copy
                                    // and marks the entry current again.
                                    File file = new File(sFile);
                                    file.delete();
                                    play(mRedEnvelopeLog, sFile, recorder);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if(animationDrawable!=null&&animationDrawable.isRunning()){
                            animationDrawable.stop();
                        }
                    }
                });
                recorder.startPlayback(sFile.replaceAll("file://", ""));
            } else {
                //点击当前正在播放的语音，则停止播放
                recorder.clear();
                recorder.stop();
            }
        } else {
            //文件不存在时先停止播放，下载完成后自动播放
            recorder.clear();
            recorder.stop();
            // Marks this entry as the one waiting for its download, so onFinish only plays it
            // automatically if no other voice was chosen in the meantime.
            curentVoice = mRedEnvelopeLog;
            // HttpTools is created on the first download and reused afterwards, so onFinish can
            // cancel every request through one instance.
            if (httpTools == null) {
                httpTools = new HttpTools(mActivity);
            }
            httpTools.download(mRedEnvelopeLog.Url, sFile, true, new HttpCallback() {
                @Override
                public void onStart() {
                    //设置为下载中
                    mRedEnvelopeLog.SendStatus=2;
                    notifyDataSetChanged();
                }

                @Override
                public void onResult(String string) {
                }

                @Override
                public void onFinish() {
                    //如果状态还是下载中则下载完成
                    if (mRedEnvelopeLog.SendStatus ==2) {
                        // The SendStatus check skips this block when onError or onCancelled has
                        // already reset the status to 1. Setting it to 0 lets getView show the
                        // countdown for the upcoming playback.
                        mRedEnvelopeLog.SendStatus = 0;
                        notifyDataSetChanged();
                        if (FileUtils.isFileExist(sFile)) {
                            final File file = new File(sFile);
                            // A zero-length file is treated as a failed download and is not
                            // played.
                            if (file.length() > 0) {
                                if (curentVoice != null && curentVoice == mRedEnvelopeLog) {
                                    // curentVoice is cleared before the recursive call; otherwise
                                    // play would see the entry as already current and treat the
                                    // call as a tap to stop.
                                    curentVoice = null;
                                    play(mRedEnvelopeLog, sFile, recorder);
                                }
                            } else {
                                //文件下载错误
                                if (FileUtils.isEnoughForDownload(100000)) {
                                    Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                                } else {
                                    Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }

                }

                @Override
                public void onError(VolleyError e) {
                    // The storage check only decides which message appears: enough space reports a
                    // download error, otherwise low storage. Setting SendStatus to 1 afterwards
                    // hides the wheel and makes any later onFinish skip the automatic playback.
                    if (FileUtils.isEnoughForDownload(100000)) {
                        Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                    } else {
                        Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                    }
                     mRedEnvelopeLog.SendStatus = 1;
                    notifyDataSetChanged();
                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onCancelled() {

                    // A cancelled download is marked the same way as a failed one.
                    mRedEnvelopeLog.SendStatus = 1;
                    notifyDataSetChanged();
                }
            });
        }
    }
   private HttpTools httpTools;
    /**
     * Stops the tracked animation, cancels queued downloads, quits the download queue and removes
     * the listener from the Recorder instance. After this, later playback events no longer change
     * this adapter's state or trigger notifyDataSetChanged.
     */
    @Override
    public void onFinish() {
//释放动画
        if(animationDrawable!=null&&animationDrawable.isRunning()){
            animationDrawable.stop();
        }
        //释放下载
        if(httpTools!=null){
            httpTools.cancelAllRequest();
            httpTools.quitDownloadQueue();
        }
        Recorder.getInstance().setOnStateChangedListener(null);
    }
}
