package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.adapter.ParallaxRecyclerAdapter;
import com.dalrotia.tata.libs.entity.AnimType;
import com.dalrotia.tata.libs.entity.BaseUser;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserExtendInfo;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.RecyclerMyPagerView;
import com.dalrotia.tata.main.R;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Profile screen for the user in userId: pager of topic photos, two paged photo lists (own and
 * VIP) and GIF kiss/hug effects. Every list status change is followed by notifyDataSetChanged so
 * the recycler redraws that section.
 */
public class UserShowActivity extends BaseAcitivity implements View.OnClickListener {

    private RecyclerMyPagerView recyclerView;
    private int userId = 0;
    private UserInfo userInfo = new UserInfo();
    private GifImageView mGifImageView;
    private UserExtendInfo userExtendInfo = new UserExtendInfo();
    private int AnimationCount = 0;
    private ArrayList<Photo> topicArray = new ArrayList<Photo>();
    private ArrayList<Photo> MyPhotoArray = new ArrayList<Photo>();
    private ArrayList<Photo> VipPhotoArray = new ArrayList<Photo>();
    /**
     * Each holds one of the PHOTO_* values below; both start at 0, which is PHOTO_LODING.
     */
    private int MyPhotoStatus = 0;
    private int VipPhotoStatus = 0;
    /**
     * Load states: LODING while a page is in flight, ERROR after a failed page, FINSH when a page
     * arrived and the server count says more remain, END when everything is loaded.
     */
    private int PHOTO_LODING = 0;
    private int PHOTO_ERROR = 1;
    private int PHOTO_FINSH = 2;
    private int PHOTO_END = 3;
    private View proWheelPostion;
    private ImageView imgPostion;
    private int vCurrentPostion;

    /**
     * Asks the viewed user (targetId) to update photos in categoryId on behalf of the logged-in
     * user. A server error message is shown as is; success shows a toast built with
     * getOwnerWord().
     */
    public void postPhotoRequsetUpdate( int categoryId) {
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("targetId", "" + userId);
        mApiParams.with("categoryId", "" + categoryId);
        addRequest(new Response.Listener<String>() {

                       @Override
                       public void onResponse(String jsonString) {
                           ResponseError mResponseError = ResponseError.parseJson(jsonString);
                           if (mResponseError != null) {
                               Utility.showToast(getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                           } else {
                               Utility.showToast(getApplicationContext(), getString(R.string.user_show_request_update, getOwnerWord()), Toast.LENGTH_LONG);
                           }
                       }

                       @Override
                       public void onLoadingTotal(int loaded, int totalCount) {

                       }

                       @Override
                       public void onError(String errorMessage) {
                           Utility.showToast(getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                       }
                   }


                , "/api/photo/requestupdate", mApiParams);
    }

    /**
     * Loads one page of the viewed user's own photos. The status goes to LODING and the list is
     * redrawn before the request is sent, so the loading state shows while waiting.
     */
    public void postMyPhoto(int categoryId, int startId, int size) {
        MyPhotoStatus = PHOTO_LODING;
        recyclerView.getAdapter().notifyDataSetChanged();

        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + userId);
        mApiParams.with("categoryId", "" + categoryId);
        mApiParams.with("startId", "" + startId);
        mApiParams.with("pageSize", "" + size);
        mApiParams.with("operator", "" + userId);

        addRequest(new Response.Listener<String>() {

                       @Override
                       public void onResponse(String jsonString) {
                           ResponseError mResponseError = ResponseError.parseJson(jsonString);
                           if (mResponseError != null) {
                               Utility.showToast(getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                               MyPhotoStatus = PHOTO_ERROR;
                               recyclerView.getAdapter().notifyDataSetChanged();
                           } else {
                               Photo.Photos mPhotos = Photo.parseJsonArrary(jsonString);
                               if (mPhotos != null) {
                                   if (mPhotos.result != null) {
                                       // Inserts before the current last entry, so whatever sits
                                       // last stays last. The list must hold at least one entry,
                                       // otherwise the index is -1 and addAll throws.
                                       MyPhotoArray.addAll(MyPhotoArray.size() - 1, mPhotos.result);
                                       // The last entry is not a photo, so size() - 1 is the
                                       // loaded count. With count 20 and 11 entries (10 photos),
                                       // 20 > 10 gives FINSH and more pages can follow.
                                       if (mPhotos.count.intValue() > MyPhotoArray.size() - 1) {
                                           MyPhotoStatus = PHOTO_FINSH;
                                       } else {
                                           MyPhotoStatus = PHOTO_END;
                                       }
                                       recyclerView.getAdapter().notifyDataSetChanged();
                                   } else if (mPhotos.count != null) {
                                       if (mPhotos.count.intValue() > MyPhotoArray.size() - 1) {
                                           MyPhotoStatus = PHOTO_FINSH;
                                       } else {
                                           MyPhotoStatus = PHOTO_END;
                                       }
                                       recyclerView.getAdapter().notifyDataSetChanged();
                                   }
                               }
                           }
                       }

                       @Override
                       public void onLoadingTotal(int loaded, int totalCount) {

                       }

                       @Override
                       public void onError(String errorMessage) {
                           MyPhotoStatus = PHOTO_ERROR;
                           recyclerView.getAdapter().notifyDataSetChanged();
                       }
                   }


                , "/api/photo/list", mApiParams);
    }

    /**
     * Same paging as postMyPhoto, but for the VIP photo list and VipPhotoStatus.
     */
    public void postVipPhoto(int categoryId, int startId, int size) {
        VipPhotoStatus = PHOTO_LODING;
        recyclerView.getAdapter().notifyDataSetChanged();

        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + userId);
        mApiParams.with("categoryId", "" + categoryId);
        mApiParams.with("startId", "" + startId);
        mApiParams.with("pageSize", "" + size);
        mApiParams.with("operator", "" + userId);

        addRequest(new Response.Listener<String>() {

                       @Override
                       public void onResponse(String jsonString) {
                           ResponseError mResponseError = ResponseError.parseJson(jsonString);
                           if (mResponseError != null) {
                               Utility.showToast(getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                               VipPhotoStatus = PHOTO_ERROR;
                               recyclerView.getAdapter().notifyDataSetChanged();
                           } else {
                               Photo.Photos mPhotos = Photo.parseJsonArrary(jsonString);
                               if (mPhotos != null) {
                                   if (mPhotos.result != null) {
                                       // Keeps the last entry last, as in postMyPhoto; needs at
                                       // least one entry already in the list.
                                       VipPhotoArray.addAll(VipPhotoArray.size() - 1, mPhotos.result);
                                       if (mPhotos.count.intValue() > VipPhotoArray.size() - 1) {
                                           VipPhotoStatus = PHOTO_FINSH;
                                       } else {
                                           VipPhotoStatus = PHOTO_END;
                                       }
                                       recyclerView.getAdapter().notifyDataSetChanged();
                                   } else if (mPhotos.count != null) {
                                       if (mPhotos.count.intValue() > VipPhotoArray.size() - 1) {
                                           VipPhotoStatus = PHOTO_FINSH;
                                       } else {
                                           VipPhotoStatus = PHOTO_END;
                                       }
                                       recyclerView.getAdapter().notifyDataSetChanged();
                                   }
                               }
                           }
                       }

                       @Override
                       public void onLoadingTotal(int loaded, int totalCount) {

                       }

                       @Override
                       public void onError(String errorMessage) {
                           VipPhotoStatus = PHOTO_ERROR;
                           recyclerView.getAdapter().notifyDataSetChanged();
                       }
                   }


                , "/api/photo/list", mApiParams);
    }


    /**
     * Rebuilds the page dots, one per topic, with the first one highlighted. With zero or one
     * topic the row is hidden, though the dots are still added.
     */
    public void LayoutDot(LinearLayout vDotLayout) {
        vDotLayout.removeAllViews();
        if (topicArray.size() > 1) {
            vDotLayout.setVisibility(View.VISIBLE);
        } else {
            vDotLayout.setVisibility(View.GONE);
        }

        // Each dot is 8dp square with 2dp margin on every side, so dots sit 12dp apart.
        int dotDenSize = Utility.dip2px(this, 8.0F);
        LinearLayout.LayoutParams dotDenLayoutParams = new LinearLayout.LayoutParams(dotDenSize, dotDenSize);
        int margin = Utility.dip2px(this, 2.0F);
        dotDenLayoutParams.setMargins(margin, margin, margin, margin);
        for (int i = 0; i < topicArray.size(); i++) {
            ImageView dot = new ImageView(this);
            if (i == 0) {
                dot.setImageResource(R.drawable.img_rdo_point_1);
            } else {
                dot.setImageResource(R.drawable.img_rdo_point_0);
            }
            dot.setLayoutParams(dotDenLayoutParams);
            vDotLayout.addView(dot);
        }
    }


    /**
     * Highlights the dot at postion and clears the rest. A postion outside the children leaves
     * every dot cleared. With one topic or none it only hides the row.
     */
    public void setCurrentDot(int postion, LinearLayout vDotLayout) {
        if (topicArray.size() > 1) {
            vDotLayout.setVisibility(View.VISIBLE);
        } else {
            vDotLayout.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < vDotLayout.getChildCount(); i++) {
            if (i == postion) {
                ((ImageView) vDotLayout.getChildAt(i)).setImageResource(R.drawable.img_rdo_point_1);
            } else {
                ((ImageView) vDotLayout.getChildAt(i)).setImageResource(R.drawable.img_rdo_point_0);
            }
        }
    }

    /**
     * Plays the kiss GIF once and frees it when playback completes.
     */
    private void playKissGif() {
        AnimType mAnimType = AppSetting.getGifAnimationKiss();
        // "Scale" fits the whole frame and "Fill" crops to fill. Any other value keeps the current
        // scale type.
        if (mAnimType.DrawbleType.equals("Scale")) {
            mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (mAnimType.DrawbleType.equals("Fill")) {
            mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // The view must hold a GifDrawable or nothing, otherwise this cast throws. The old GIF is
        // recycled first so its native frame memory is freed before a new one is decoded.
        GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
        if (gifDrawable2 != null) {
            if (!gifDrawable2.isRecycled()) {
                gifDrawable2.recycle();
            }
        }

        GifDrawable gifDrawable = null;

        try {
            GifDrawable kissGifFromResource = gifDrawable = new GifDrawable(getResources(), R.drawable.anim_kiss_gif);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    kissGifFromResource.stop();
                    if (!kissGifFromResource.isRecycled()) {
                        kissGifFromResource.recycle();
                    }
                }
            });
            mGifImageView.setImageDrawable(gifDrawable);

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Plays the hug GIF and stops it after the configured loop count.
     */
    private void playHugGif() {
        AnimType mAnimType = AppSetting.getGifAnimationHug();
        // Counted down once per completed loop. With LooperCount 2 the completions take it 2→1,
        // 1→0, and the third completion stops and recycles the GIF.
        AnimationCount = mAnimType.LooperCount;
        if (mAnimType.DrawbleType.equals("Scale")) {
            mGifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (mAnimType.DrawbleType.equals("Fill")) {
            mGifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        GifDrawable gifDrawable2 = (GifDrawable) mGifImageView.getDrawable();
        if (gifDrawable2 != null) {
            if (!gifDrawable2.isRecycled()) {
                gifDrawable2.recycle();
            }
        }

        GifDrawable gifDrawable = null;

        try {
            GifDrawable hugDrawable = gifDrawable = new GifDrawable(getResources(), R.drawable.anim_hug_gif);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    // keep looping until the configured loop count is used up
                    if (AnimationCount == 0) {
                        hugDrawable.stop();
                        if (!hugDrawable.isRecycled()) {
                            hugDrawable.recycle();
                        }
                    } else {
                        AnimationCount--;
                    }
                }
            });
            mGifImageView.setImageDrawable(gifDrawable);

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Word for the profile owner in messages: "我" (me) when the viewed user is the logged-in one,
     * otherwise "她" (her) when Gender is "女" (female), and "他" (him) for any other value,
     * including null.
     */
    protected String getOwnerWord() {
        if (TataApplication.getTicket() != null && TataApplication.getTicket().UserId.equals(userId)) {
            return "我";
        } else {
            if ("女".equals(userInfo.Gender)) {
                return "她";
            } else {
                return "他";
            }
        }
    }

    /**
     * Fetches the viewed user's public profile and copies it into the stored dialogue record with
     * that user. Errors from onError are dropped without notice.
     */
    public void requsetUserInfo() {
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userIds", "" + userId);

        addRequest(new Response.Listener<String>() {

                       @Override
                       public void onResponse(String jsonString) {
                           ResponseError mResponseError = ResponseError.parseJson(jsonString);
                           if (mResponseError != null) {
                               Utility.showToast(getApplicationContext(), mResponseError.Message, Toast.LENGTH_LONG);
                           } else {

                               // The anonymous Runnable can only capture a final variable, hence
                               // the copy.
                               final String s = jsonString;
                               // Parsing and the database write run off the UI thread.
                               new Thread(new Runnable() {

                                   @Override
                                   public void run() {
                                       ArrayList<BaseUser> mBaseUsers = BaseUser.parseJsonArray(s);
                                       if (mBaseUsers != null) {
                                           for (int i = 0; i < mBaseUsers.size(); i++) {
                                               // Only the first entry matching the viewed user is
                                               // written; later duplicates are ignored.
                                               if (mBaseUsers.get(i).UserId.equals(userId)) {
                                                   MessageDialogue mMessageDialogue = new MessageDialogue();
                                                   mMessageDialogue.OppositeBirthday = mBaseUsers.get(i).Birthday;
                                                   mMessageDialogue.OppositeCity = mBaseUsers.get(i).City;
                                                   mMessageDialogue.OppositeGender = mBaseUsers.get(i).Gender;
                                                   mMessageDialogue.OppositeIsVerify = mBaseUsers.get(i).IsVerify;
                                                   mMessageDialogue.OppositeLevel = mBaseUsers.get(i).Level;
                                                   mMessageDialogue.OppositeIcon = mBaseUsers.get(i).UserIcon;
                                                   mMessageDialogue.OppositeNick = mBaseUsers.get(i).UserNick;
                                                   mMessageDialogue.OppositeIsVip = mBaseUsers.get(i).IsVip;
                                                   mMessageDialogue.OppositeChongHao = mBaseUsers.get(i).CongHao;
                                                   mMessageDialogue.OppositeId = mBaseUsers.get(i).UserId;
                                                   mMessageDialogue.UserId = TataApplication.getTicket().UserId;
                                                   TataApplication.getDbSevice().UpdateMessageDialogueInfor(mMessageDialogue);
                                                   break;
                                               }
                                           }
                                       }
                                   }
                               }).start();
                           }
                       }

                       @Override
                       public void onLoadingTotal(int loaded, int totalCount) {

                       }

                       @Override
                       public void onError(String errorMessage) {

                       }
                   }


                , "/api/user/get_userpublics", mApiParams);

    }

    /**
     * Pager over topicArray. The clicked page opens the photo browser on userExtendInfo.Photo.
     */
    public class MyViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflating with a null root ignores the layout_* attributes on the layout's root
            // view.
            View mView = getLayoutInflater().inflate(R.layout.adapter_show_user_head_pager_adapter, null, false);
            ImageView imgContent = ((ImageView) mView.findViewById(R.id.imgContent));
            View proWheel = mView.findViewById(R.id.proWheel);

            // The progress wheel shows only for a Url longer than 5 characters. Shorter or null
            // Urls get no wheel.
            if (topicArray.get(position).Url != null && topicArray.get(position).Url.length() > 5) {
                proWheel.setVisibility(View.VISIBLE);
            } else {
                proWheel.setVisibility(View.GONE);
            }

            // Keeps the views of the page that matches the last photo, so other code can reach
            // them later.
            if (position == userExtendInfo.Photo.size() - 1) {
                proWheelPostion = proWheel;
                imgPostion = imgContent;
            }

            // When vCurrentPostion - 1 is both the last photo index and this page, the page is
            // built with its image and wheel hidden.
            if (vCurrentPostion - 1 == userExtendInfo.Photo.size() - 1 && vCurrentPostion - 1 == position) {
                proWheel.setVisibility(View.GONE);
                imgContent.setVisibility(View.GONE);
            }


            TextView txtTitle = ((TextView) mView.findViewById(R.id.txtTitle));
            txtTitle.setOnClickListener(this);
            // The page position is stored in the tag and read back in onClick.
            txtTitle.setTag(position);
            ImageLoader.getInstance().displayImage(topicArray.get(position).Url, imgContent, optionsUser);
            if (topicArray.get(position).Intro != null && topicArray.get(position).Intro.length() > 0) {
                txtTitle.setText(topicArray.get(position).Intro);
            } else {
                txtTitle.setText("");
            }

            container.addView(mView);
            return mView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page instead of
            // reusing them.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return topicArray.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txtTitle) {
                int postion = ((Integer) v.getTag()).intValue();

                Intent intent = new Intent(UserShowActivity.this, PhotoBrowerActivity.class);
                // Pages can outnumber userExtendInfo.Photo, so the index is clamped to the last
                // photo. With 3 photos, position 4 becomes 2.
                if (postion >= userExtendInfo.Photo.size()) {
                    postion = userExtendInfo.Photo.size() - 1;
                }
                // Extras are looked up by key string, so these spellings must stay as they are.
                intent.putExtra("postion", postion);
                intent.putExtra("arrary_photo", userExtendInfo.Photo);
                startActivity(intent);
            }
        }
    }

    /**
     * Section list for the profile recycler. The TYPE_* values are the view types handed to
     * onCreateViewHolder.
     */
    class UserAdapter implements View.OnClickListener, ParallaxRecyclerAdapter.RecyclerAdapterMethods {

        /**
         * TYPE_BROWSER, TYPE_FOOTER and TYPE_EMPTY sit after the content sections, which run 0 to
         * 7.
         */
        public static final int TYPE_BROWSER = 8;
        public static final int TYPE_FOOTER = 9;
        public static final int TYPE_EMPTY = 10;

        public static final int TYPE_IMPRESS = 1;
        public static final int TYPE_MY_PHOTO = 2;
        public static final int TYPE_VIP_PHOTO = 3;
        public static final int TYPE_TOPIC = 4;
        public static final int TYPE_USER_INFO = 5;
        public static final int TYPE_HOBBY = 6;
        public static final int TYPE_TAG = 7;
        public static final int TYPE_TOP = 0;

        protected class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(View itemView) {
                super(itemView);
            }

        }

        protected class TagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout pnlTags, pnlTagsBody;
            public TextView labTagTitle;


            public TagHolder(View itemView) {
                super(itemView);

                pnlTags = (LinearLayout) itemView.findViewById(R.id.pnlTags);
                pnlTagsBody = (LinearLayout) itemView.findViewById(R.id.pnlTagsBody);
                labTagTitle = (TextView) itemView.findViewById(R.id.labTagTitle);

            }

            @Override
            public void onClick(View v) {

            }
        }

        protected class BrowserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout pnlBrowser;
            public RecyclerView browserListView;
            public TextView labBrowserTitle;
            public ProgressBar progWaiting;

            public BrowserHolder(View itemView) {
                super(itemView);
                pnlBrowser = (LinearLayout) itemView.findViewById(R.id.pnlBrowser);
                labBrowserTitle = (TextView) itemView.findViewById(R.id.labBrowserTitle);
                progWaiting = (ProgressBar) itemView.findViewById(R.id.progWaiting);
                browserListView = (RecyclerView) itemView.findViewById(R.id.browserListView);
                // Tells the RecyclerView that item changes never alter its own size, so it can
                // skip a full relayout.
                browserListView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(UserShowActivity.this, LinearLayoutManager.HORIZONTAL, false);
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                browserListView.setLayoutManager(mLayoutManager);

            }

            @Override
            public void onClick(View v) {

            }
        }

        protected class nilHolder extends RecyclerView.ViewHolder {

            public nilHolder(View itemView) {
                super(itemView);
            }
        }

        boolean hasLoadBrowsers = false;
        boolean loadingBrowsers = false;

        public UserAdapter() {
        }

        /**
         * Each view type gets its own layout, except both photo types, which share
         * item_user_show_my_photo. TYPE_EMPTY gets a bare LinearLayout. Any other viewType returns
         * a null holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {

            RecyclerView.ViewHolder holder = null;
            View v = null;

            switch (viewType) {
                case TYPE_TOP: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_top, null);
                    holder = new TopHolder(v);
                }
                break;
                case TYPE_IMPRESS: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.adapter_my_info_impression, null);
                    holder = new ImpressionHolder(v);
                }
                break;
                case TYPE_MY_PHOTO: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_show_my_photo, null);
                    holder = new PhotoMyHolder(v);

                }
                break;
                case TYPE_VIP_PHOTO: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_show_my_photo, null);
                    holder = new PhotoVipHolder(v);
                }
                break;
                case TYPE_TOPIC: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_topic, null);
                    holder = new TopicHolder(v);
                }
                break;
                case TYPE_USER_INFO: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_info, null);
                    holder = new UserInfoHolder(v);
                }
                break;
                case TYPE_HOBBY: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_hobby, null);
                    holder = new HobbyHolder(v);
                }
                break;
                case TYPE_TAG: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_tag, null);
                    holder = new TagHolder(v);
                }
                break;
                case TYPE_BROWSER: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_browser, null);
                    holder = new BrowserHolder(v);
                }
                break;
                case TYPE_FOOTER: {
                    v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_footer, null);
                    holder = new FooterHolder(v);
                }
                break;
                case TYPE_EMPTY: {
                    LinearLayout mLinearLayout = new LinearLayout(UserShowActivity.this);
                    holder = new nilHolder(mLinearLayout);
                }
                break;

            }
            return holder;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
