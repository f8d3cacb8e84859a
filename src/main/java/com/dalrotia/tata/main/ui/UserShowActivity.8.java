package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.adapter.ParallaxRecyclerAdapter.RecyclerAdapterMethods;
import com.dalrotia.tata.libs.dialog.VideoDialog;
import com.dalrotia.tata.libs.entity.Comment;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import java.util.ArrayList;
import java.util.List;

/**
 * This file holds one section of the user profile screen class. It contains the
 * nested adapter and its view holders, which build and wire up the rows shown
 * in the profile list.
 */
public class UserShowActivity extends BaseAcitivity implements OnClickListener{

	private LinearLayoutManager mLayoutManager;
	private ImageView imgVerify;
	private ImageView imgHead;
	private TextView  txtName;
	private TextView txtAge;
	/**
	 * Stays 0 until a real id is assigned. Every screen opened from here receives this value as
	 * "UserId".
	 */
	private int userId = 0;
	/**
	 * This starts as an empty object so that Gender and UserNick can be read before the profile
	 * loads without a null check.
	 */
	private UserInfo userInfo = new UserInfo();

	private Comment.Comments mComment;

	private TextView labTitle;
	
	/**
	 * This adapter supplies one view holder type per profile section: counts, photos, topics, user
	 * info, hobbies, browsers, impressions, and an empty placeholder.
	 */
	class UserAdapter implements OnClickListener, RecyclerAdapterMethods{
		
		/**
		 * The header section holds the attention and fans buttons. Both pass the profile's userId
		 * and gender to their list screens.
		 */
		protected class TopHolder extends RecyclerView.ViewHolder implements OnClickListener{

			public Button btnAttentions;
			public Button btnFans;
			
			public TopHolder(View itemView) {
				super(itemView);
				btnAttentions = (Button)itemView.findViewById(R.id.btnAttentions);
				btnAttentions.setOnClickListener(this);
				btnFans = (Button)itemView.findViewById(R.id.btnFans);
				btnFans.setOnClickListener(this);

			}

			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.btnAttentions){
					Intent intent = new Intent(getApplicationContext(),AttentionListActivity.class);
					// CLEAR_TOP reuses a list screen that is already in the task, clearing
					// whatever sits above it, instead of stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UserId", userId);
					intent.putExtra("Gender", userInfo.Gender);
					startActivity(intent);
				}else if(v.getId() == R.id.btnFans){
					Intent intent = new Intent(getApplicationContext(),FansListActivity.class);
					// The fans list gets the same flags and extras as the attention list, so both
					// screens receive UserId and Gender.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UserId", userId);
					intent.putExtra("Gender", userInfo.Gender);
					startActivity(intent);
				}
			}

		}
		
		/**
		 * The photo section keeps no view references of its own.
		 */
		protected class PhotoHolder extends RecyclerView.ViewHolder {

			public PhotoHolder(View itemView) {
				super(itemView);
			}

		}
		
		protected class TopicHolder extends RecyclerView.ViewHolder implements OnClickListener{
			private LinearLayout pnlTopic;
			private LinearLayout pnlTopicBody;
			
			public View btnMore;
			public View labNoTopic;

			public TextView labTitle;
			
			public TopicHolder(View itemView) {
				super(itemView);
				// This labTitle belongs to the holder and hides the activity field of the same
				// name.
				labTitle = (TextView) itemView.findViewById(R.id.labTitle);
				labNoTopic = itemView.findViewById(R.id.labNoTopic);
				btnMore = itemView.findViewById(R.id.btnMore);
				btnMore.setOnClickListener(this);
				
				pnlTopic = (LinearLayout) itemView.findViewById(R.id.pnlTopic);
				pnlTopicBody = (LinearLayout) itemView.findViewById(R.id.pnlTopicBody);
			}

			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.btnMore){
					// The topic list opens with no flags, so repeated taps stack separate
					// instances.
					Intent intent = new Intent(getApplicationContext(),UserTopicListActivity.class);
					intent.putExtra("UserId", userId);
					startActivity(intent);
				}
				
			}

		}
		
		/**
		 * The info holder binds every detail panel and the video preview once, when it is created.
		 * Binding data to them happens outside this holder.
		 */
		protected class UserInfoHolder extends RecyclerView.ViewHolder implements OnClickListener
		{
			private View pnlSign;
			private TextView labSign;

			private View pnlHubby;
			private TextView labHubby;

			private View pnlSex;
			private TextView labSex;

			private View pnlLove;
			private TextView labLove;

			private View pnlLoveStatus;
			private TextView labLoveStatus;

			private View pnlJob;
			private TextView labJob;

			private View pnlWeight;
			private TextView labWeight;

			private View pnlHeight;
			private TextView labHeight;

			private View pnlHometown;
			private TextView labHometown;

			private TextView labId;

			private View pnlAge;
			private TextView labAge;

			private List<View> septallines;
			
			private ImageView btnPlayVCR;
			private ImageView imgVCR;
			private View  pnlVCR;

			private View imgVerify;
			private TextView labNoVerify;

			/**
			 * The separator list is created before any lookup so that every add call has a list to
			 * append to.
			 */
			public UserInfoHolder(View itemView) {
				super(itemView);
				septallines = new ArrayList<View>();
				
				labNoVerify = (TextView) itemView.findViewById(R.id.labNoVerify);
				imgVerify = itemView.findViewById(R.id.imgVerify);

				
				pnlVCR = itemView.findViewById(R.id.pnlVCR);
				imgVCR = (ImageView) itemView.findViewById(R.id.imgVCR);
				btnPlayVCR = (ImageView) itemView.findViewById(R.id.btnPlayVCR);
				btnPlayVCR.setOnClickListener(this);

				
				pnlAge = itemView.findViewById(R.id.pnlAge);
				labAge = (TextView) itemView.findViewById(R.id.labAge);
				// Each panel's separator is found by the "septalline" tag and kept in field order:
				// age, hometown, height, weight, job, love status, love, sex, hubby, sign.
				// findViewWithTag returns null when a panel has no such child, so entries can be
				// null.
				septallines.add(pnlAge.findViewWithTag("septalline"));

				labHometown = (TextView) itemView.findViewById(R.id.labHometown);
				pnlHometown = itemView.findViewById(R.id.pnlHometown);
				septallines.add(pnlHometown.findViewWithTag("septalline"));

				labId = (TextView) itemView.findViewById(R.id.labId);

				pnlHeight = itemView.findViewById(R.id.pnlHeight);
				labHeight = (TextView) itemView.findViewById(R.id.labHeight);
				septallines.add(pnlHeight.findViewWithTag("septalline"));

				labWeight = (TextView) itemView.findViewById(R.id.labWeight);
				pnlWeight = itemView.findViewById(R.id.pnlWeight);
				septallines.add(pnlWeight.findViewWithTag("septalline"));

				labJob = (TextView) itemView.findViewById(R.id.labJob);
				pnlJob = itemView.findViewById(R.id.pnlJob);
				septallines.add(pnlJob.findViewWithTag("septalline"));

				labLoveStatus = (TextView) itemView.findViewById(R.id.labLoveStatus);
				pnlLoveStatus = itemView.findViewById(R.id.pnlLoveStatus);
				septallines.add(pnlLoveStatus.findViewWithTag("septalline"));

				pnlLove = itemView.findViewById(R.id.pnlLove);
				labLove = (TextView) itemView.findViewById(R.id.labLove);
				septallines.add(pnlLove.findViewWithTag("septalline"));

				pnlSex = itemView.findViewById(R.id.pnlSex);
				labSex = (TextView) itemView.findViewById(R.id.labSex);
				septallines.add(pnlSex.findViewWithTag("septalline"));

				pnlHubby = itemView.findViewById(R.id.pnlHubby);
				labHubby = (TextView) itemView.findViewById(R.id.labHubby);
				septallines.add(pnlHubby.findViewWithTag("septalline"));

				pnlSign = itemView.findViewById(R.id.pnlSign);
				labSign = (TextView) itemView.findViewById(R.id.labSign);
				septallines.add(pnlSign.findViewWithTag("septalline"));

			}
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.btnPlayVCR){
					// Video playback needs a ticket, and then either a positive IsVip or a ticket
					// UserId equal to this profile's userId. Otherwise a confirm dialog is shown,
					// and confirming it opens VipActivity.
					if(TataApplication.getTicket() != null && (TataApplication.getTicket().IsVip > 0 || TataApplication.getTicket().UserId.equals(userId))) {
						// The button's tag must be set before it can be clicked. A null tag throws
						// here, and the tag's string is handed to VideoDialog unchanged.
						playVCR(v.getTag().toString());
					}else {
						Utility.showConfirmDialog(UserShowActivity.this, getString(R.string.user_show_video_govip), getString(R.string.txt_dialog_photo_vip_canfirm), getString(R.string.txt_dialog_photo_vip_cancel),  new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(), VipActivity.class);
								startActivity(intent);
							}
						});
					}
				}
			}
			
			
			/**
			 * The dialog is built on the activity rather than the application context because a
			 * dialog window needs an activity token.
			 */
			private void playVCR(String tag) {
				VideoDialog mVideoDialog = new VideoDialog(UserShowActivity.this,tag);
				mVideoDialog.show();
				// The width is set after show() so it applies to the window actually on screen. It
				// is the display width minus 40dp, for example 1080px minus 120px at density 3,
				// giving 960px. The height wraps the content.
				mVideoDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth()-Utility.dip2px(UserShowActivity.this,40), ViewGroup.LayoutParams.WRAP_CONTENT);
			}

		}

		/**
		 * The hobby holder wires the seven hobby panels. Its click handler does nothing.
		 */
		protected class HobbyHolder extends RecyclerView.ViewHolder implements OnClickListener
		{
			private View pnlTravel;
			private LinearLayout labTravel;

			private View pnlFood;
			private LinearLayout labFood;

			private View pnlMovie;
			private LinearLayout labMovie;

			private View pnlCartoon;
			private LinearLayout labCartoon;

			private View pnlBook;
			private LinearLayout labBook;

			private View pnlMisuc;
			private LinearLayout labMisuc;

			private View pnlSports;
			private LinearLayout labSports;

			private TextView labHobbyEmpty;

			private List<View> septallines;
			public HobbyHolder(View itemView) {
				super(itemView);
				septallines = new ArrayList<View>();
				labHobbyEmpty = (TextView) itemView.findViewById(R.id.labHobbyEmpty);

				pnlSports = itemView.findViewById(R.id.pnlSports);
				labSports = (LinearLayout) itemView.findViewById(R.id.labSports);
				// Hobby separators are collected in the order sports, music, book, cartoon, movie,
				// food, travel. As in the info holder, an entry is null if its panel lacks the
				// tag.
				septallines.add(pnlSports.findViewWithTag("septalline"));

				pnlMisuc = itemView.findViewById(R.id.pnlMisuc);
				labMisuc = (LinearLayout) itemView.findViewById(R.id.labMisuc);
				septallines.add(pnlMisuc.findViewWithTag("septalline"));

				pnlBook = itemView.findViewById(R.id.pnlBook);
				labBook = (LinearLayout) itemView.findViewById(R.id.labBook);
				septallines.add(pnlBook.findViewWithTag("septalline"));

				pnlCartoon = itemView.findViewById(R.id.pnlCartoon);
				labCartoon = (LinearLayout) itemView.findViewById(R.id.labCartoon);
				septallines.add(pnlCartoon.findViewWithTag("septalline"));

				pnlMovie = itemView.findViewById(R.id.pnlMovie);
				labMovie = (LinearLayout) itemView.findViewById(R.id.labMovie);
				septallines.add(pnlMovie.findViewWithTag("septalline"));

				pnlFood = itemView.findViewById(R.id.pnlFood);
				labFood = (LinearLayout) itemView.findViewById(R.id.labFood);
				septallines.add(pnlFood.findViewWithTag("septalline"));

				pnlTravel = itemView.findViewById(R.id.pnlTravel);
				labTravel = (LinearLayout) itemView.findViewById(R.id.labTravel);
				septallines.add(pnlTravel.findViewWithTag("septalline"));
			}

			@Override
			public void onClick(View v) {
				
			}

		}
		
		/**
		 * Browser section: a title, a waiting spinner and a horizontal nested list.
		 */
		protected class BrowserHolder extends RecyclerView.ViewHolder implements OnClickListener{
			public LinearLayout pnlBrowser;
			public TextView labBrowserTitle;
			public ProgressBar progWaiting;
			public RecyclerView browserListView;
			
			public BrowserHolder(View itemView) {
				super(itemView);
				pnlBrowser = (LinearLayout) itemView.findViewById(R.id.pnlBrowser);
				labBrowserTitle = (TextView)  itemView.findViewById(R.id.labBrowserTitle);
				progWaiting = (ProgressBar)  itemView.findViewById(R.id.progWaiting);
				browserListView = (RecyclerView)  itemView.findViewById(R.id.browserListView);
				//如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
				browserListView.setHasFixedSize(true);
				// This local manager is separate from the activity's mLayoutManager field. Each
				// holder builds its own because a LayoutManager can be attached to only one
				// RecyclerView.
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(UserShowActivity.this,LinearLayoutManager.HORIZONTAL,false);
				mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				browserListView.setLayoutManager(mLayoutManager);
			}

			@Override
			public void onClick(View v) {
			}

		}
		
		/**
		 * Placeholder holder with no bound views.
		 */
		protected class nilHolder extends RecyclerView.ViewHolder {

			public nilHolder(View itemView) {
				super(itemView);
			}

		}
		
		protected class ImpressionHolder extends RecyclerView.ViewHolder implements OnClickListener{
			
			public TextView txtImpressionTitle;
			public LinearLayout layoutItem01;
			
			public TextView txtBeautyScore;
			public TextView txtServiceScore;
			
			public ProgressBar ratingbar;
			
			public TextView txtTag01;
			public TextView txtTag02;
			public TextView txtTag03;
			
			public ImageView imgHead;
			public TextView txtName;
			public TextView txtAge;
			public TextView txtContent;
			public TextView txtTime;
			
			public LinearLayout layComment;
			
			public ProgressBar ratingbar02;
			
			public TextView txtName02;
			public TextView txtAge02;
			public TextView txtContent02;
			public ImageView imgHead02;
			public TextView txtTime02;
			public View line;
			public LinearLayout layoutItem02;
			
			public LinearLayout tagLayout01;
			public LinearLayout layImpress;
			
			public TextView btnMoreComment;

			public ImpressionHolder(View itemView) {
				super(itemView);
				
				btnMoreComment = (TextView) itemView.findViewById(R.id.btnMoreComment);
				
				ratingbar = (ProgressBar) itemView.findViewById(R.id.ratingbar);
				
				txtImpressionTitle = (TextView) itemView.findViewById(R.id.txtImpressionTitle);
				ratingbar02 = (ProgressBar) itemView.findViewById(R.id.ratingbar02);
				
				tagLayout01 = (LinearLayout) itemView.findViewById(R.id.tagLayout01);
				
				line = itemView.findViewById(R.id.line);
				
				layoutItem02 = (LinearLayout) itemView.findViewById(R.id.layoutItem02);
				layoutItem01 = (LinearLayout) itemView.findViewById(R.id.layoutItem01);
				
				txtBeautyScore = (TextView) itemView.findViewById(R.id.txtBeautyScore);
				txtServiceScore = (TextView) itemView.findViewById(R.id.txtServiceScore);
				
				layComment = (LinearLayout) itemView.findViewById(R.id.layComment);
				
				txtTag01 = (TextView) itemView.findViewById(R.id.txtTag01);
				txtTag02 = (TextView) itemView.findViewById(R.id.txtTag02);
				txtTag03 = (TextView) itemView.findViewById(R.id.txtTag03);
				txtAge = (TextView) itemView.findViewById(R.id.txtAge);
				txtAge02 = (TextView) itemView.findViewById(R.id.txtAge02);
				txtContent = (TextView) itemView.findViewById(R.id.txtContent);
				txtContent02 = (TextView) itemView.findViewById(R.id.txtContent02);
				txtTime = (TextView) itemView.findViewById(R.id.txtTime);
				txtTime02 = (TextView) itemView.findViewById(R.id.txtTime02);
				txtName = (TextView) itemView.findViewById(R.id.txtName);
				layImpress =  (LinearLayout) itemView.findViewById(R.id.layImpress);
				txtName02 = (TextView) itemView.findViewById(R.id.txtName02);
				
				imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
				imgHead02 = (ImageView) itemView.findViewById(R.id.imgHead02);
				
				imgHead.setOnClickListener(this);
				imgHead02.setOnClickListener(this);
				btnMoreComment.setOnClickListener(this);
				

			}

			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.imgHead){
					// Each avatar tap stacks a new instance of this same activity, with no flags,
					// for the commenter's user id.
					Intent intent = new Intent(UserShowActivity.this,UserShowActivity.class);
					// This assumes mComment is loaded and holds at least one comment. Otherwise
					// the get(0) call throws.
					intent.putExtra("UserId", mComment.Comment.get(0).UserId);
					startActivity(intent);
				}else if(v.getId() == R.id.imgHead02){
					Intent intent = new Intent(UserShowActivity.this,UserShowActivity.class);
					// This second avatar needs at least two loaded comments. With only one, get(1)
					// throws.
					intent.putExtra("UserId", mComment.Comment.get(1).UserId);
					startActivity(intent);
					
				}else if(v.getId() == R.id.btnMoreComment){
					// The impression list gets the profile nickname and id, not the commenters'
					// ids.
					Intent intent = new Intent(UserShowActivity.this, MyImpressionActivity.class);
					intent.putExtra("userNick", userInfo.UserNick);
					intent.putExtra("UserId", userId);
					startActivity(intent);
				}
				
			}

		}

	}

}
