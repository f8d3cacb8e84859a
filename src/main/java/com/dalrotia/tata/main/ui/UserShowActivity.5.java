package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.LoginHelper;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.adapter.ParallaxRecyclerAdapter;
import com.dalrotia.tata.libs.entity.Impress;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.Topic;
import com.dalrotia.tata.libs.entity.UserExtendInfo;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows one user's profile as a single RecyclerView list, with the adapter rows built from the
 * fields below.
 */
public class UserShowActivity  extends BaseAcitivity implements View.OnClickListener{

    private ImageView imgVerify;
    private Impress impress;
    /**
     * Compared with the logged-in ticket's UserId to tell the user's own profile from someone
     * else's.
     */
    private int userId = 0;

    private TextView labTitle;
    private UserInfo userInfo = new UserInfo();
    private UserExtendInfo userExtendInfo = new UserExtendInfo();
	private List<Topic> topicList = new ArrayList<Topic>();
	/**
	 * Total topic count; it can exceed topicList.size(), and when it does the More button shows.
	 */
	private int topicCount = 0;
	/**
	 * Shown in rows of four; only the rows after the first add list positions.
	 */
	private ArrayList<Photo> MyPhotoArray = new ArrayList<Photo>();
	private ArrayList<Photo> VipPhotoArray = new ArrayList<Photo>();

    // Binds the profile rows: header, impression, photo rows, topics, user info, hobbies, tags and browsers
    class UserAdapter implements  View.OnClickListener, ParallaxRecyclerAdapter.RecyclerAdapterMethods{

        /**
         * Values 3 to 8 double as offsets in getItemViewType, so their order must match the order
         * of the rows that follow the photos.
         */
        public static final int TYPE_HEADER       = 0;
        private static final int TYPE_IMPRESSION = 1;
        private static final int TYPE_MY_PHOTO = 2;
        private static final int TYPE_VIP_PHOTO = 3;
        private static final int TYPE_TOPIC = 4;
        private static final int TYPE_USER = 5;
        private static final int TYPE_HOBBY = 6;
        private static final int TYPE_TAG = 7;
        private static final int TYPE_BROWSER = 8;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    bindTopHolder((TopHolder) viewHolder);
                    break;

                case TYPE_IMPRESSION:
                    bindImpress((ImpressionHolder) viewHolder);
                    break;

                case TYPE_MY_PHOTO:
                    bindMyPhotoHolder((PhotoMyHolder) viewHolder,position);
                    break;
                case TYPE_VIP_PHOTO:
                    bindVipPhotoHolder((PhotoVipHolder) viewHolder, position);
                    break;

                case TYPE_TOPIC:
                    bindTopicHolder((TopicHolder) viewHolder);
                    break;

                case TYPE_USER:
                    bindUserInfoHolder((UserInfoHolder) viewHolder);
                    break;

                case TYPE_HOBBY:
                    bindHobbyHolder((HobbyHolder) viewHolder);
                    break;

                case TYPE_TAG:
                    bindTagHolder((TagHolder) viewHolder);
                    break;

                case TYPE_BROWSER:
                    bindBrowserHolder((BrowserHolder) viewHolder);
                    break;


                default:
                    break;
            }
        }

        /**
         * 获取照片总行数
         */
        public int getMyPhotoItemCount(){
            // Counts only the rows after the first row of four, i.e. ceil(size/4) - 1. Nine photos
            // give 2, eight give 1, five give 1, and four or fewer, or a null list, give 0.
            int count = 0;
            if (MyPhotoArray!=null && MyPhotoArray.size()>4) {
                count = MyPhotoArray.size();
                count = count / 4;
                // An exact multiple of four leaves no partial row, so one is dropped: 8/4 = 2
                // becomes 1.
                count = MyPhotoArray.size() % 4 == 0 ? count - 1 : count;
            }
            return count;
        }


        /**
         * 获取照片总行数
         */
        public int getVipPhotoItemCount(){
            // Same rule as the my-photo count: 13 VIP photos give 3 and 12 give 2.
            int count = 0;
            if (VipPhotoArray!=null && VipPhotoArray.size()>4) {
                count = VipPhotoArray.size();
                count = count / 4;
                count = VipPhotoArray.size() % 4 == 0 ? count - 1 : count;
            }
            return count;
        }

        /**
         * 获取照片数据索引
         */
        public int getMyPhotoItem(int postion){
            int photoRows = getMyPhotoItemCount();
            int start = 2;
            int curPostion = postion - start;
            // The expression reduces to position - 2, the row index inside the my-photo section;
            // position 3 gives row 1.
            int curPhotoIndex = (photoRows - (photoRows - curPostion));
            return curPhotoIndex;
        }

        public int getVipPhotoItem(int postion){
            int photoRows = getVipPhotoItemCount();
            int photoCount = getMyPhotoItemCount()+photoRows;
            int start = 3;
            int curPostion = postion - start;
            // The expression reduces to position - 3 - m, where m is the my-photo row count. With
            // m = 2, position 5 gives VIP row 0 and position 6 gives row 1.
            int curPhotoIndex = (photoRows - (photoCount -curPostion));
            return curPhotoIndex;
        }

        @Override
        public int getItemCount() {
            // Ten fixed positions plus the extra photo rows. The fixed ones are header,
            // impression, the first row of each photo section, topic, user, hobby, tag, browser,
            // and a tenth that maps to 9.
            if (MyPhotoArray!=null && VipPhotoArray!=null) {
                return 10+getMyPhotoItemCount()+getVipPhotoItemCount();
            }else if (MyPhotoArray!=null)
                return 10+getMyPhotoItemCount();
            else if (VipPhotoArray!=null)
                return 10+getVipPhotoItemCount();
            else
                return 10;
        }

        /**
         * Each photo section takes one more position than its count method returns, because the
         * first row of four is always there. With m and v as the two row counts, my photos sit at
         * 2 to 2+m and VIP photos at m+3 to m+3+v. Example with 9 and 5 photos (m=2, v=1): 0
         * header, 1 impression, 2-4 my photos, 5-6 VIP photos, 7 topic, 8 user, 9 hobby, 10 tag,
         * 11 browser, and 12 yields 9.
         */
        @Override
        public int getItemViewType(int position) {

            // The photo checks run before the header test, and position 0 falls through both
            // because it is below 2. Even with no photos, position 2 is still a my-photo row.
            if (position>=2 && getMyPhotoItemCount() - (position-2)>=0){
                return TYPE_MY_PHOTO;
            }else if (position>=getMyPhotoItemCount()+2 && getVipPhotoItemCount() - (position-getMyPhotoItemCount()-2)>=0){
                return TYPE_VIP_PHOTO;
            }else if (position == 0)
                return TYPE_HEADER;
            else
            {
                if (position == 1){
                    // The impression row needs both IsQueen equal to 1 and a non-null impress.
                    if (userInfo.IsQueen==1 && impress!=null){
                        return TYPE_IMPRESSION;
                    }else
                        return 10;
                }else{
                    // Subtracting the extra photo rows maps the remaining positions onto the type
                    // values. Position m+v+3 gives 3, the last VIP row, and m+v+4 to m+v+8 give
                    // TYPE_TOPIC to TYPE_BROWSER. The final position gives 9, which no case in
                    // onBindViewHolder binds.
                    return position - getMyPhotoItemCount()-getVipPhotoItemCount();

                }
            }
        }

        protected class BrowserHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public LinearLayout pnlBrowser;
            public TextView labBrowserTitle;
            public ProgressBar progWaiting;
            public RecyclerView browserListView;

            public BrowserHolder(View itemView) {
                super(itemView);
                pnlBrowser = (LinearLayout)itemView.findViewById(R.id.pnlBrowser);
                labBrowserTitle = (TextView)itemView.findViewById(R.id.labBrowserTitle);
                progWaiting = (ProgressBar)itemView.findViewById(R.id.progWaiting);

                browserListView = (RecyclerView) itemView.findViewById(R.id.browserListView);
                // Browsers scroll sideways in their own horizontal list inside this row.
                browserListView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(UserShowActivity.this, LinearLayoutManager.HORIZONTAL, false);
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                browserListView.setLayoutManager(mLayoutManager);
            }

            @Override
            public void onClick(View v) {

            }
        }

        protected class TagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout pnlTags;
            public LinearLayout pnlTagsBody;
            public TextView labTagTitle;

            public TagHolder(View v) {
                super(v);
                pnlTags = (LinearLayout) v.findViewById(R.id.pnlTags);
                pnlTagsBody = (LinearLayout) v.findViewById(R.id.pnlTagsBody);
                labTagTitle = (TextView) v.findViewById(R.id.labTagTitle);
            }

            @Override
            public void onClick(View view) {

            }
        }

        protected void bindTopHolder(TopHolder viewHolder) {
            Utility.println("bindTopHolder userInfo.Attention=" + userInfo.Attention);
            viewHolder.btnAttentions.setText("关注" + userInfo.Attention);
            viewHolder.btnFans.setText("粉丝" + userInfo.Fans);
        }

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.labLove || view.getId() == R.id.labSex|| view.getId() == R.id.labHubby){
                // A user who is not logged in is sent to login first; a logged-in user gets the
                // VIP dialog.
                if (!LoginHelper.isLogin()){
                    new LoginHelper(UserShowActivity.this).readyLogin();
                }else
                    Utility.showConfirmDialog(UserShowActivity.this, getString(R.string.user_show_govip), getString(R.string.txt_dialog_photo_vip_canfirm), getString(R.string.txt_dialog_photo_vip_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(UserShowActivity.this,VipActivity.class);
                            startActivity(intent);

                        }
                    });
            }else if (view.getId() == R.id.labHobbyEmpty){
                Utility.showToast(getApplicationContext(), UserShowActivity.this.getString(R.string.user_show_request_update,getOwnerWord()), 0);

            }
        }

        protected void bindTopicHolder(TopicHolder viewHolder) {
            // The holder can be bound again, so old topic frames are removed before the new ones
            // are added; otherwise they would pile up.
            viewHolder.pnlTopicBody.removeAllViews();
            //设置数据
            if (topicList!=null && topicList.size()>0){
                viewHolder.labNoTopic.setVisibility(View.GONE);
                viewHolder.pnlTopicBody.setVisibility(View.VISIBLE);
                // More shows only when the total count is larger than the number of topics loaded
                // here.
                if (topicCount>topicList.size())
                    viewHolder.btnMore.setVisibility(View.VISIBLE);
                else
                    viewHolder.btnMore.setVisibility(View.GONE);
                viewHolder.labTitle.setText(getString(R.string.user_show_topic_title1,getOwnerWord(),topicCount));
                for (int i=0;i<topicList.size();i++){
                    Topic item = topicList.get(i);
                    LayoutInflater inflater = LayoutInflater.from(viewHolder.pnlTopic.getContext());
                    View frame = inflater.inflate(R.layout.lib_item_topic, null);

                    TextView labTitle = (TextView) frame.findViewById(R.id.labTitle);
                    TextView labDate = (TextView) frame.findViewById(R.id.labDate);
                    View pnlLine = frame.findViewById(R.id.pnlLine);
                    labTitle.setText(item.Title);
                    // Date takes CreateTime as milliseconds since the epoch.
                    labDate.setText(StringUtils.formatSmartDateTime(new Date(item.CreateTime), "yyyy-MM-dd HH:mm:ss"));
                    // The last frame drops its divider unless the More button follows it.
                    if (i==topicList.size()-1 && topicCount<=topicList.size())
                        pnlLine.setVisibility(View.INVISIBLE);

                    // Every frame carries the btnMore id, so a tap on any topic reaches the
                    // holder's onClick with the same id as More.
                    frame.setId(R.id.btnMore);
                    frame.setOnClickListener(viewHolder);

                    viewHolder.pnlTopicBody.addView(frame);

                }
            }else {
                viewHolder.labNoTopic.setVisibility(View.VISIBLE);
                viewHolder.pnlTopicBody.setVisibility(View.GONE);
                viewHolder.btnMore.setVisibility(View.GONE);
            }

        }

        protected void bindUserInfoHolder(UserInfoHolder viewHolder) {

            // An IsVerify of 1 counts as verified. Zero or below shows the verify_0 text, and any
            // other value shows verify_2.
            if(userInfo.IsVerify==1){
                viewHolder.imgVerify.setVisibility(View.VISIBLE);
                viewHolder.labNoVerify.setVisibility(View.GONE);
                //视频验证
                if (userExtendInfo.VCR!=null && userExtendInfo.VCR.length()>0){
                    viewHolder.pnlVCR.setVisibility(View.VISIBLE);
                    final ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(userExtendInfo.VCRThumb, viewHolder.imgVCR,
                            TataApplication.getAppSetting().userIconOptions,
                            TataApplication.getAppSetting().imageLoadingListener);
                    // The play button reads the VCR value back from its tag when clicked.
                    viewHolder.btnPlayVCR.setTag(userExtendInfo.VCR);
                }
                else
                    viewHolder.pnlVCR.setVisibility(View.GONE);
            }else {
                viewHolder.imgVerify.setVisibility(View.GONE);
                viewHolder.labNoVerify.setVisibility(View.VISIBLE);
                if(userInfo.IsVerify<=0)
                    viewHolder.labNoVerify.setText(R.string.user_show_verify_0);
                else
                    viewHolder.labNoVerify.setText(R.string.user_show_verify_2);

                viewHolder.pnlVCR.setVisibility(View.GONE);
            }

            if(userInfo.Birthday!=null){
                viewHolder.pnlAge.setVisibility(View.VISIBLE);
                Date birdate= StringUtils.parseDate(userInfo.Birthday, new SimpleDateFormat("yyyy-MM-dd"));
                // Falls back to the unpadded pattern, e.g. 1990-3-7. When both patterns fail, the
                // age row is hidden instead of showing an age.
                if (birdate==null)
                    birdate= StringUtils.parseDate(userInfo.Birthday, new SimpleDateFormat("yyyy-M-d"));
                if (birdate!=null)
                    viewHolder.labAge.setText(Utility.getAge(birdate)+"岁");
                else
                    viewHolder.pnlAge.setVisibility(View.GONE);
            }else
                viewHolder.pnlAge.setVisibility(View.GONE);

            if(userInfo.Hometown !=null && userInfo.Hometown.length()>0){
                viewHolder.pnlHometown.setVisibility(View.VISIBLE);
                viewHolder.labHometown.setText(userInfo.Hometown);
            }else
                viewHolder.pnlHometown.setVisibility(View.GONE);

            viewHolder.labId.setText(userInfo.CongHao.toString());

            if(userExtendInfo.Height !=null && userExtendInfo.Height.length()>0){
                viewHolder.pnlHeight.setVisibility(View.VISIBLE);
                viewHolder.labHeight.setText(userExtendInfo.Height);
            }else
                viewHolder.pnlHeight.setVisibility(View.GONE);

            if(userExtendInfo.Weight !=null && userExtendInfo.Weight.length()>0){
                viewHolder.pnlWeight.setVisibility(View.VISIBLE);
                viewHolder.labWeight.setText(userExtendInfo.Weight);
            }else
                viewHolder.pnlWeight.setVisibility(View.GONE);

            if(userExtendInfo.Job !=null && userExtendInfo.Job.length()>0){
                viewHolder.pnlJob.setVisibility(View.VISIBLE);
                viewHolder.labJob.setText(userExtendInfo.Job);
            }else
                viewHolder.pnlJob.setVisibility(View.GONE);

            if(userExtendInfo.LoveStatus !=null && userExtendInfo.LoveStatus.length()>0){
                viewHolder.pnlLoveStatus.setVisibility(View.VISIBLE);
                viewHolder.labLoveStatus.setText(userExtendInfo.LoveStatus);
            }else
                viewHolder.pnlLoveStatus.setVisibility(View.GONE);

            if(userExtendInfo.Love !=null && userExtendInfo.Love.length()>0){
                viewHolder.pnlLove.setVisibility(View.VISIBLE);
                // Love, sex and hubby values show only to a logged-in VIP. Everyone else sees a
                // yellow underlined prompt whose click goes through onClick to login or the VIP
                // dialog.
                if (LoginHelper.isLogin() && TataApplication.getTicket().IsVip>0) {
                    viewHolder.labLove.setText(userExtendInfo.Love);
                    // Clearing the listener, colour and paint flags undoes a prompt left by an
                    // earlier bind of this holder.
                    viewHolder.labLove.setOnClickListener(null);
                    viewHolder.labLove.setTextColor(getResources().getColor(R.color.txt_dark_gray));
                    viewHolder.labLove.getPaint().setFlags(0);
                }else {
                    viewHolder.labLove.setText(R.string.user_show_neenvip);
                    viewHolder.labLove.setOnClickListener(this);
                    viewHolder.labLove.setTextColor(getResources().getColor(R.color.yellow));
                    viewHolder.labLove.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }else
                viewHolder.pnlLove.setVisibility(View.GONE);

            if(userExtendInfo.Sex !=null && userExtendInfo.Sex.length()>0){
                viewHolder.pnlSex.setVisibility(View.VISIBLE);
                if (LoginHelper.isLogin() && TataApplication.getTicket().IsVip>0) {
                    viewHolder.labSex.setText(userExtendInfo.Sex);
                    viewHolder.labSex.setOnClickListener(null);
                    viewHolder.labSex.setTextColor(getResources().getColor(R.color.txt_dark_gray));
                    viewHolder.labSex.getPaint().setFlags(0);
                }else {
                    viewHolder.labSex.setText(R.string.user_show_neenvip);
                    viewHolder.labSex.setOnClickListener(this);
                    viewHolder.labSex.setTextColor(getResources().getColor(R.color.yellow));
                    viewHolder.labSex.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }else
                viewHolder.pnlSex.setVisibility(View.GONE);

            if(userExtendInfo.Hubby !=null && userExtendInfo.Hubby.length()>0){
                viewHolder.pnlHubby.setVisibility(View.VISIBLE);
                if (LoginHelper.isLogin() && TataApplication.getTicket().IsVip>0) {
                    viewHolder.labHubby.setText(userExtendInfo.Hubby);
                    viewHolder.labHubby.setOnClickListener(null);
                    viewHolder.labHubby.setTextColor(getResources().getColor(R.color.txt_dark_gray));
                    viewHolder.labHubby.getPaint().setFlags(0);
                }else {
                    viewHolder.labHubby.setText(R.string.user_show_neenvip);
                    viewHolder.labHubby.setOnClickListener(this);
                    viewHolder.labHubby.setTextColor(getResources().getColor(R.color.yellow));
                    viewHolder.labHubby.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }else
                viewHolder.pnlHubby.setVisibility(View.GONE);

            if(userExtendInfo.Sign !=null && userExtendInfo.Sign.length()>0){
                viewHolder.pnlSign.setVisibility(View.VISIBLE);
                viewHolder.labSign.setText(userExtendInfo.Sign);
            }else
                viewHolder.pnlSign.setVisibility(View.GONE);

            // Show every separator, then hide the one of the last visible row
            for (int i=viewHolder.septallines.size()-1;i>=0;i--)
            { View item = viewHolder.septallines.get(i);
                // Restores separators hidden by an earlier bind of this reused holder.
                if (item.getVisibility()==View.GONE )
                    item.setVisibility(View.VISIBLE);
            }
            // Walks back from the end and stops at the first separator whose parent is visible. It
            // must run after every row's visibility above has been set, and it takes each
            // separator's direct parent to be its row.
            for (int i=viewHolder.septallines.size()-1;i>=0;i--) {
                View item = viewHolder.septallines.get(i);
                View pane = (View)item.getParent();
                if (pane.getVisibility()==View.VISIBLE){
                    item.setVisibility(View.GONE);
                    break;
                }
            }


        }

        protected void bindHobbyHolder(HobbyHolder viewHolder) {

            boolean hasHobby = false;
            // Width left for tag text, in pixels: screen width minus both side paddings and the
            // title column. For example, 1080 - 2*30 - 200 = 820.
            float allocWidth = getWindowManager().getDefaultDisplay().getWidth()
                    - getResources().getDimension(R.dimen.form_padding_left)*2
                    - getResources().getDimension(R.dimen.form_field_title_width);

            if(userExtendInfo.Sports !=null && userExtendInfo.Sports.length()>0){
                viewHolder.pnlSports.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labSports, allocWidth, userExtendInfo.Sports);
                hasHobby = true;
            }else
                viewHolder.pnlSports.setVisibility(View.GONE);

            if(userExtendInfo.Music !=null && userExtendInfo.Music.length()>0){
                viewHolder.pnlMisuc.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labMisuc, allocWidth, userExtendInfo.Music);
                hasHobby = true;
            }else
                viewHolder.pnlMisuc.setVisibility(View.GONE);

            if(userExtendInfo.Book !=null && userExtendInfo.Book.length()>0){
                viewHolder.pnlBook.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labBook, allocWidth, userExtendInfo.Book);
                hasHobby = true;
            }else
                viewHolder.pnlBook.setVisibility(View.GONE);

            if(userExtendInfo.Cartoon !=null && userExtendInfo.Cartoon.length()>0){
                viewHolder.pnlCartoon.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labCartoon, allocWidth, userExtendInfo.Cartoon);
                hasHobby = true;
            }else
                viewHolder.pnlCartoon.setVisibility(View.GONE);

            if(userExtendInfo.Movie !=null && userExtendInfo.Movie.length()>0){
                viewHolder.pnlMovie.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labMovie, allocWidth, userExtendInfo.Movie);
                hasHobby = true;
            }else
                viewHolder.pnlMovie.setVisibility(View.GONE);

            if(userExtendInfo.Food !=null && userExtendInfo.Food.length()>0){
                viewHolder.pnlFood.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labFood, allocWidth, userExtendInfo.Food);
                hasHobby = true;
            }else
                viewHolder.pnlFood.setVisibility(View.GONE);

            if(userExtendInfo.Travel !=null && userExtendInfo.Travel.length()>0){
                viewHolder.pnlTravel.setVisibility(View.VISIBLE);
                bindTags(viewHolder.labTravel, allocWidth, userExtendInfo.Travel);
                hasHobby = true;
            }else
                viewHolder.pnlTravel.setVisibility(View.GONE);

            // The empty notice shows only when none of the seven hobby rows has text.
            if (!hasHobby){
                viewHolder.labHobbyEmpty.setVisibility(View.VISIBLE);
                // Another user's profile: offer to ask for an update
                if (!TataApplication.getTicket().UserId.equals(userId)){
                    // On the user's own profile, the notice keeps its layout text and gets no
                    // listener from this bind.
                    viewHolder.labHobbyEmpty.setText(getString(R.string.user_show_hobby_empty, getOwnerWord()));
                    viewHolder.labHobbyEmpty.setOnClickListener(this);
                    viewHolder.labHobbyEmpty.setTextColor(getResources().getColor(R.color.yellow));
                    viewHolder.labHobbyEmpty.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }else
                viewHolder.labHobbyEmpty.setVisibility(View.GONE);

            // Show every separator, then hide the one of the last visible row
            for (int i=viewHolder.septallines.size()-1;i>=0;i--)
            { View item = viewHolder.septallines.get(i);
                // Restores separators hidden by an earlier bind of this reused holder.
                if (item.getVisibility()==View.GONE )
                    item.setVisibility(View.VISIBLE);
            }
            // Must run after the hobby rows' visibility is set, for the same reason as in
            // bindUserInfoHolder.
            for (int i=viewHolder.septallines.size()-1;i>=0;i--) {
                View item = viewHolder.septallines.get(i);
                View pane = (View)item.getParent();
                if (pane.getVisibility()==View.VISIBLE){
                    item.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

}
