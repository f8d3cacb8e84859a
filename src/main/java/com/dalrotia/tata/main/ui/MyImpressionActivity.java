/*
 * Shows a user's credit evaluation: beauty and service scores, up to three impression tags and a
 * paged list of comments. The profile owner can also reply to comments that have no reply yet.
 * loadData fetches one page by a comment-id cursor, fills the score header, and replaces or
 * extends mComment, which MyImpressionAdapter renders. Pull-to-refresh reloads from cursor 0, and
 * scrolling loads the next page while hasMore holds. Tapping an unreplied comment opens the reply
 * panel and stores its id on the send button, which onClick reads back to call submitCommentReply.
 */
package com.dalrotia.tata.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.listener.OnScrollMoreListener.OnLoadMoreListener;
import com.dalrotia.listener.SmileListener;
import com.dalrotia.tata.chat.fragment.SmileFragment;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.Comment;
import com.dalrotia.tata.libs.entity.Impress;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.SmileData;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.RoundedImageView;
import com.dalrotia.tata.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The viewer counts as the owner when UserId equals the logged-in ticket's id. That test gates
 * replying, the reply button, and the wording of the titles and reply lines.
 */
public class MyImpressionActivity extends BaseAcitivity implements OnClickListener, SmileListener {
	private TextView txtImpression, txtNoImpression, labTitle;
	/**
	 * Nick of the profile owner from the intent; it is used only to prefix reply lines when
	 * someone else is viewing.
	 */
	private String UserNick;
	/**
	 * Id of the profile being shown. A zero from the intent is replaced in onCreate by the
	 * logged-in user's id.
	 */
	private int UserId;
	private LinearLayout pnlNoImpression, tagLayout01, pnlNoData, pnlChatLayout,
			llSend;
	private RelativeLayout pnlComment;
	private TextView txtSmile;
	private EditText EditContent;
	private ViewPager pagerSmile;
	private TextView txtTag01, txtTag02, txtTag03;
	private TextView txtBeautyScore, txtServiceScore;
	private ProgressBar progHeader, ratingbar, ratingbar02;
	private ListView listView;
	private Impress impress;
	/**
	 * Comments loaded so far, in page order. The last element's CommentId is the cursor for the
	 * next page. Stays null until the first response.
	 */
	private List<Comment> mComment;
	private MyImpressionAdapter adapter;
	private static final int PAGE_SIZE = 20;
	/**
	 * Set to true at the start of each load and cleared when a page comes back shorter than
	 * PAGE_SIZE.
	 */
	private boolean hasMore = true;
	/**
	 * Text of EditContent captured just before each edit, for the comparison in textChaged.
	 */
	private String textChage;
	private PullToRefreshListView pullToRefreshListView;
	private OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(
			new OnLoadMoreListener() {

				@Override
				public void onLoadMore(AbsListView view) {
					// Skips paging before the first bind, on an empty list, or after a short page.
					if (adapter == null || adapter.getCount() <= 0 || !hasMore)
						return;
					// Cursor for the next page is the id of the last comment already shown.
					long commentId = 0;
					if (mComment.size() > 0)
						commentId = mComment.get(mComment.size() - 1).CommentId;
					loadData(commentId);
				}
			});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or zero UserId extra means the logged-in user's own page.
		UserId = getIntent().getIntExtra("UserId", 0);
		UserNick = getIntent().getStringExtra("userNick");
		if(UserId==0)
			UserId = TataApplication.getTicket().UserId;
		setContentView(R.layout.activity_my_impression);
		initView();
	}

	private void initView() {
		pnlNoImpression = (LinearLayout) findViewById(R.id.pnlNoImpression)  ;
		tagLayout01 = (LinearLayout) findViewById(R.id.tagLayout01);
		pnlNoData = (LinearLayout) findViewById(R.id.pnlNoData);
		pnlComment = (RelativeLayout) findViewById(R.id.pnlComment);
		pnlChatLayout = (LinearLayout) findViewById(R.id.pnlChatLayout);
		llSend = (LinearLayout) findViewById(R.id.llSend);
		llSend.setOnClickListener(this);
		pagerSmile = (ViewPager) findViewById(R.id.pagerSmile);
		// Emoji pages for the reply field; their picks come back through SimleDrableEditext.
		pagerSmile.setAdapter(new SmileFragmentAdapter(
				getSupportFragmentManager()));
		EditContent=(EditText) findViewById(R.id.EditContent);
		EditContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus hides an open emoji pager. The item-click handler relies on this
				// hide running before it shows the pager again.
				if (hasFocus && pagerSmile.getVisibility() == View.VISIBLE) {
					pagerSmile.setVisibility(View.GONE);
				}
				
			}
		});
		txtImpression = (TextView) findViewById(R.id.txtImpression);
		txtNoImpression = (TextView) findViewById(R.id.txtNoImpression);
		labTitle = (TextView) findViewById(R.id.labTitle);
		// Titles keep their layout wording for the owner and switch to third-person text when
		// viewing someone else.
		if(UserId != TataApplication.getTicket().UserId.intValue()){
			labTitle.setText("她的信用评价");
			txtNoImpression.setText("暂无印象");
			txtImpression.setText("大家对她的印象");
		}
			
		txtSmile = (TextView) findViewById(R.id.txtSmile);
		txtSmile.setOnClickListener(this);
		txtTag01 = (TextView) findViewById(R.id.txtTag01);
		txtTag02 = (TextView) findViewById(R.id.txtTag02);
		txtTag03 = (TextView) findViewById(R.id.txtTag03);
		txtBeautyScore = (TextView) findViewById(R.id.txtBeautyScore);
		txtServiceScore = (TextView) findViewById(R.id.txtServiceScore);
		progHeader = (ProgressBar) findViewById(R.id.progHeader);
		ratingbar = (ProgressBar) findViewById(R.id.ratingbar);
		ratingbar02 = (ProgressBar) findViewById(R.id.ratingbar02);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.main_refresh_list);
		pullToRefreshListView.setVisibility(View.GONE);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull always reloads from the first page, replacing the current list.
						loadData(0);
					}
				});
		pullToRefreshListView.onRefreshComplete();
		listView = pullToRefreshListView.getRefreshableView();
		listView.setFooterDividersEnabled(true);
		listView.setOnScrollListener(onScrollMoreListener);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Replies are allowed only for the owner and only while no reply panel is open.
				// The pull-to-refresh header takes list position 0, so position p maps to mComment
				// index p-1. For example, with 20 comments the last row is position 20, which is
				// index 19.
				if (pnlChatLayout.getVisibility() == View.GONE
						&& UserId == TataApplication.getTicket().UserId
						&& mComment != null
						&& position <= mComment.size()) {
					// list positions are offset by the pull-to-refresh header
					Comment c = mComment.get(position - 1);
					// Already-replied comments do nothing. The comment id is kept on the send
					// button for onClick. requestFocus runs first, so its focus handler's hide
					// happens before OpenSmileLayout shows the pager.
					if(TextUtils.isEmpty(c.ReplyContent)){
						pnlChatLayout.setVisibility(View.VISIBLE);
						llSend.setTag(c.CommentId);
						EditContent.requestFocus();
						OpenSmileLayout();
						EditContent.setHint("回复"+c.UserNick);
					}
				}
			}
		});
		EditContent.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field closes the emoji pager. Returning false lets the EditText
				// still handle the touch.
				CloseSmileLayout();
				return false;
			}
		});
		EditContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textChaged(s, start, before, count);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				textChage=s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			
			}
		});
		
		// First load uses cursor 0, so the whole list and header are filled.
		loadData(0);
	}
	
	/**
	 * Hands the new text to SmileData.EditSmile only when its string differs from the pre-edit
	 * snapshot. So a setText with identical characters, such as the one in insertIntoEdit, is not
	 * processed a second time.
	 */
	public void textChaged(CharSequence s, int start, int before, int count){
		if(!s.toString().equals(textChage)){
			SmileData.EditSmile(s.toString(), start, count, EditContent);
		}
	}

	/**
	 * Shows the list only once at least one comment exists. The adapter is created on first use
	 * and only notified afterwards, since it reads mComment directly.
	 */
	private void bindList() {
		if (mComment != null && mComment.size() > 0) {
			pullToRefreshListView.setVisibility(View.VISIBLE);
			if (adapter != null) {

				adapter.notifyDataSetChanged();
			} else {
				adapter = new MyImpressionAdapter();
				listView.setAdapter(adapter);
			}
		}
	}
	/**
	 * Receives an emoji's drawable id and its text token, and puts the token into the reply field.
	 */
	@Override
	public void SimleDrableEditext(int id,String s) {
		insertIntoEdit(id,s, EditContent);
	}
	public void insertIntoEdit(int id,String s, EditText mEditText) {
		String text = s;
		// One ImageSpan covers the whole token, so the field shows the image while the token's
		// characters stay in the text.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Drawable drawable = getResources().getDrawable(id);
		// The image is drawn at two thirds of its intrinsic size; for example, 60x60 becomes
		// 40x40.
		drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()/1.5),  (int)(drawable.getIntrinsicHeight()/1.5));
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		builder.setSpan(imageSpan, 0, text.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		int index = mEditText.getSelectionStart();
		Editable editable = mEditText.getEditableText();
		// With no selection or the cursor at the end, the token is appended; otherwise it goes in
		// at the cursor.
		if (index < 0 || index >= editable.length()) {
			editable.append(builder);
		} else {
			editable.insert(index, builder);
		}
		mEditText.setText(editable);
		// The cursor moves past the token only if the new position is under 140. For example,
		// cursor 130 plus a 12-character token gives 142, and the cursor is not moved.
		if((builder.length()+index)<140){
			mEditText.setSelection(builder.length()+index);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open reply panel before it leaves the screen.
		if(pnlChatLayout.getVisibility()==View.VISIBLE){
			pnlChatLayout.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
		
	}

	/**
	 * commentId 0 loads the first page and replaces mComment. Any other id loads the page after
	 * that comment and appends it.
	 */
	public void loadData(final long commentId) {
		hasMore = true;
		progHeader.setVisibility(View.VISIBLE);
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", "" + UserId);
		mApiParams.with("operatorId", "" + TataApplication.getTicket().UserId);
		mApiParams.with("commentId", commentId + "");
		mApiParams.with("pageSize", PAGE_SIZE + "");
		addRequest(
				new Listener<String>() {
					@Override
					public void onError(String error) {
						// Clears the loading flags so that scrolling and pulling can trigger
						// another load.
						onScrollMoreListener.setLoadingMore(false);
						progHeader.setVisibility(View.GONE);
						pullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onResponse(String response) {
						progHeader.setVisibility(View.GONE);
						onScrollMoreListener.setLoadingMore(false);
						pullToRefreshListView.onRefreshComplete();
						ResponseError error = ResponseError
								.parseJson(response);
						if (error != null) {
							Utility.showToast(getApplicationContext(), "加载失败", Toast.LENGTH_LONG);
						} else {
							try {
								JSONObject obj = new JSONObject(response);
								if (!obj.isNull("Impress")) {
									impress=Impress.parseJson(obj.getString("Impress"));
									// Scores are shown unchanged on the bars and as tenths in
									// text. For example, 45 gives progress 45 and the label "4.5".
									float bs=impress.BeautyScore;
									float ss=impress.ServiceScore;
									ratingbar.setProgress(impress.BeautyScore);
									txtBeautyScore.setText(bs/10+"");
									ratingbar02.setProgress(impress.ServiceScore);
									txtServiceScore.setText(ss/10+"");
									if(impress.Impress !=null){
										tagLayout01.setVisibility(View.VISIBLE);
										pnlNoImpression.setVisibility(View.GONE);
										// Only the first three tags are displayed; any further
										// tags are ignored.
										for (int i = 0; i < impress.Impress.size(); i++) {
											if(i==0){
												txtTag01.setText(impress.Impress.get(0));
												txtTag01.setVisibility(View.VISIBLE);
											}
											if(i==1){
												txtTag02.setText(impress.Impress.get(1));
												txtTag02.setVisibility(View.VISIBLE);
											}
											if(i==2){
												txtTag03.setText(impress.Impress.get(2));
												txtTag03.setVisibility(View.VISIBLE);
											}
										}
									}else {
										tagLayout01.setVisibility(View.GONE);
										pnlNoImpression.setVisibility(View.VISIBLE);
									}
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Comment.Comments coment = Comment.parseJsonArrary(response);
							// A full page of PAGE_SIZE comments means another may follow. A
							// shorter or missing page stops loading on scroll.
							hasMore = coment.Comment != null && coment.Comment.size() >= PAGE_SIZE;
							int count = coment.count;
							// The server's total count, not this page's size, picks between the
							// empty panel and the comment panel.
							if (count <= 0) {
								pnlNoData.setVisibility(View.VISIBLE);
								pnlComment.setVisibility(View.GONE);
							} else {
								pnlNoData.setVisibility(View.GONE);
								pnlComment.setVisibility(View.VISIBLE);
							}
							// Cursor 0 replaces the list; a real cursor appends the new page to
							// it.
							if (commentId == 0) {
								mComment = coment.Comment;
							} else {
								if (coment != null) {
									mComment.addAll(coment.Comment);
								} else {
									mComment = coment.Comment;
								}
							}
							bindList();
						}
					}

					@Override
					public void onLoadingTotal(int current, int total) {

					}
				}, "/api/chat/get_paychat_comment", mApiParams);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The emoji button toggles the pager.
		if (id == R.id.txtSmile) {
			if (pagerSmile.getVisibility() == View.GONE) {
				OpenSmileLayout();
			} else {
				CloseSmileLayout();
			}
		}
		if (id == R.id.llSend) {
			String s = EditContent.getText().toString();
			if (s != null) {
				s = s.trim();
				if (s != null && s.length() > 0) {
					CloseSmileLayout();
					// The field is cleared before sending; restoreReply puts the text back if the
					// reply fails.
					EditContent.setText("");
					// The tag is the CommentId set either by the item click or by restoreReply.
					final Long commentId = (Long) v.getTag();
					submitCommentReply(commentId, s);
				} else {
					Utility.showToast(getApplicationContext(),
							getString(R.string.chat_txt_replace_blank_hide), Toast.LENGTH_LONG);
				}
			} else {
				Utility.showToast(getApplicationContext(),
						getString(R.string.chat_txt_replace_blank_hide), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Hides the reply panel at once. On a network error or an error body, restoreReply reopens it
	 * with the same text and id. On success, the reply is stored on the matching comment locally
	 * instead of reloading.
	 */
	public void submitCommentReply(final Long commentId, final String content) {
		pnlChatLayout.setVisibility(View.GONE);
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", ""+TataApplication.getTicket().UserId);
		mApiParams.with("commentId", "" +commentId);
		mApiParams.with("content", content);
		addRequest(
				new Listener<String>() {

					@Override
					public void onLoadingTotal(int current, int total) {

					}

					@Override
					public void onError(String error) {
						restoreReply(commentId, content);
					}

					@Override
					public void onResponse(String response) {
						ResponseError error = ResponseError
								.parseJson(response);

						if (error != null) {
							restoreReply(commentId, content);
						} else {
							for (int i = 0; i < mComment.size(); i++) {
								Comment c = mComment.get(i);
								// The boxed commentId is unboxed for the comparison with the
								// primitive id.
								if (c.CommentId == commentId) {
									c.ReplyContent=content;
									bindList();
									break;
								}
							}

						}

					}
				}, "/api/chat/reply_paychat_comment", mApiParams);

	}

	/**
	 * Reopens the panel with the failed text, and re-tags the send button so another tap retries
	 * the same comment.
	 */
	private void restoreReply(Long commentId, String content) {
		pnlChatLayout.setVisibility(View.VISIBLE);
		llSend.setTag(commentId);
		EditContent.setText(content);
		Utility.showToast(getApplicationContext(), "回复失败", Toast.LENGTH_LONG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Supplies three emoji pages, each a SmileFragment given its page index under "position".
	 */
	public class SmileFragmentAdapter extends FragmentStatePagerAdapter {

		public SmileFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			SmileFragment f = new SmileFragment();
			Bundle arg = new Bundle();
			arg.putInt("position", position);
			f.setArguments(arg);
			return f;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	public void OpenSmileLayout() {
		hideEditToken();
		pagerSmile.setVisibility(View.VISIBLE);
	}
	public void CloseSmileLayout() {
		pagerSmile.setVisibility(View.GONE);
	}
	/**
	 * Returns true only if the keyboard was showing and was hidden.
	 */
	protected boolean hideEditToken() {
		boolean isSuccess = false;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.hideSoftInputFromWindow(EditContent.getWindowToken(), 0)) {
			imm.hideSoftInputFromWindow(EditContent.getWindowToken(), 0);
			isSuccess = true;
		}

		return isSuccess;
	}
	
	/**
	 * Avatar options: the default photo is shown while loading, for empty URLs and on failure.
	 * Bitmaps are decoded as RGB_565 and cached in memory and on disc.
	 */
	private DisplayImageOptions optionsPhoto = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
	.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
	.showImageForEmptyUri(R.drawable.icon_default_photo)
	.showImageOnFail(R.drawable.icon_default_photo)
	.showImageOnLoading(R.drawable.icon_default_photo)
	.resetViewBeforeLoading(true).cacheOnDisc(true).build();
	/**
	 * Reads mComment directly, so callers change that list and then call bindList.
	 */
	public class MyImpressionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mComment == null ? 0 : mComment.size();
		}

		@Override
		public Object getItem(int position) {
			return mComment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; the holder saves repeated view lookups on reused rows.
			if (convertView == null) {
				convertView = View.inflate(MyImpressionActivity.this,
						R.layout.item_impression_comment, null);
				holder = new ViewHolder();
				holder.imgHead = (RoundedImageView) convertView
						.findViewById(R.id.imgHead);
				holder.txtAge = (TextView) convertView
						.findViewById(R.id.txtAge);
				holder.txtTime = (TextView) convertView
						.findViewById(R.id.txtTime);
				holder.txtContent = (TextView) convertView
						.findViewById(R.id.txtContent);
				holder.btnReply = (TextView) convertView
						.findViewById(R.id.btnReply);
				holder.txtReply = (TextView) convertView
						.findViewById(R.id.txtReply);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				holder.pnlReply = (LinearLayout) convertView
						.findViewById(R.id.pnlReply);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Comment comment = mComment.get(position);
			ImageLoader.getInstance().displayImage(comment.UserIcon,
					holder.imgHead, optionsPhoto);
			holder.txtName.setText(comment.UserNick);
			// Age is computed from the birthday parsed with the yyyy-MM-dd pattern.
			holder.txtAge
					.setText(""
							+ Utility.getAge(StringUtils.parseDate(
									comment.Birthday, new SimpleDateFormat(
											"yyyy-MM-dd"))));
			
			holder.txtAge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			holder.txtAge.setCompoundDrawablePadding(getResources()
					.getDimensionPixelSize(R.dimen.txt_gender_padding));
			holder.txtAge.setTextColor(getResources().getColor(R.color.white));
			// Gender picks the badge icon and background; any value other than the two known ones
			// gets a question icon on the boy background.
			if ("男".equals(comment.Gender)) {
				holder.txtAge.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_boy, 0, 0, 0);
				holder.txtAge.setBackgroundResource(R.drawable.bg_gender_boy);
			} else if ("女".equals(comment.Gender)) {
				holder.txtAge.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_girl, 0, 0, 0);
				holder.txtAge.setBackgroundResource(R.drawable.bg_gender_girl);
			} else {
				holder.txtAge.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_question, 0, 0, 0);
				holder.txtAge.setBackgroundResource(R.drawable.bg_gender_boy);
			}
			holder.txtContent.setText(comment.Content);
			// A replied comment shows its reply with a first-person prefix for the owner, or with
			// the owner's nick for others, rendered through SmileData.textSmile. It also hides the
			// reply button.
			if (!TextUtils.isEmpty(comment.ReplyContent)) {
				if(UserId != TataApplication.getTicket().UserId)
					SmileData.textSmile(holder.txtReply,UserNick+"回复"+ comment.UserNick+":"
										+ comment.ReplyContent) ;
				else
					SmileData.textSmile(holder.txtReply,"我回复"+ comment.UserNick+":"
						+ comment.ReplyContent) ;
				holder.pnlReply.setVisibility(View.VISIBLE);
				holder.btnReply.setVisibility(View.GONE);
			} else {
				holder.pnlReply.setVisibility(View.GONE);
				holder.btnReply.setVisibility(View.VISIBLE);
			}
			// Non-owners never see the reply button, whatever the reply state.
			if(UserId != TataApplication.getTicket().UserId)
				holder.btnReply.setVisibility(View.GONE);
			holder.txtName.setText(comment.UserNick);
			// Time is built from the comment's millisecond timestamp and formatted with the MM-dd
			// pattern.
			holder.txtTime.setText(StringUtils.formatSmartDateTimeChat(
					new Date(comment.Time), "MM-dd"));
			return convertView;
		}

	}

	/**
	 * Child views of one comment row, kept in the row's tag for reuse.
	 */
	private class ViewHolder {
		RoundedImageView imgHead;
		TextView txtName, txtAge, txtTime, txtContent, txtReply, btnReply;
		LinearLayout pnlReply;
	}
	
}
