/*
 * Screen where the signed-in user manages their paid services and up to eight cover photos. The
 * photos sit in a list header and the services are the rows below it. initView builds the header
 * slots and starts initData, which fills arrayTopic and arrayPhoto from the server; scrolling down
 * calls loadMore to append more. To add a photo, an empty slot opens the image picker, the pick is
 * cropped, written as a JPEG by CreatChatPhotoModify, shown in its slot and uploaded by postPhoto.
 * Photo index i is always drawn in header slot i, so arrayPhoto and arryViewHold are matched by
 * position.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soundcloud.android.crop.Crop;
import com.dalrotia.listener.OnScrollMoreListener;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.activity.PhotoBrowerActivity;
import com.dalrotia.tata.libs.dialog.ItemDialog;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.ServiceTopic;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.adapter.EditeServiceTopicAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EditeServiceTopicActivity extends BaseAcitivity implements OnScrollMoreListener.OnLoadMoreListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Built with this activity as its load-more callback, so the scroll listener reaches loadMore
     * through onLoadMore.
     */
    OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(this);
    private PullToRefreshListView pullListView;
    private ListView mListView;
    private Button btnTopic;
    private EditeServiceTopicAdapter mAdapter;
    /**
     * Header slot image options: placeholder for empty, failed and loading images, RGB_565 bitmaps
     * to halve memory per pixel, EXIF rotation applied, and caching in memory and on disk.
     */
    private DisplayImageOptions optionsPhoto = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).showImageForEmptyUri(R.drawable.icon_default_photo).showImageOnFail(R.drawable.icon_default_photo).showImageOnLoading(R.drawable.icon_default_photo).resetViewBeforeLoading(true).cacheOnDisc(true).build();
    /**
     * Cover photos, where the index is also the header slot index. SendStatus 0 means uploaded, 1
     * means failed (drawn with the error mark) and 2 means uploading (drawn with the progress
     * wheel).
     */
    private ArrayList<Photo> arrayPhoto = new ArrayList<Photo>();
    /**
     * Services backing the adapter. List row position p maps to index p - 2 because the first two
     * positions are header rows.
     */
    private ArrayList<ServiceTopic> arrayTopic = new ArrayList<ServiceTopic>();
    /**
     * One holder per header slot, added in slot order by initHeadView, so each holder's index
     * equals the tag on its buttons.
     */
    ArrayList<ViewHold> arryViewHold = new ArrayList<ViewHold>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edite_service_topic);
        initView();
    }

    @Override
    public void onClick(View v) {
        // The tag is the slot index set in initViewHold. A failed photo is uploaded again, an
        // existing photo opens the browser at that index, and any slot at or past the photo count
        // opens the picker.
        if (v.getId() == R.id.btnPhoto) {
            int postion = (Integer) v.getTag();
            if (arrayPhoto.size() > postion && arrayPhoto.get(postion).SendStatus == 1) {
                postPhoto(arrayPhoto.get(postion));
            } else {
                if (arrayPhoto.size() > postion) {
                    Intent intent = new Intent(this, PhotoBrowerActivity.class);
                    intent.putExtra("postion", postion);
                    intent.putExtra("arrary_photo", arrayPhoto);
                    startActivity(intent);
                } else {
                    openCameraPhoto();
                }
            }

        } else if (v.getId() == R.id.btnTopic) {
            Intent intent = new Intent(this, SendTopicSeviceActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the picker in single-select mode with no camera tile. Its result comes back to
     * onActivityResult under request code 10012.
     */
    public void openCameraPhoto() {
        int maxNum = 1;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", false);
        // 最大图片选择数量
        intent.putExtra("max_select_count", maxNum);
        // 设置模式
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 10012);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop reports failure with its own result code rather than RESULT_OK, so that case is let
        // through here for handleCrop to show the error message.
        if (resultCode == RESULT_OK || (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR)) {
            switch (requestCode) {
                case 10012:
                    // 获取选择的图片
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                    // Only one image can be chosen, so the first path is the whole selection.
                    Uri ImageUri = Uri.fromFile(new File(mSelectPath.get(0)));
                    beginCrop(ImageUri);
                    break;
                // Crop.REQUEST_CROP is the request code that Crop.start uses, so the cropped result
                // comes back here.
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data, 1);
                    break;
            }
        }
        // Always passed on, including for request codes this activity does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String CreatChatPhotoModify(Uri uri) {
        String img_path = MediaUri.getPath(getApplicationContext(), uri);
        String tmp = "photoapp" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String PathTAg = md5.generate(tmp);
        final String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + PathTAg;
        // zoomBitmap reads the original file path resolved above, not the URI, so getPath must map
        // the crop output to a real file.
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);
        int Degree = ImageUtil.getPictureDegree(img_path);

        if (Degree != 0) {
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }

        // The stream is closed in the inner finally even when compress or flush throws. An I/O
        // error is only printed, and the path below is still returned.
        try {
            FileOutputStream out = new FileOutputStream(ImgePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ImgePath;
    }

    /**
     * Builds a local Photo whose three URLs all point at the written file and whose PhotoId stays
     * 0 until postPhoto's success response supplies the server id. The photo is then shown and
     * uploaded at once.
     */
    private void handleCrop(int resultCode, Intent result, int Type) {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            String files = CreatChatPhotoModify(uri);
            Photo mPhoto = new Photo();
            mPhoto.PhotoId = 0;
            mPhoto.UserId = TataApplication.getTicket().UserId;
            mPhoto.Url = "file://" + files;
            mPhoto.Thumb = "file://" + files;
            mPhoto.HdImage = "file://" + files;
            mPhoto.Pubtime = System.currentTimeMillis();
            mPhoto.Progress = 0f;
            arrayPhoto.add(mPhoto);
            // The new photo's index must be below the eight header slots, or arryViewHold.get
            // fails. bindSizePhoto then moves the plus sign to the next free slot.
            bindViewHold(arrayPhoto.size() - 1);
            bindSizePhoto();
            postPhoto(mPhoto);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The crop target also gets a hashed, time-based name in the disk cache directory. The square
     * crop, capped at 1024 pixels, comes back under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        String tmp = "photoapp" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String PathTAg = md5.generate(tmp);
        Uri destination = Uri.fromFile(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), PathTAg));
        Crop.of(source, destination).withMaxSize(1024, 1024).asSquare().start(this);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.btnPhoto) {
            int postion = (Integer) v.getTag();
            // Photos still uploading cannot be deleted, so the delete dialog is only shown for
            // statuses 0 and 1.
            if (arrayPhoto.size() > postion && arrayPhoto.get(postion).SendStatus != 2) {
                itemLongDialogPhoto(postion);
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog has a single delete entry, so the chosen type is not inspected. The slot index is
     * fixed when the dialog opens.
     */
    public void itemLongDialogPhoto(final int postion) {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("删除照片");
        ItemDialog mReportDialog = new ItemDialog(this, "选择照片类型", arrayList, new ItemDialog.OnSeclectItemDialog() {
            @Override
            public void onItem(final int type) {
                // A photo whose upload failed has no server record, so it is only dropped from the
                // list and the header redrawn. Any other photo goes through deletePhoto, which
                // removes it only after the server agrees.
                if (arrayPhoto.get(postion).SendStatus == 1) {
                    EditeServiceTopicActivity.this.arrayPhoto.remove(postion);
                    EditeServiceTopicActivity.this.bindHeadView();
                } else {
                    deletePhoto(postion);
                }
            }
        });
        mReportDialog.show();
        mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The topic index passed in is already the list position minus the two header rows.
     */
    public void itemLongDialogTopic(final int postion) {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("服务置顶");
        arrayList.add("删除服务");
        ItemDialog mReportDialog = new ItemDialog(this, "提示", arrayList, new ItemDialog.OnSeclectItemDialog() {
            @Override
            public void onItem(final int type) {
                // The first item sends setType 2 and the second sends setType 1. Both go through
                // settingTiopic, which drops the service from the list on success.
                if (type == 0) {
                    EditeServiceTopicActivity.this.settingTiopic(postion, 2);
                } else {
                    EditeServiceTopicActivity.this.settingTiopic(postion, 1);
                }
            }
        });
        mReportDialog.show();
        mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Redraws every header slot from scratch: clear all eight, bind one per photo, then show the
     * plus in the first free slot. For example, with three photos, slots 0 to 2 show images, slot
     * 3 shows the plus and slots 4 to 7 stay blank.
     */
    private void bindHeadView() {
        clearHeadView();
        for (int i = 0; i < arrayPhoto.size(); i++) {

            // Guards against more photos than slots, since the server list can be longer than the
            // eight holders.
            if (i < arryViewHold.size()) {
                bindViewHold(i);
            }
        }
        bindSizePhoto();
    }

    private void clearHeadView() {
        for (int i = 0; i < arryViewHold.size(); i++) {
            initClearViewHold(i);
        }
    }

    /**
     * With all eight slots full there is no free slot, so no plus sign is shown.
     */
    private void bindSizePhoto() {
        if (arrayPhoto.size() < arryViewHold.size()) {
            bindHeadViewSizePlusVis(arrayPhoto.size());
        }
    }

    private void bindHeadViewSizePlusVis(int postion) {
        ViewHold hold = arryViewHold.get(postion);
        hold.btnPhotoPlus.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the plus sign, loads the photo URL into the slot, then sets the overlay for its upload
     * state.
     */
    private void bindViewHold(int postion) {
        ViewHold hold = arryViewHold.get(postion);
        hold.btnPhotoPlus.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(arrayPhoto.get(postion).Url, hold.btnPhoto, optionsPhoto);
        bindViewHoldPhoto(hold, postion);
    }

    /**
     * Resets a slot to blank: no plus, no image, no mask, no progress, no error mark. The image
     * view stays visible so it can still take clicks.
     */
    private void initClearViewHold(int postion) {
        ViewHold hold = arryViewHold.get(postion);
        hold.btnPhotoPlus.setVisibility(View.GONE);
        hold.btnPhoto.setVisibility(View.VISIBLE);
        hold.btnPhoto.setImageDrawable(null);
        hold.imgMask.setVisibility(View.GONE);
        hold.ProLoder.setVisibility(View.GONE);
        hold.imgErro.setVisibility(View.GONE);
    }

    /**
     * Overlays for SendStatus. 0 shows nothing. 1 shows the mask with the error mark. 2 shows the
     * mask with the progress wheel set to the photo's Progress fraction.
     */
    private void bindViewHoldPhoto(ViewHold hold, int postion) {
        if (arrayPhoto.get(postion).SendStatus == 0) {
            hold.ProLoder.setVisibility(View.GONE);
            hold.imgErro.setVisibility(View.GONE);
            hold.imgMask.setVisibility(View.GONE);
        } else if (arrayPhoto.get(postion).SendStatus == 1) {
            hold.ProLoder.setVisibility(View.GONE);
            hold.imgMask.setVisibility(View.VISIBLE);
            hold.imgErro.setVisibility(View.VISIBLE);
        } else if (arrayPhoto.get(postion).SendStatus == 2) {
            hold.ProLoder.setVisibility(View.VISIBLE);
            hold.imgErro.setVisibility(View.GONE);
            hold.imgMask.setVisibility(View.VISIBLE);
            hold.ProLoder.setProgress(arrayPhoto.get(postion).Progress);
        }
    }

    /**
     * Creates the eight slot holders in layout order, so holder index and tag both run from 0 to
     * 7.
     */
    public void initHeadView(View view) {
        initViewHold(view.findViewById(R.id.layout01), 0);
        initViewHold(view.findViewById(R.id.layout02), 1);
        initViewHold(view.findViewById(R.id.layout03), 2);
        initViewHold(view.findViewById(R.id.layout04), 3);
        initViewHold(view.findViewById(R.id.layout05), 4);
        initViewHold(view.findViewById(R.id.layout06), 5);
        initViewHold(view.findViewById(R.id.layout07), 6);
        initViewHold(view.findViewById(R.id.layout08), 7);
    }

    /**
     * Both buttons get the slot index as an Integer tag, which onClick and onLongClick cast back.
     * The image button is the only one given listeners.
     */
    public void initViewHold(View view, int postion) {
        ViewHold mViewHold = new ViewHold();
        mViewHold.btnPhotoPlus = (TextView) view.findViewById(R.id.btnPhotoPlus);
        mViewHold.btnPhoto = (ImageView) view.findViewById(R.id.btnPhoto);
        mViewHold.imgMask = (ImageView) view.findViewById(R.id.imgMask);
        mViewHold.ProLoder = (MaterialProgressWheel) view.findViewById(R.id.ProLoder);
        mViewHold.imgErro = (ImageView) view.findViewById(R.id.imgErro);
        mViewHold.btnPhotoPlus.setTag(postion);
        mViewHold.btnPhoto.setTag(postion);
        mViewHold.btnPhoto.setOnClickListener(this);
        mViewHold.btnPhoto.setOnLongClickListener(this);
        arryViewHold.add(mViewHold);
    }

    /**
     * The header is added below, before initData later sets the adapter; ListView on older Android
     * versions only accepts headers added before setAdapter.
     */
    private void initView() {
        View viewHead = getLayoutInflater().inflate(R.layout.head_view_edite_sevice_topic, null, false);
        initHeadView(viewHead);
        pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        mListView = pullListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Positions 0 and 1 are header rows, so only later rows open a service, shifted by
                // two into arrayTopic.
                if (position >= 2) {
                    Intent intent = new Intent(EditeServiceTopicActivity.this, SendTopicSeviceActivity.class);
                    intent.putExtra("Topic", arrayTopic.get(position - 2));
                    startActivity(intent);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position < 2) {
                    return false;
                } else {
                    itemLongDialogTopic(position - 2);
                    return true;
                }
            }
        });
        btnTopic = (Button) findViewById(R.id.btnTopic);
        btnTopic.setOnClickListener(this);
        mListView.setOnScrollListener(onScrollMoreListener);
        mListView.addHeaderView(viewHead);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The loading flag is set for the duration of the refresh and cleared again in
                // both initData callbacks.
                onScrollMoreListener.setLoadingMore(true);
                initData();
            }
        });
        initData();
    }

    /**
     * Loads the first page (startId 0) and replaces both lists, then builds a new adapter and
     * redraws the header. A ResponseError parsed from the body is shown as a toast and leaves the
     * lists as they were.
     */
    private void initData() {
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", "" + TataApplication.getTicket().UserId);
        apiParams.with("startId", "0");
        addRequest(new Response.Listener<String>() {
            @Override
            public void onLoadingTotal(int current, int totalCount) {
            }

            @Override
            public void onResponse(String response) {
                onScrollMoreListener.setLoadingMore(false);
                pullListView.onRefreshComplete();
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    // Both lists are cleared only after an error-free response, so a failed
                    // refresh keeps the old data on screen.
                    arrayTopic.clear();
                    arrayPhoto.clear();
                    try {
                        JSONObject json = new JSONObject(response);
                        if (!json.isNull("listService"))
                            arrayTopic.addAll(ServiceTopic.parseJsonArrarys(json.getString("listService")));
                        if (!json.isNull("listPhoto")) {
                            arrayPhoto.addAll(Photo.parseJsonArrarys(json.getString("listPhoto")));
                        }
                        mAdapter = new EditeServiceTopicAdapter(arrayTopic);
                        mListView.setAdapter(mAdapter);
                        bindHeadView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {
                pullListView.onRefreshComplete();
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
                onScrollMoreListener.setLoadingMore(false);
            }
        }, "/api/payservice/get_my_all_payservice", apiParams);
    }

    @Override
    public void onLoadMore(AbsListView view) {
        loadMore();
    }

    /**
     * Requests the next page using the last loaded service's id as startId. arrayTopic must hold
     * at least one topic here, and mAdapter must already exist from initData.
     */
    public void loadMore() {
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", "" + TataApplication.getTicket().UserId);
        apiParams.with("startId", "" + arrayTopic.get(arrayTopic.size() - 1).ServiceId);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onLoadingTotal(int current, int totalCount) {
            }

            @Override
            public void onResponse(String response) {
                onScrollMoreListener.setLoadingMore(false);
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (!json.isNull("listService"))
                            arrayTopic.addAll(ServiceTopic.parseJsonArrarys(json.getString("listService")));
                        if (!json.isNull("listPhoto")) {
                            arrayPhoto.addAll(Photo.parseJsonArrarys(json.getString("listPhoto")));
                        }
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
                onScrollMoreListener.setLoadingMore(false);
            }
        }, "/api/payservice/get_my_all_payservice", apiParams);
    }

    /**
     * Uploads the photo's local file as a JPEG form part named photoFile. It marks the photo as
     * uploading first, then settles on 0 with the server PhotoId or on 1 after an error. Every
     * callback finds the photo's slot again by indexOf, since the photo may have moved or been
     * removed meanwhile.
     */
    public void postPhoto(final Photo mPhoto) {
        mPhoto.SendStatus = 2;
        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        addRequestUploadFile(new Response.Listener<String>() {

            @Override
            public void onLoadingTotal(int current, int totalCount) {
                // Fraction of bytes sent, rounded to two decimals. For example, 337 of 1000 gives
                // 0.337, then Math.round(33.7) = 34, giving 0.34. The check below then redraws
                // only when the fraction grows, so at most about one hundred redraws happen per
                // upload.
                float fpro = (float) current / totalCount;
                fpro = Math.round(fpro * 100.0F) / 100.0F;
                if (mPhoto.Progress < fpro) {
                    mPhoto.Progress = fpro;
                    // View changes are posted to the main looper rather than made in this progress
                    // callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            int postion = arrayPhoto.indexOf(mPhoto);
                            if (postion < 0) {
                                return;
                            }
                            ViewHold hold = arryViewHold.get(postion);
                            bindViewHoldPhoto(hold, postion);
                        }
                    });
                }
            }

            @Override
            public void onResponse(String response) {
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                    // Status 1 shows the error mark and makes the next tap on the slot retry
                    // through onClick.
                    mPhoto.SendStatus = 1;
                    int postion = arrayPhoto.indexOf(mPhoto);
                    if (postion < 0) {
                        return;
                    }
                    ViewHold hold = arryViewHold.get(postion);
                    bindViewHoldPhoto(hold, postion);
                } else {
                    Photo mPhotoJson = Photo.parseJson(response);
                    // The local file URLs are kept; only the server id is copied, so a later
                    // deletePhoto can name this photo.
                    mPhoto.SendStatus = 0;
                    mPhoto.PhotoId = mPhotoJson.PhotoId;
                    int postion = arrayPhoto.indexOf(mPhoto);
                    if (postion < 0) {
                        return;
                    }
                    ViewHold hold = arryViewHold.get(postion);
                    bindViewHoldPhoto(hold, postion);
                }
            }

            @Override
            public void onError(String s) {
                mPhoto.SendStatus = 1;
                int postion = arrayPhoto.indexOf(mPhoto);
                if (postion < 0) {
                    return;
                }
                ViewHold hold = arryViewHold.get(postion);
                bindViewHoldPhoto(hold, postion);
            }
        }, "/api/payservice/upload_payservice_cover", mApiParams, mPhoto.Url.replaceAll("file://", ""), "photoFile", "image/jpeg");
    }

    /**
     * Sends the service id and the setType code to the server. On success the service is removed
     * from arrayTopic and the list refreshed, whichever type was sent.
     */
    public void settingTiopic(final int postion, int type) {
        ApiParams apiParams = new ApiParams();
        apiParams.with("serviceId", "" + arrayTopic.get(postion).ServiceId);
        apiParams.with("userId", "" + TataApplication.getTicket().UserId);
        apiParams.with("setType", "" + type);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onLoadingTotal(int current, int totalCount) {
            }

            @Override
            public void onResponse(String response) {
                onScrollMoreListener.setLoadingMore(false);
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    arrayTopic.remove(postion);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/payservice/operation_set_payservice", apiParams);
    }

    /**
     * Asks the server to delete the cover by its PhotoId. Only on success is the photo removed
     * locally and the header redrawn, which shifts later photos one slot left.
     */
    public void deletePhoto(final int postion) {
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", "" + TataApplication.getTicket().UserId);
        apiParams.with("photoId", "" + arrayPhoto.get(postion).PhotoId);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onLoadingTotal(int current, int totalCount) {
            }

            @Override
            public void onResponse(String response) {
                onScrollMoreListener.setLoadingMore(false);
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                } else {
                    arrayPhoto.remove(postion);
                    bindHeadView();
                }
            }

            @Override
            public void onError(String error) {
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/payservice/delete_payservice_cover", apiParams);
    }

    /**
     * The five views of one header slot: the plus sign, the photo button, and the mask, error mark
     * and progress wheel drawn over it.
     */
    public class ViewHold {
        public TextView btnPhotoPlus;
        public ImageView btnPhoto;
        public ImageView imgMask;
        public ImageView imgErro;
        public MaterialProgressWheel ProLoder;
    }
}
