package com.dalrotia.tata.main.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.adapter.ParallaxRecyclerAdapter;
import com.dalrotia.tata.libs.entity.Fans;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Tag;
import com.dalrotia.tata.libs.entity.UserExtendInfo;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.RecyclerMyPagerView;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.adapter.BrowserAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserShowActivity extends BaseAcitivity implements View.OnClickListener {

    private RecyclerMyPagerView recyclerView;
    private int userId=0;
    private UserInfo userInfo=new UserInfo();
    private UserExtendInfo userExtendInfo=new UserExtendInfo();
    private List<Fans> browsers=new ArrayList<>();
    private ArrayList<Photo> MyPhotoArray=new ArrayList<>();
    private int MyPhotoStatus=0;
    /**
     * Load-state codes for the photo footer; MyPhotoStatus starts at 0, which is the loading
     * state.
     */
    private int PHOTO_LODING=0;
    private int PHOTO_ERROR=1;
    private int PHOTO_FINSH=2;
    private int PHOTO_END=3;
    private int Height4_4=0;

    class UserAdapter implements View.OnClickListener,ParallaxRecyclerAdapter.RecyclerAdapterMethods {


        boolean hasLoadBrowsers=false;
        boolean loadingBrowsers=false;
        //拍友已浏览Holder
        protected class BrowserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout pnlBrowser;
            public TextView labBrowserTitle;
            public ProgressBar progWaiting;
            public RecyclerView browserListView;

            public BrowserHolder(View itemView) {
                super(itemView);
                pnlBrowser = (LinearLayout)itemView.findViewById(R.id.pnlBrowser);
                labBrowserTitle = (TextView) itemView.findViewById(R.id.labBrowserTitle);
                progWaiting = (ProgressBar)itemView.findViewById(R.id.progWaiting);
                browserListView = (RecyclerView)itemView.findViewById(R.id.browserListView);
                // The visitor strip scrolls horizontally, with one adapter per bind.
                browserListView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager=new LinearLayoutManager(UserShowActivity.this,LinearLayoutManager.HORIZONTAL,false);
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                browserListView.setLayoutManager(mLayoutManager);
            }

            @Override
            public void onClick(View v) {
            }
        }
        //标签
        protected class TagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout pnlTags, pnlTagsBody;
            public TextView labTagTitle;

            public TagHolder(View itemView) {
                super(itemView);
                pnlTags=(LinearLayout)itemView.findViewById(R.id.pnlTags);
                pnlTagsBody=(LinearLayout)itemView.findViewById(R.id.pnlTagsBody);
                labTagTitle=(TextView)itemView.findViewById(R.id.labTagTitle);
            }

            @Override
            public void onClick(View v) {
            }
        }
        //标签
        protected void bindTagHolder(TagHolder viewHolder){
            viewHolder.labTagTitle.setText(getString(R.string.user_show_tag_title, getOwnerWord()));
            if (userExtendInfo.Tag!=null&&userExtendInfo.Tag.size() > 0) {
                // Available width is the screen width minus the left form padding on both sides.
                bindTags(viewHolder.pnlTagsBody, (getWindowManager().getDefaultDisplay().getWidth()-  getResources().getDimension(R.dimen.form_padding_left)*2), userExtendInfo.Tag);
            } else {
                // With no tags, the fixed text goes through the string overload; it has no comma,
                // so it becomes a single tag with Style 0 and gets a random style.
                bindTags(viewHolder.pnlTagsBody, (getWindowManager().getDefaultDisplay().getWidth()- getResources().getDimension(R.dimen.form_padding_left)*2), "懒虫一个");
            }
        }
        /**
         * Lays tags out left to right and wraps them into new horizontal lines inside tagPanel;
         * any lines already in the panel are removed first, so rebinding a recycled holder never
         * stacks old tags.
         */
        private void bindTags(final ViewGroup tagPanel, final float allocWidth, List<Tag> Tagss) {
            tagPanel.removeAllViews();
            LinearLayout tagTr = createNewLine(tagPanel);
            float lineSumWidth = 0;
            int margin = Utility.dip2px(UserShowActivity.this, 8);
            int paddingLR = Utility.dip2px(UserShowActivity.this, 12);
            int paddingTB = Utility.dip2px(UserShowActivity.this, 5);
            for (Tag tag : Tagss) {
                TextView txt = new TextView(UserShowActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = margin;
                txt.setLayoutParams(params);
                txt.setTextSize(16);

                // Style is clamped to 0..5 before it is used as an offset into the colour and
                // background resources; negative values fall back to 4.
                if (tag.Style < 0) {
                    tag.Style = 4;
                }
                if ( tag.Style > 5) {
                    tag.Style = 5;
                }
                // Style 0 becomes a random style 1..4 only inside the tag body panel. The value is
                // written back into the Tag, so a tag from userExtendInfo keeps its colour on
                // later binds.
                if (tag.Style == 0&&tagPanel.getId() == R.id.pnlTagsBody) {
                    tag.Style = new Random().nextInt(4)+1;
                }
                // 颜色和背景资源按样式序号连续排列
                txt.setTextColor(getResources().getColor(2131427427+ tag.Style));
                txt.setBackgroundResource(2130837951+tag.Style);

                txt.setText(tag.Name);
                txt.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
                //獲取大小
                float txtWidth = txt.getPaint().measureText(tag.Name) + margin + paddingLR*2;

                //可以放下
                if ((lineSumWidth + txtWidth) <= allocWidth || tagTr.getChildCount() <= 0) {
                    tagTr.addView(txt);
                }

                //放不下
                else {
                    tagTr = createNewLine(tagPanel);
                    // The new line starts counting from zero; the tag just placed is added to the
                    // sum below.
                    lineSumWidth = 0;
                    tagTr.addView(txt);
                }

                lineSumWidth += txtWidth;
            }
        }

        /**
         * Splits a comma-separated string into Tags with Style 0. A null or blank string leaves
         * the panel untouched, without even clearing it.
         */
        private void bindTags(ViewGroup tagPanel, float allocWidth, String tagsStr) {
            if(tagsStr==null||tagsStr.trim().length() <= 0){
                return;
            }
            List<Tag> Tagss=new ArrayList<>();
            for(String tagStr:tagsStr.split(",")){
                Tagss.add(new Tag(0,tagStr,0));
            }
            bindTags(tagPanel,allocWidth,Tagss);

        }



        //创建新行
        private LinearLayout createNewLine(ViewGroup parent) {
            LinearLayout tagLine = new LinearLayout(UserShowActivity.this);
            tagLine.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tagLine.setLayoutParams(params);
            // Only lines after the first get the 10dp top gap, so the first line sits flush with
            // the panel top.
            if (parent.getChildCount() > 0) {
                tagLine.setPadding(0, Utility.dip2px(UserShowActivity.this, 10), 0, 0);
            }
            parent.addView(tagLine);
            return tagLine;
        }
        /**
         * The first bind starts the visitor request; later binds only reflect its state. The list
         * adapter is rebuilt from browsers every time the finished state is bound.
         */
        protected void bindBrowserHolder(BrowserHolder viewHolder){
            viewHolder.labBrowserTitle.setText(getString(R.string.user_show_browser_title, getOwnerWord()));
            // 未加载过
            if(!hasLoadBrowsers) {
                viewHolder.progWaiting.setVisibility(View.VISIBLE);
                viewHolder.browserListView.setVisibility(View.GONE);
                requestBrowserList();
            }
            // 已加载过
            else{
                // 加载中
                if(loadingBrowsers){
                    viewHolder.progWaiting.setVisibility(View.VISIBLE);
                    viewHolder.browserListView.setVisibility(View.GONE);
                }
                // 加载完毕
                else{
                    viewHolder.progWaiting.setVisibility(View.GONE);
                    viewHolder.browserListView.setVisibility(View.VISIBLE);
                    if(browsers!=null) {
                        BrowserAdapter browserAdapter = new BrowserAdapter(browsers);
                        viewHolder.browserListView.setAdapter(browserAdapter);
                    }
                }
            }

        }
        private void requestBrowserList(){
            // Both flags are set before the request is sent, so binds that arrive while it is in
            // flight show the spinner and send no second request. hasLoadBrowsers is never reset,
            // so a failed load is not retried by later binds.
            loadingBrowsers=true;
            hasLoadBrowsers=true;
            ApiParams params = new ApiParams();
            params.with("userId", TataApplication.getTicket().UserId.toString());
            params.with("targetId", String.valueOf(userId));
            params.with("pageSize","20");
            params.with("startId",String.valueOf(Integer.MAX_VALUE));
            addRequest(new Response.Listener<String>() {
                           @Override
                           public void onResponse(String response) {
                               // Cleared before the body is checked, so every outcome, including a
                               // server error, ends the loading state.
                               loadingBrowsers = false;
                               // 发生错误
                               ResponseError error = ResponseError.parseJson(response);
                               if (error != null) {
                                   Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                               }
                               // 其它
                               else if (!response.trim().startsWith("{")) {
                                   Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                               }
                               // 成功
                               else{
                                   // 拍友已浏览
                                   Fans.Fanss Msg = Fans.parseJsonArrary(response);
                                   // browsers is replaced only when parsing yields a result list;
                                   // otherwise the previous list stays.
                                   if (Msg != null && Msg.result != null) {
                                       browsers = Msg.result;
                                   }
                                   // 刷新
                                   recyclerView.getAdapter().notifyDataSetChanged();
                               }
                           }

                           @Override
                           public void onLoadingTotal(final int total, final int current) {
                           }

                           @Override
                           public void onError(final String error) {
                               // The error path only clears the flag and shows a toast; it does
                               // not refresh the adapter.
                               loadingBrowsers = false;
                               Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
                           }
                       }
                    , "/api/user/get_visitors", params);
        }

        /**
         * Each row shows up to four photos: row item covers MyPhotoArray indices item*4 to
         * item*4+3. For example, row 2 with 10 photos shows indices 8 and 9 and hides the last two
         * slots.
         */
        protected void bindMyPhotoHolder(PhotoMyHolder viewHolder,final int postion){
            //**********图片刷新
            viewHolder.reLayout01.getLayoutParams().height=Height4_4;
            viewHolder.reLayout02.getLayoutParams().height=Height4_4;
            viewHolder.reLayout03.getLayoutParams().height=Height4_4;
            viewHolder.reLayout04.getLayoutParams().height=Height4_4;
            int item = getMyPhotoItem(postion);
            Photo mPhoto1=null;
            Photo mPhoto2=null;
            Photo mPhoto3=null;
            Photo mPhoto4=null;
            int itemPosition01=0;
            int itemPosition02=0;
            int itemPosition03=0;
            int itemPosition04=0;

            // Holders are recycled, so the VIP overlays are hidden first and only turned back on
            // for photos with TypePhoto 1.
            viewHolder.layVip01.setVisibility(View.GONE);
            viewHolder.layVip02.setVisibility(View.GONE);
            viewHolder.layVip03.setVisibility(View.GONE);
            viewHolder.layVip04.setVisibility(View.GONE);
            // The footer with the load status shows only on the row whose index equals
            // getMyPhotoItemCount(); every other row hides it.
            if (item==getMyPhotoItemCount()) {
                viewHolder.viewBottom.setVisibility(View.VISIBLE);
                viewHolder.viewLine.setVisibility(View.VISIBLE);
                viewHolder.layMore.setVisibility(View.VISIBLE);
                viewHolder.proWheel.setVisibility(View.VISIBLE);
                if (MyPhotoStatus == PHOTO_ERROR) {
                    viewHolder.txtMore.setText("加载错误");
                    viewHolder.proWheel.setVisibility(View.GONE);
                } else if (MyPhotoStatus == PHOTO_LODING) {
                    viewHolder.txtMore.setText("正在加载中");
                    viewHolder.proWheel.setVisibility(View.VISIBLE);
                } else if (MyPhotoStatus == PHOTO_FINSH) {
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("加载更多");
                } else if (MyPhotoStatus == PHOTO_END) {
                    viewHolder.proWheel.setVisibility(View.GONE);
                    viewHolder.txtMore.setText("没有更多了");
                }
                // With fewer than 20 photos the status text is hidden whatever MyPhotoStatus is.
                if (MyPhotoArray.size()<20){
                    viewHolder.txtMore.setVisibility(View.GONE);
                }
            }
            else{
                viewHolder.viewBottom.setVisibility(View.GONE);
                viewHolder.viewLine.setVisibility(View.GONE);
                viewHolder.layMore.setVisibility(View.GONE);
            }



            int size=MyPhotoArray.size();
            viewHolder.txtTitle.setVisibility(View.GONE);
            // Only the first row carries the section title. The count shown is one less than the
            // list size, and the wording depends on whether userId is the logged-in user and on
            // Gender.
            if (item == 0) {
                viewHolder.txtTitle.setVisibility(View.VISIBLE);
                if (userId == TataApplication.getTicket().UserId.intValue()) {
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_my_photo_title),MyPhotoArray.size() - 1));

                } else if(userInfo != null&&userInfo.Gender.equals("男")){
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_he_photo_title),MyPhotoArray.size() - 1));
                }
                else if(userInfo != null&&userInfo.Gender.equals("女")){
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_she_photo_title),MyPhotoArray.size() - 1));
                }else{
                    viewHolder.txtTitle.setText(String.format(getString(R.string.txt_other_photo_title),MyPhotoArray.size() - 1));
                }
            }
            // Each slot is filled only when its index is inside the list; otherwise the photo
            // stays null and its button is hidden below.
            if(size>item*4) {
                itemPosition01 = item*4;
                mPhoto1 = MyPhotoArray.get(itemPosition01);
            }
            if(size>item*4+1){
                itemPosition02 = item*4+1;
                mPhoto2=MyPhotoArray.get(itemPosition02);
            }

            if(size>item*4+2) {
                itemPosition03 = item*4+2;
                mPhoto3=MyPhotoArray.get(itemPosition03);
            }

            if(size>item*4+3){
                itemPosition04 = item*4+3;
                mPhoto4=MyPhotoArray.get(itemPosition04);
            }
            if(mPhoto1!=null) {
                viewHolder.btnPhoto01.setVisibility(View.VISIBLE);
                // Both the overlay and the button carry the photo's index in MyPhotoArray as their
                // tag.
                viewHolder.layVip01.setTag(itemPosition01);
                viewHolder.btnPhoto01.setTag(itemPosition01);
                ImageLoader.getInstance().displayImage(mPhoto1.Thumb, viewHolder.btnPhoto01, optionsPhoto);

                    if (mPhoto1.TypePhoto == 1) {
                        viewHolder.txtInvite01.setVisibility(View.VISIBLE);
                        viewHolder.layVip01.setVisibility(View.VISIBLE);
                    viewHolder.layVip01.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon01.setImageResource(R.drawable.icon_photo_uploder_invite);
                    } else {
                    viewHolder.txtInvite01.setVisibility(View.GONE);
                    viewHolder.layVip01.setVisibility(View.GONE);
                }

            }
            else{
                // The tag is cleared so a recycled button does not keep an index from an earlier
                // row. INVISIBLE rather than GONE keeps the remaining cells in their grid
                // positions.
                viewHolder.btnPhoto01.setTag(null);
                viewHolder.btnPhoto01.setVisibility(View.INVISIBLE);

            }
            if(mPhoto2!=null) {
                viewHolder.btnPhoto02.setVisibility(View.VISIBLE);
                viewHolder.layVip02.setTag(itemPosition02);
                viewHolder.btnPhoto02.setTag(itemPosition02);
                ImageLoader.getInstance().displayImage(mPhoto2.Thumb, viewHolder.btnPhoto02, optionsPhoto);
                    if (mPhoto2.TypePhoto == 1) {
                        viewHolder.txtInvite02.setVisibility(View.VISIBLE);
                        viewHolder.layVip02.setVisibility(View.VISIBLE);
                    viewHolder.layVip02.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon02.setImageResource(R.drawable.icon_photo_uploder_invite);
                    } else {
                    viewHolder.txtInvite02.setVisibility(View.GONE);
                    viewHolder.layVip02.setVisibility(View.GONE);
                }
            }
            else{
                viewHolder.btnPhoto02.setTag(null);
                viewHolder.btnPhoto02.setVisibility(View.INVISIBLE);

            }
            if(mPhoto3!=null) {
                viewHolder.btnPhoto03.setVisibility(View.VISIBLE);
                viewHolder.layVip03.setTag(itemPosition03);
                viewHolder.btnPhoto03.setTag(itemPosition03);
                ImageLoader.getInstance().displayImage(mPhoto3.Thumb, viewHolder.btnPhoto03, optionsPhoto);
                    if (mPhoto3.TypePhoto == 1) {
                        viewHolder.txtInvite03.setVisibility(View.VISIBLE);
                        viewHolder.layVip03.setVisibility(View.VISIBLE);
                    viewHolder.layVip03.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon03.setImageResource(R.drawable.icon_photo_uploder_invite);
                    } else {
                    viewHolder.txtInvite03.setVisibility(View.GONE);
                    viewHolder.layVip03.setVisibility(View.GONE);
                }
            }
            else{
                viewHolder.btnPhoto03.setTag(null);
                viewHolder.btnPhoto03.setVisibility(View.INVISIBLE);

            }
            if(mPhoto4!=null) {
                viewHolder.btnPhoto04.setVisibility(View.VISIBLE);
                viewHolder.layVip04.setTag(itemPosition04);
                viewHolder.btnPhoto04.setTag(itemPosition04);
                ImageLoader.getInstance().displayImage(mPhoto4.Thumb, viewHolder.btnPhoto04, optionsPhoto);
                    if (mPhoto4.TypePhoto == 1) {
                    viewHolder.txtInvite04.setVisibility(View.VISIBLE);
                        viewHolder.layVip04.setVisibility(View.VISIBLE);
                    viewHolder.layVip04.setBackgroundResource(R.drawable.draw_btn_circular_yellow);
                    viewHolder.imgVipIcon04.setImageResource(R.drawable.icon_photo_uploder_invite);
                    } else {
                        viewHolder.txtInvite04.setVisibility(View.GONE);
                    viewHolder.layVip04.setVisibility(View.GONE);
                }
            }
            else{
                viewHolder.btnPhoto04.setTag(null);
                viewHolder.btnPhoto04.setVisibility(View.INVISIBLE);

            }
        }


    }

}
