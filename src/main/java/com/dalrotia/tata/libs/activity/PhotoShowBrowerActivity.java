/*
 * Shows a set of photos full-screen, one fragment per page, with a page counter, the poster's
 * avatar and nickname, an optional timestamp-and-caption strip, a download button and a contact
 * button. onCreate builds the photo list either from plain file paths or from serialized Photo
 * objects, then attaches the adapter and the page listener. Every later handler reads photos at
 * viewPager's current item, so the list and the pager must stay aligned. The contact button leads
 * to a service screen, an existing chat, a VIP prompt, a free chat, or the paid-chat flow, where
 * postPayTime's price list feeds postBuyPayTime. The ActivityListener callbacks let the page
 * fragments finish the screen or toggle its overlays.
 */
package com.dalrotia.tata.libs.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.listener.ActivityListener;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.dialog.PayTimeDialog;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.PriceList;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.fragment.fragmentImage;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PhotoShowBrowerActivity extends BaseAcitivity implements
		View.OnClickListener, ActivityListener {
	/**
	 * Extra keys for callers; onCreate reads the same strings as literals, so renaming one here
	 * needs the matching literal changed as well.
	 */
	public static final String BROWER_INTENT_PUT = "arrary_photo";
	public static final String BROWER_INTENT_POSTION = "postion";
	private TextView textView;
	private ImageView btnDown;
	private LinearLayout BtnBack;
	private LinearLayout linearLayout_Bottom_text;
	private TextView textView_title;
	private TextView teView_content;
	private LinearLayout layService;
	private TextView txtSechService;

	private ImageView imgHead;
	private TextView txtName;

	HackyViewPager viewPager;

	ArrayList<Photo> photos;

	/**
	 * Read from the "SingleFlag" extra; only when true does AcitvityFinsh close the screen,
	 * otherwise that callback does nothing.
	 */
	private Boolean TapSingleFlag = false;

	/**
	 * Used by displayImag for the avatar: the default user icon shows while loading, on failure
	 * and for an empty URI, and resetViewBeforeLoading clears the previous avatar when the page
	 * changes.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.showImageForEmptyUri(R.drawable.icon_user_default)
			.showImageOnFail(R.drawable.icon_user_default)
			.showImageOnLoading(R.drawable.icon_user_default)
			.resetViewBeforeLoading(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TapSingleFlag = getIntent().getBooleanExtra("SingleFlag", false);
		setContentView(R.layout.activity_show_photo_brower);

		// Two input modes: an "Array" extra of local file paths takes priority, and only when it
		// is absent are Photo objects read from the serialized extra.
		ArrayList<String> array = getIntent().getStringArrayListExtra("Array");
		int postion = getIntent().getIntExtra("postion", 0);
		if (array == null) {
			photos = (ArrayList<Photo>) getIntent().getSerializableExtra(
					"arrary_photo");
            // drop the trailing "add photo" placeholder entry
            if(photos.get(photos.size()-1).TypePhoto==1){
                photos.remove(photos.size()-1);
            }
		} else {
			photos = new ArrayList<Photo>();
			for (int i = 0; i < array.size(); i++) {
				Photo mPhoto = new Photo();
				mPhoto.HdImage = "file://" + array.get(i);
				mPhoto.Thumb = "file://" + array.get(i);
				mPhoto.Url = "file://" + array.get(i);
				photos.add(mPhoto);
			}

		}
		viewPager = (HackyViewPager) findViewById(R.id.photo_brower_jazzy_pager);
		layService = (LinearLayout) findViewById(R.id.layService);
		txtSechService = (TextView) findViewById(R.id.txtSechService);

		textView = (TextView) findViewById(R.id.brower_count_text);
		btnDown = (ImageView) findViewById(R.id.btnDown);
		btnDown.setOnClickListener(this);
		BtnBack = (LinearLayout) findViewById(R.id.btnBack);
		BtnBack.setOnClickListener(this);
		linearLayout_Bottom_text = (LinearLayout) findViewById(R.id.photo_brower_layout);
		textView_title = (TextView) findViewById(R.id.photo_brower_textview_title);
		teView_content = (TextView) findViewById(R.id.photo_brower_photo_textview_title_content);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		txtName = (TextView) findViewById(R.id.txtName);

		// The counter is 1-based: postion 0 of 5 photos shows "1 / 5".
		textView.setText((postion + 1) + " / " + photos.size());

		layService.setOnClickListener(this);

		viewPager.setPageMargin(30);
		viewPager.setAdapter(new fragmentadapter(getSupportFragmentManager()));

		viewPager.setCurrentItem(postion);
		// Repeats onPageSelected's caption logic for the first page, because the listener is
		// registered only after setCurrentItem and never sees this position.
		if (photos != null && photos.size() > postion
				&& photos.get(postion).Intro != null
				&& photos.get(postion).Intro.length() > 0) {
			// Pubtime is taken as epoch milliseconds and shown as month-day hour:minute.
			textView_title
					.setText(StringUtils.formatDateTime(new Date(
							photos.get(postion).Pubtime), "MM-dd HH:mm"));
			teView_content.setText(photos.get(postion).Intro);
			linearLayout_Bottom_text.setVisibility(View.VISIBLE);
		} else {
			linearLayout_Bottom_text.setVisibility(View.GONE);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each page change refreshes the counter, the header avatar and nickname, and the
				// caption strip for the new position; the strip is hidden when the caption is null
				// or empty.
				textView.setText((position + 1) + " / " + photos.size());
				displayImag(position);
				if (photos.get(position).Intro != null
						&& photos.get(position).Intro.length() > 0) {
					textView_title
							.setText(StringUtils.formatDateTime(
									new Date(photos.get(position).Pubtime),
									"MM-dd HH:mm"));
					teView_content.setText(photos.get(position).Intro);
					linearLayout_Bottom_text.setVisibility(View.VISIBLE);
				} else {
					linearLayout_Bottom_text.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Fills the header for the initial page, since onPageSelected fires only on later changes.
		displayImag(viewPager.getCurrentItem());
	}

	/**
	 * Loads the owner's avatar and nickname for the given position and labels the contact button:
	 * IsPayService equal to 1 gets the booking label, any other value the private-chat label.
	 */
	private void displayImag(int postion) {
		ImageLoader.getInstance().displayImage(photos.get(postion).UserIcon,
				imgHead,options);
		txtName.setText(photos.get(postion).UserNick);

		if (photos.get(postion).IsPayService == 1) {
			txtSechService.setText("预约服务");

		} else {
			txtSechService.setText("私聊");
		}
	}

	/**
	 * 获取可写的外部存储路径，不可用时返回 null
	 * 
	 * @return
	 */
	public static String getExternalStoragePath() {
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			// Both conditions must hold, so a storage that is mounted but not writable also yields
			// null.
			if (android.os.Environment.getExternalStorageDirectory()
					.canWrite()) {
				return android.os.Environment.getExternalStorageDirectory()
						.getPath();
			}
		}
		return null;
	}

	/**
	 * Hands the URL to the system DownloadManager: Wi-Fi or mobile data but not roaming, a MIME
	 * type looked up from the URL's extension, a visible notification, and a destination under
	 * tataDownload/HdImg in public external storage.
	 */
	@SuppressLint("NewApi")
	private void notifiDownloder(String url) {
		Uri uri = Uri.parse(url);
		DownloadManager downloadManager;
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(
				DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);

		// 设置文件类型
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// getMimeTypeFromExtension returns null for an unknown or missing extension, and that null
		// is passed on to setMimeType as is.
		String mimeString = mimeTypeMap
				.getMimeTypeFromExtension(MimeTypeMap
						.getFileExtensionFromUrl(url));
		request.setMimeType(mimeString);

		// 在通知栏中显示
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		// The directory is created in advance only when external storage is writable; the
		// destination below is set in either case.
		if (getExternalStoragePath() != null) {
			File file = new File(getExternalStoragePath()
					+ "/tataDownload/HdImg");
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		// The file name hashes the URL together with the current time, so saving the same photo
		// twice gives two different files; the .jpg suffix is fixed regardless of the real type.
		request.setDestinationInExternalPublicDir("/tataDownload/HdImg/",
				new Md5FileNameGenerator().generate(url
						+ System.currentTimeMillis())
						+ ".jpg");

		// The title hashes only the URL, so repeated downloads of one photo share a notification
		// title.
		request.setTitle(new Md5FileNameGenerator().generate(url));
		downloadManager.enqueue(request);
	}

	/**
	 * Dispatches on the view id: back finishes, layService runs the contact decision for the
	 * current photo, and btnDown downloads the current photo's HdImage.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == R.id.layService) {
			Photo photo = photos.get(viewPager.getCurrentItem());
			// Nothing happens unless the viewer has a positive UserId; the stored dialogue between
			// viewer and owner is fetched first so the free-chat branch can reopen an existing
			// conversation.
			if (TataApplication.getTicket().UserId > 0) {
				MessageDialogue mMessageDialogue = TataApplication.getDbSevice()
						.getMessageDialogue(TataApplication.getTicket().UserId,
								photo.UserId);
				// An owner with a nonzero IsPayService goes straight to the service screen, ahead
				// of every chat check.
				if (photo.IsPayService != 0) {
					Intent intent = new Intent(
							"com.dalrotia.tata.service_userinfor");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UserId", photo.UserId);
					startActivity(intent);
				} else {
					// With no stored dialogue, a paid-chat owner starts the price-list request; in
					// a free chat, FullHot 1 with a viewer whose IsVip is below 1 brings up the
					// VIP prompt, and otherwise a new dialogue is built from the photo.
					if (mMessageDialogue == null) {
						// 判断收费
						if (photo.IsPayChat != 0) {
							// 收费聊天
							postPayTime(photo);
						} else {
							// 免费的收费
							if (photo.FullHot == 1 && TataApplication.getTicket().IsVip < 1) {
								Utility.showConfirmDialog(
										PhotoShowBrowerActivity.this, v
												.getContext()
												.getResources()
												.getString(
														R.string.txt_dialog_topic_vip_hide),
										v.getContext()
												.getResources()
												.getString(
														R.string.txt_dialog_photo_vip_canfirm),
										v.getContext()
												.getResources()
												.getString(
														R.string.txt_dialog_photo_vip_cancel),
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														"action.com.dalrotia.tata.VipActivity");
												v.getContext().startActivity(
														intent);
											}
										});
							} else {
								if (photo != null) {
									// The Photo is turned into JSON and parsed back as a BaseUser
									// so its user fields can be converted into a MessageDialogue
									// for the chat screen.
									MessageDialogue mMessageDialogue1 = MessageDialogue
											.switchBaseUserToMessageDialogue(com.dalrotia.tata.libs.entity.BaseUser.parseJson(photo.toJson()));
									Intent intent = new Intent(
											"action.com.dalrotia.tata.chat.ui.ChatActivity");
									intent.putExtra(
											"MESSAGE_DIALOGUE",
											mMessageDialogue1);
									startActivity(intent);
								}
							}
						}
					} else {
						Intent intent = new Intent("action.com.dalrotia.tata.chat.ui.ChatActivity");
						intent.putExtra("MESSAGE_DIALOGUE",
								mMessageDialogue);
						startActivity(intent);
					}
				}
			}

		} else if (v.getId() == R.id.btnDown) {
			System.out.println(photos.get(viewPager.getCurrentItem()).HdImage);
			if (photos.get(viewPager.getCurrentItem()).HdImage
					.contains("http://")
					|| photos.get(viewPager.getCurrentItem()).HdImage
							.contains("https://")) {
				notifiDownloder(photos.get(viewPager.getCurrentItem()).HdImage);
			} else {
				Utility.showToast(getApplicationContext(), "图片已存在本地", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Creates each page's fragment on demand from the photo's Url; being a state adapter, it keeps
	 * only nearby fragments alive, and getCount reads photos live, so the list must not change
	 * without notifying the adapter.
	 */
	public class fragmentadapter extends FragmentStatePagerAdapter {

		public fragmentadapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// make a new fragment to show this selection.
			fragmentImage fargment = new fragmentImage();
			Bundle bundle = new Bundle();
			bundle.putString("url", photos.get(position).Url);
			fargment.setArguments(bundle);
			return fargment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the fragment's view from the container before the superclass releases the
			// fragment.
			container.removeView(((Fragment) object).getView());
			getSupportFragmentManager().beginTransaction()
					.remove((Fragment) object);
			super.destroyItem(container, position, object);
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {

			// A String key matches a view through its tag text; any other object is cast to
			// Fragment and matched against the view that fragment holds.
			return object instanceof String ? view.getTag().toString()
					.equals(object.toString()) : view
					.equals(((Fragment) object).getView());
		}

		@Override
		public int getCount() {
			return photos != null ? photos.size() : 0;
		}
	}

	@Override
	public void AcitvityFinsh() {
		if (TapSingleFlag) {
			finish();
		}
	}

	@Override
	public void GoneVisivitly() {
	}

	/**
	 * Fetches the owner's paid-chat price list. An error body shows its message, and code 609 also
	 * offers a jump to the owner's service screen; a successful body with a non-null result opens
	 * PayTimeDialog, whose chosen row goes to postBuyPayTime.
	 */
	public void postPayTime(final Photo mPhoto) {
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("toUserId", mPhoto.UserId + "");
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {

				ResponseError mResponseError = ResponseError.parseJson(arg0);
				if (mResponseError != null) {
					Utility.showToast(getApplicationContext(),
							mResponseError.Message, Toast.LENGTH_LONG);
					if (mResponseError.Code == 609) {
						Utility.showConfirmDialog(
								PhotoShowBrowerActivity.this,
								getString(
										R.string.txt_dialog_pay_list_pay_service_hide,
										mPhoto.UserNick),
								getString(R.string.txt_dialog_pay_list_pay_service_canfirm),
								getString(R.string.txt_dialog_pay_list_pay_service_cancle),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										//跳转到预约
										Intent intent = new Intent(
												"com.dalrotia.tata.service_userinfor");
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("UserId",
												mPhoto.UserId);
										startActivity(intent);
									}
								});
					}
				} else {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						if (!jsonObject.isNull("result")) {
							String results = jsonObject
									.getString("result");
							final ArrayList<PriceList> result = PriceList
									.parseJsonArrary(results);
							PayTimeDialog mPayTimeDialog = new PayTimeDialog(
									PhotoShowBrowerActivity.this, result,
									new PayTimeDialog.OnSeclectChatPersonDialgItem() {

										@Override
										public void onItem(int postion) {
											postBuyPayTime(result.get(postion),
													mPhoto.UserId);
										}
									});

							mPayTimeDialog.show();

							// Touching outside the dialog does not close it, so the user must
							// choose a price or cancel.
							mPayTimeDialog
									.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
							// Sets the width after show() to the screen width less
							// Utility.dip2px(40), leaving a margin on the sides; the height wraps
							// the content.
							mPayTimeDialog.getWindow().setLayout(
									(getWindowManager().getDefaultDisplay()
											.getWidth() - Utility.dip2px(
											PhotoShowBrowerActivity.this,
											40)), ViewGroup.LayoutParams.WRAP_CONTENT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onLoadingTotal(int i, int i2) {
			}

			@Override
			public void onError(String arg0) {

			}
		},"/api/chat/paychat_price_list",mApiParams);

	}

	/**
	 * Buys the chosen price tier for chatting with toUserId; the error branch only shows the
	 * server message.
	 */
	public void postBuyPayTime(final PriceList mPriceList, final int toUserId) {
		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("toUserId", toUserId + "");
		mApiParams.with("moneyId", mPriceList.MoneyId + "");
		mApiParams.with("money", mPriceList.Money + "");
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {

				ResponseError mResponseError = ResponseError.parseJson(arg0);
				if (mResponseError != null) {
					Utility.showToast(getApplicationContext(),
							mResponseError.Message, Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						// A body without ChatLog does nothing and leaves the user on this screen.
						if (!jsonObject.isNull("ChatLog")) {
							ChatLog mChatLog = ChatLog.parseJson(jsonObject
									.getString("ChatLog"));

							// The returned log is stored first, then the dialogue is read back by
							// viewer and owner ids, so the chat screen opens with the record the
							// store now holds.
							TataApplication.getDbSevice().insertLockChatLog(
									mChatLog);
							MessageDialogue mMessageDialogue = TataApplication
									.getDbSevice().getMessageDialogue(
											TataApplication.getTicket().UserId,
											toUserId);
							Intent intent = new Intent(
									"action.com.dalrotia.tata.chat.ui.ChatActivity");
							intent.putExtra(
									"MESSAGE_DIALOGUE",
									mMessageDialogue);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onLoadingTotal(int i, int i2) {
			}

			@Override
			public void onError(String arg0) {

			}
		}, "/api/chat/buy_paychat", mApiParams);
	}

	/**
	 * Toggles the overlays: the header trio follows layService's current state, so all three flip
	 * together, while the caption strip flips only when the current photo has a non-empty caption,
	 * so a page without a caption never shows an empty strip.
	 */
	@Override
	public void PhotoVisivitly() {
		// 顶部用户信息
		if (layService.getVisibility() == View.VISIBLE) {
			layService.setVisibility(View.GONE);
			txtName.setVisibility(View.GONE);
			imgHead.setVisibility(View.GONE);

		} else {
			layService.setVisibility(View.VISIBLE);
			txtName.setVisibility(View.VISIBLE);
			imgHead.setVisibility(View.VISIBLE);

		}
		// 底部文字
		if (photos.get(viewPager.getCurrentItem()).Intro != null
				&& photos.get(viewPager.getCurrentItem()).Intro.length() > 0) {
			if (linearLayout_Bottom_text.getVisibility() == View.VISIBLE) {
				linearLayout_Bottom_text.setVisibility(View.GONE);
			} else {
				linearLayout_Bottom_text.setVisibility(View.VISIBLE);
			}
		}
	}

}
