/*
 * Binds a list of red envelope log entries to rows showing the sender, a money or status line and
 * a video thumbnail, and lets the user receive, play or chat from a row. getView reuses a cached
 * ViewHolder per row and stores the row position in view tags; onClick reads those tags to play
 * the video, ask for confirmation before calling the activity's postReceive, or open a chat. play
 * turns the entry's Url into a local file path, and playVideo opens the player if that file exists
 * or otherwise hands off to downloaderVide. The download callbacks write SendStatus and Progress
 * back into the entry and call notifyDataSetChanged, so getView redraws the progress wheel and
 * mask from that shared state. onFinish cancels pending requests and stops the download queue of
 * the lazily created HttpTools.
 */
package com.dalrotia.tata.main.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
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
import com.dalrotia.tata.main.ui.VideoDemoAcitivity;

import java.io.File;
import java.util.Date;
import java.util.List;

public class RedEvenlopeVideoAdapter extends RedEvenLopeBaseAdpter implements View.OnClickListener {
    private RedEnvelopeDetailActivity mActivity;
    private List<RedEnvelopeLog> list;
    private LayoutInflater inflater;
    /**
     * Created on the first download and reused for later ones; onFinish releases it only if a
     * download was ever started.
     */
    private HttpTools httpTools;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .showImageForEmptyUri(R.drawable.icon_user_default)
            .showImageOnFail(R.drawable.icon_user_default).showImageOnLoading(R.drawable.icon_user_default)
            .resetViewBeforeLoading(true).cacheOnDisc(true).build();

    /**
     * Used for video thumbnails; it has no placeholder images, so with resetViewBeforeLoading the
     * view stays blank until the image arrives.
     */
    private DisplayImageOptions optionsPhoto = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .resetViewBeforeLoading(true).cacheOnDisc(true).build();

    /**
     * The list is kept as given, so getCount and getView read its current contents on each redraw
     * after notifyDataSetChanged.
     */
    public RedEvenlopeVideoAdapter(List<RedEnvelopeLog> list, RedEnvelopeDetailActivity mActivity) {
        this.mActivity = mActivity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are identified by the positions stored in view tags, not by getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final RedEnvelopeLog item = list.get(position);
        // Views are looked up once per inflated row and cached in the holder; the greet listener
        // is attached here only because it never changes between rows.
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

            //Greet
            holder.btnGreet = (TextView) convertView.findViewById(R.id.btnGreet);
            holder.btnGreet.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are rewritten on every bind because a recycled row still carries the position of
        // the row it showed before, and onClick casts these tags back to int.
        holder.btnGreet.setTag(position);
        // Greet button and progress wheel are hidden first so a recycled row does not keep them;
        // the AcceptStatus branches below turn them back on where needed.
        holder.btnGreet.setVisibility(View.GONE);
        holder.chatLayout.setTag(position);
        holder.ProLoder.setVisibility(View.GONE);
        // 用户头像
        if (item.UserIcon != null && item.UserIcon.length() > 0) {
            ImageLoader.getInstance().displayImage(item.UserIcon, holder.imgPhoto,
                    TataApplication.getAppSetting().userIconOptions,
                    TataApplication.getAppSetting().imageLoadingListener);
        } else {
            holder.imgPhoto.setImageResource(R.drawable.icon_user_default);
        }
        holder.imgPhoto.setOnClickListener(this);
        holder.imgPhoto.setTag(item.UserId);
        holder.chatLayout.setOnClickListener(this);
        Utility.bindUserTitle(item, holder.labNick, holder.imgGender, holder.labAge, holder.imgVip, holder.imgVerify);
        // Status 0 hides the chat area and shows either the remaining time or a fixed revoked text
        // when RemainTime is not positive.
        if (item.Status == 0) {
            holder.chatLayout.setVisibility(View.GONE);
            if (item.RemainTime > 0) {
                // The remaining time is rounded up to whole multiples of 60: RemainTime 1 gives
                // 0/60+1 = 1, 60 gives 59/60+1 = 1, and 61 gives 60/60+1 = 2.
                holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_user_noreply, (item.RemainTime - 1) / 60 +1));
            } else {
                holder.labMoney.setText("已撤销");
            }
        } else {
            holder.chatLayout.setVisibility(View.VISIBLE);
            holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money01, item.Money));
            // AcceptStatus 1 shows the greet button and hides the mask and receive label; 2 shows
            // an expired label over the mask; 0 shows a receive label over the mask.
            if(list.get(position).AcceptStatus==1) {
                holder.btnGreet.setVisibility(View.VISIBLE);
                holder.imgMask.setVisibility(View.GONE);
                holder.btnReceive.setVisibility(View.GONE);
                // The pronoun passed to the format string depends on Gender: "女" selects 她, any
                // other value selects 他.
                if (list.get(position).Gender.equals("女")) {
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_photo1, "她", item.Money));
                } else {
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_photo1, "他", item.Money));
                }
                // SendStatus 2 is set by the download's onStart and is the only state that shows
                // the wheel and mask; 0 (set after a finished download) and 1 (set after an error
                // or cancel) both hide them.
                if (list.get(position).SendStatus == 0) {
                    holder.ProLoder.setVisibility(View.GONE);
                    holder.imgMask.setVisibility(View.GONE);
                } else if (list.get(position).SendStatus == 1) {
                    holder.ProLoder.setVisibility(View.GONE);
                    holder.imgMask.setVisibility(View.GONE);
                } else if (list.get(position).SendStatus == 2) {
                    holder.ProLoder.setVisibility(View.VISIBLE);
                    holder.imgMask.setVisibility(View.VISIBLE);
                    holder.ProLoder.setProgress(list.get(position).Progress);
                }

            }else if(list.get(position).AcceptStatus==2){
                holder.btnReceive.setText("过期");
                holder.imgMask.setVisibility(View.VISIBLE);
                holder.btnReceive.setVisibility(View.VISIBLE);
            }else if(list.get(position).AcceptStatus==0){
                holder.btnReceive.setText("接收");
                holder.imgMask.setVisibility(View.VISIBLE);
                holder.btnReceive.setVisibility(View.VISIBLE);
                if(list.get(position).Gender.equals("女") ) {
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_photo, "她", item.Money));
                }else{
                    holder.labMoney.setText(parent.getContext().getString(R.string.redenvelope_got_money_photo, "他", item.Money));
                }
            }

        }
        // CreateTime is used as epoch milliseconds for the Date.
        holder.labDate.setText(StringUtils.formatSmartDateTime(new Date(item.CreateTime), "MM-dd HH:mm"));
        // Cleared first so a recycled row does not flash the previous row's thumbnail while the
        // new one loads.
        holder.imgContent.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(item.ThumbUrl, holder.imgContent, optionsPhoto);
        return convertView;
    }

    private class ViewHolder {
        ImageView imgPhoto, imgGender, imgVip, imgVerify, imgContent, imgMask;
        RelativeLayout chatLayout;
        TextView labDate, labMoney, btnReceive;
        TextView btnGreet;
        TextView labNick, labAge, labTopic, labCity;
        MaterialProgressWheel ProLoder;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chatLayout) {
            // The position stored by getView; the entry's AcceptStatus then decides between
            // playing and receiving.
            final int postion = (int) v.getTag();
           if(list.get(postion).AcceptStatus==1){
               play(postion);
           }else if (list.get(postion).AcceptStatus==0){
               // The activity's postReceive is called only after the user confirms, with the same
               // row position.
               Utility.showConfirmDialog(mActivity, "接收后，直接大赏并开启会话",
                       "接收", "我在想想", new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               mActivity.postReceive(postion);
                           }
                       });
           }

        }else if(v.getId()==R.id.btnGreet){
            int Postion = (int)v.getTag();
            // The log entry is converted into a MessageDialogue and passed to the chat screen
            // under the "MESSAGE_DIALOGUE" extra.
            MessageDialogue mMessageDialogue = MessageDialogue.switchBaseUserToMessageDialogue(list.get(Postion));
            Intent intent = new Intent(mActivity, ChatActivity.class);
            intent.putExtra("MESSAGE_DIALOGUE", mMessageDialogue);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void play(int postion) {
        // A Url of five characters or fewer is skipped entirely, so nothing is played or
        // downloaded for it.
        if (list.get(postion) != null && list.get(postion).Url != null && list.get(postion).Url.length() > 5) {
            Md5FileNameGenerator md5 = new Md5FileNameGenerator();
            String sFile;
            // Remote URLs map to the sound cache directory plus the MD5 of the URL, so the same
            // URL always resolves to the same cached file; any other Url is used as a local path
            // as it stands.
            if (list.get(postion).Url.contains("http://") || list.get(postion).Url.contains("https://")) {
                String sDir = FileUtils.creatFileCacheSound(mActivity);
                sFile = sDir + md5.generate(list.get(postion).Url);
            } else {
                sFile = list.get(postion).Url;
            }
            playVideo(sFile, list.get(postion));
        }
        // The base class's play runs whether or not a file path was resolved above.
        super.play(postion);
    }
    public void playVideo(final String sFile,final RedEnvelopeLog mRedEnvelopeLog) {
        // Only an existing file opens the player, under the "VIDEO_FILE" extra; a completed
        // download does not start playback, so the row must be tapped again.
        if (FileUtils.isFileExist(sFile)) {
            Intent intent = new Intent(mActivity, VideoDemoAcitivity.class);
            intent.putExtra("VIDEO_FILE", sFile);
            mActivity.startActivity(intent);
        } else {
            downloaderVide(sFile, mRedEnvelopeLog);
        }
    }

    public void downloaderVide(final String sFile, final RedEnvelopeLog mRedEnvelopeLog) {
        if (httpTools == null) {
            httpTools = new HttpTools(mActivity);
        }
        // The file is written to the same path that play computed, so the next isFileExist check
        // finds it.
        httpTools.download(mRedEnvelopeLog.Url, sFile, true, new HttpCallback() {
            public void onStart(){
                // Marks the entry as downloading so the next redraw shows the wheel and mask.
                mRedEnvelopeLog.SendStatus = 2;
                RedEvenlopeVideoAdapter.this.notifyDataSetChanged();
            }

            public void onFinish(){
                // Skipped when onError or onCancelled has already set SendStatus to 1. A
                // zero-length file is deleted so a later play starts a fresh download instead of
                // opening an empty file; the toast then reports a download error or low storage,
                // depending on the free-space check.
                if (mRedEnvelopeLog.SendStatus == 2) {
                    mRedEnvelopeLog.SendStatus = 0;
                    RedEvenlopeVideoAdapter.this.notifyDataSetChanged();
                    if (FileUtils.isFileExist(sFile)) {
                        File file = new File(sFile);
                        if (file.length() <= 0) {
                            file.delete();
                            if(FileUtils.isEnoughForDownload(100000)) {
                                Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                            }else {
                                Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                            }
                        }
                    }

                }
            }

            public void onResult(String result){}

            public void onError(VolleyError error){
                if(FileUtils.isEnoughForDownload(100000)) {
                    Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                }else {
                    Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                }
                // Setting 1 hides the wheel and mask on redraw, leaving the row ready for another
                // tap.
                mRedEnvelopeLog.SendStatus = 1;
                RedEvenlopeVideoAdapter.this.notifyDataSetChanged();
            }

            public void onCancelled(){
                mRedEnvelopeLog.SendStatus = 1;
                RedEvenlopeVideoAdapter.this.notifyDataSetChanged();
            }

            public void onLoading(long count, long current){
                // The fraction is rounded to two decimals: current 3 of count 7 gives 0.4286,
                // Math.round(42.86) is 43, and Progress becomes 0.43.
                float fpro = (float) current / count;
                fpro = (float) (Math.round(fpro * 100)) / 100;
                // Progress only ever rises, so a redraw is requested only when the rounded value
                // grows, at most once per hundredth.
                if (mRedEnvelopeLog.Progress < fpro) {
                    mRedEnvelopeLog.Progress = fpro;
                    // The redraw is posted to the looper of the thread that delivers this callback
                    // instead of running inline.
                    Handler mHandler = new Handler(Looper.myLooper());
                    mHandler.post(new Runnable() {
                        public void run() {
                            RedEvenlopeVideoAdapter.this.notifyDataSetChanged();
                        }

                    });
                }
            }
        });
    }
    /**
     * Cancels every request still held by the shared HttpTools and then stops its download queue.
     */
    public void onFinish() {
        if (httpTools != null) {
            httpTools.cancelAllRequest();
            httpTools.quitDownloadQueue();
        }
    }

}
