package com.dalrotia.tata.main.ui;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Tag;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.Utility;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads photos in three categories and a voice clip, pages the category list and saves extended
 * user fields. After each step it refreshes the RecyclerView items that show the result.
 */
public class UserEditActivity extends BaseAcitivity implements View.OnClickListener {
	private ProgressBar progHeader;
	private RecyclerView recyclerView;
	private UserInfo userInfo = null;
	private Handler mHandler = new Handler();
	private ArrayList<Photo> MyPhotoArray = new ArrayList<Photo>();
	private ArrayList<Photo> VipPhotoArray = new ArrayList<Photo>();
	/**
	 * Holds one of PHOTO_LODING, PHOTO_ERROR, PHOTO_FINSH or PHOTO_END for the paged photo list.
	 */
	private int MyPhotoStatus = 0;
	private int PHOTO_LODING = 0;
	private int PHOTO_ERROR = 1;
	private int PHOTO_FINSH = 2;
	private int PHOTO_END = 3;

	public void postPhoto(final Photo mPhoto) {
		// SendStatus 2 marks the upload as running; the callbacks set 1 on failure and 0 on
		// success. The whole list is redrawn so the row shows the change at once.
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		// photoId 0 asks for a new photo. The id the server returns is stored on success, so a
		// later modify call can send it.
		mApiParams.with("photoId", "0");
		mApiParams.with("categoryId", "1");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {
				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, 1);
					mPhoto.SendStatus = 1;
					recyclerView.getAdapter().notifyItemChanged(0);
				} else {
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.SendStatus = 0;
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					recyclerView.getAdapter().notifyItemChanged(0);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				// Rounds to two decimals so that tiny byte steps don't each cause a redraw; for
				// example, 1/3 becomes 0.33. A current and totalCount of 0 give NaN, which fails
				// the comparison below and changes nothing.
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				// Progress only ever rises here, so a repeated or lower value skips the redraw.
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					// The redraw goes through mHandler, so it runs on the thread whose looper
					// mHandler was built with, the one that created the activity.
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemChanged(0);
						}
					});
				}
			}

			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemChanged(0);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	public void postPhotoModify(final Photo mPhoto) {
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		// Sends the existing PhotoId so that photo is replaced; the id in the reply still
		// overwrites it.
		mApiParams.with("photoId", mPhoto.PhotoId + "");
		mApiParams.with("categoryId", "1");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {
				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, 1);
					mPhoto.SendStatus = 1;
					recyclerView.getAdapter().notifyItemChanged(0);
				} else {
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.SendStatus = 0;
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					recyclerView.getAdapter().notifyItemChanged(0);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemChanged(0);
						}
					});
				}
			}

			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemChanged(0);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	public void postMyPhoto(final Photo mPhoto) {
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", "0");
		// Category 2 photos are the ones held in MyPhotoArray.
		mApiParams.with("categoryId", "2");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {
				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, 1);
					mPhoto.SendStatus = 1;
					// Item 0 is the header row, so the range starts at 1. The count treats
					// MyPhotoArray as rows of four plus one, then adds one more; for example, 9
					// photos give 9/4+1+1 = 4 items, positions 1 to 4.
					recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
				} else {
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					mPhoto.SendStatus = 0;
					recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
						}
					});
				}
			}

			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	public void postMyPhotoModify(final Photo mPhoto) {
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", mPhoto.PhotoId + "");
		mApiParams.with("categoryId", "2");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {
				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, 1);
					mPhoto.SendStatus = 1;
					recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
				} else {
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					mPhoto.SendStatus = 0;
					recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
						}
					});
				}
			}

			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1 + 1);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	public void postVipPhoto(final Photo mPhoto) {
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", "0");
		// Category 3 photos are the ones held in VipPhotoArray.
		mApiParams.with("categoryId", "3");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {

				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, 1);
					mPhoto.SendStatus = 1;
					// The second argument of notifyItemRangeChanged is a count, not an end
					// position. With 9 photos in MyPhotoArray and 5 in VipPhotoArray, this
					// refreshes 3+2 = 5 items starting at position 3.
					recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
							MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
				} else {
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					mPhoto.SendStatus = 0;
					recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
							MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
									MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
						}
					});
				}
			}

			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	public void postVipPhotoModify(final Photo mPhoto) {
		mPhoto.SendStatus = 2;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", mPhoto.PhotoId + "");
		mApiParams.with("categoryId", "3");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {

				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, 1);
					mPhoto.SendStatus = 1;
					recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
							MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
				} else {
					Photo mPhotoJson = Photo.parseJson(json);
					mPhoto.PhotoId = mPhotoJson.PhotoId;
					mPhoto.SendStatus = 0;
					recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
							MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (mPhoto.Progress < fpro) {
					mPhoto.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemRangeChanged(MyPhotoArray.size() / 4 + 1,
									MyPhotoArray.size() / 4 + 1 + VipPhotoArray.size() / 4 + 1);
						}
					});
				}
			}

			public void onError(String error) {
				mPhoto.SendStatus = 1;
				recyclerView.getAdapter().notifyItemRangeChanged(1, MyPhotoArray.size() / 4 + 1);
			}
		}, "/api/photo/upload", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
	}

	public void postVoice(final Photo photo) {
		// SendAudioStatus uses the same 2/1/0 meaning as SendStatus, and the clip is sent against
		// photo.PhotoId.
		photo.SendAudioStatus = 2;
		recyclerView.getAdapter().notifyItemChanged(0);

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("photoId", photo.PhotoId + "");
		mApiParams.with("duration", photo.Duration + "");

		addRequestUploadFile(new Response.Listener<String>() {
			public void onResponse(String json) {
				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, 1);
					photo.SendAudioStatus = 1;
					recyclerView.getAdapter().notifyItemChanged(0);
				} else {
					photo.SendAudioStatus = 0;
					recyclerView.getAdapter().notifyItemChanged(0);
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
				float fpro = (float) current / totalCount;
				fpro = Math.round(fpro * 100.0F) / 100.0F; // 防止误差
				if (photo.Progress < fpro) {
					photo.Progress = fpro;
					mHandler.post(new Runnable() {
						public void run() {
							recyclerView.getAdapter().notifyItemChanged(0);
						}
					});
				}
			}

			public void onError(String error) {
				photo.SendAudioStatus = 1;
				recyclerView.getAdapter().notifyItemChanged(0);
			}
		}, "/api/photo/upload_photoaudio", mApiParams, photo.Audio.replaceAll("file://", ""), "audioFile", "audio/amr");
	}

	/**
	 * Joins tag names with commas; for example, names a and b give "a,b". A null or empty list
	 * gives an empty string.
	 */
	private String toTagString(List<Tag> tags) {
		StringBuilder result = new StringBuilder();
		if (tags != null) {
			for (Tag tag : tags) {
				if (result.length() > 0) {
					result.append(",");
				}
				result.append(tag.Name);
			}
		}
		return result.toString();
	}

	/**
	 * Merges this change into the pending offline fields and sends them all together. val wins
	 * over tags when both are given.
	 */
	private void saveUserExtendInfo(final String tagKey, final String val, final List<Tag> tags) {
		JSONObject json = TataApplication.getAppSetting().getOfflineUserInfo();
		if (val != null) {
			try {
				json.put(tagKey, val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tags != null) {
			try {
				JSONArray jsonArray = new JSONArray(tags.toString());
				json.put(tagKey, jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Nothing is sent when no fields are pending.
		if (json == null || json.names() == null || json.names().length() <= 0)
			return;

		progHeader.setVisibility(View.VISIBLE);
		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", userInfo.UserId.toString());
		apiParams.with("json", json.toString());
		addRequest(new Response.Listener<String>() {
			// Inside this listener json is the response body; it hides the request object built
			// above.
			public void onResponse(String json) {
				progHeader.setVisibility(View.GONE);
				ResponseError error = ResponseError.parseJson(json);
				// A body that doesn't start with "{" counts as a failure even when no error was
				// parsed, so the change is kept offline.
				if (error != null || !json.trim().startsWith("{")) {
					// keep the change offline so it can be sent again later
					if (tags == null) {
						TataApplication.getAppSetting().addOfflineUserInfo(tagKey, val);
					} else {
						TataApplication.getAppSetting().addOfflineUserInfo(tagKey, tags);
					}
				} else {
					// Every pending field went out in this one request, so all of them are
					// cleared, not just tagKey.
					TataApplication.getAppSetting().clearOfflineUserInfo();
				}

			}

			public void onError(String error) {
				progHeader.setVisibility(View.GONE);
				if (tags == null) {
					TataApplication.getAppSetting().addOfflineUserInfo(tagKey, val);
				} else {
					TataApplication.getAppSetting().addOfflineUserInfo(tagKey, tags);
				}
			}

			@Override
			public void onLoadingTotal(int current, int totalCount) {
			}
		}, "/api/user/modify_userextendinfo", apiParams);

	}

	/**
	 * Loads one page of photos for categoryId and appends it to MyPhotoArray. startId and size
	 * pick the page.
	 */
	public void postMyPhoto(int categoryId, int startId, int size) {
		MyPhotoStatus = PHOTO_LODING;
		recyclerView.getAdapter().notifyDataSetChanged();

		ApiParams mApiParams = new ApiParams();
		mApiParams.with("userId", TataApplication.getTicket().UserId + "");
		mApiParams.with("categoryId", categoryId + "");
		mApiParams.with("startId", startId + "");
		mApiParams.with("pageSize", size + "");
		mApiParams.with("operator", TataApplication.getTicket().UserId + "");

		addRequest(new Response.Listener<String>() {
			public void onResponse(String json) {
				ResponseError mError = ResponseError.parseJson(json);
				if (mError != null) {
					Utility.showToast(getApplicationContext(), mError.Message, 1);
					MyPhotoStatus = PHOTO_ERROR;
					recyclerView.getAdapter().notifyDataSetChanged();
				} else {
					Photo.Photos mPhotos = Photo.parseJsonArrary(json);
					// If the body parses to nothing, or has neither result nor count,
					// MyPhotoStatus stays at PHOTO_LODING.
					if (mPhotos != null) {
						if (mPhotos.result != null) {
							// Results are appended, never replaced, so each call must ask for the
							// page after the ones already held.
							MyPhotoArray.addAll(mPhotos.result);
							// More pages remain while the server's count is larger than what has
							// been loaded; otherwise the list is at its end.
							if (mPhotos.count > MyPhotoArray.size()) {
								MyPhotoStatus = PHOTO_FINSH;
							} else {
								MyPhotoStatus = PHOTO_END;
							}
							recyclerView.getAdapter().notifyDataSetChanged();

						} else {
							if (mPhotos.count != null) {
								if (mPhotos.count > MyPhotoArray.size()) {
									MyPhotoStatus = PHOTO_FINSH;
								} else {
									MyPhotoStatus = PHOTO_END;
								}
								recyclerView.getAdapter().notifyDataSetChanged();
							}
						}
					}
				}
			}

			public void onLoadingTotal(int current, int totalCount) {
			}

			public void onError(String error) {
				MyPhotoStatus = PHOTO_ERROR;
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}, "/api/photo/list", mApiParams);
	}
}
