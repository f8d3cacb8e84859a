/*
 * Shows the signed-in user's profile page. It fills the header views from the user ticket held by
 * TataApplication, and on each resume it refreshes that ticket from /api/user/get_userinfo and
 * fetches a recent-visitor count. Taps are routed to other screens by view id. Changing the avatar
 * runs as a chain of activity results: a picked or captured image is cropped to 200x200, written
 * as a JPEG into the image loader's disk cache directory, then uploaded by submitInfo. The
 * uploadingPhoto flag is shared by onResume and submitInfo, and sharing pairs registering
 * snsPostListener with its own unregistering on completion.
 */
package com.dalrotia.tata.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.Constant;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.share.UmengShare;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.AttentionListActivity;
import com.dalrotia.tata.main.ui.BrowerPersonActivity;
import com.dalrotia.tata.main.ui.FansListActivity;
import com.dalrotia.tata.main.ui.MainActivity;
import com.dalrotia.tata.main.ui.MyWalletActivity;
import com.dalrotia.tata.main.ui.PayTimeActivity;
import com.dalrotia.tata.main.ui.RedEnvelopeGoingActivity;
import com.dalrotia.tata.main.ui.RedEnvelopeNew1Activity;
import com.dalrotia.tata.main.ui.SettingActivity;
import com.dalrotia.tata.main.ui.StartAcitvity;
import com.dalrotia.tata.main.ui.UserEditActivity;
import com.dalrotia.tata.main.ui.UserShowActivity;
import com.dalrotia.tata.main.ui.VipActivity;
import com.dalrotia.tata.main.ui.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment implements View.OnClickListener {

    private ProgressBar progHeader;
    private Button btnEdit, btnAttentions, btnFans, btnTakeRedEnvelope, btnCreateRedEnvelope;
    private ImageView imgPhoto, imgGender, imgVip, imgVerify;
    private TextView txtPersonCount;
    private TextView labNick, labAge, labCity, labId, labVipFalse;
    private ImageView imgVipTrue;
    private int rotateDegree = 0;
    /**
     * Cropped avatar bitmap now shown in imgPhoto. recyclePhoto frees it before a newer crop
     * replaces it and again in onDestroy.
     */
    private Bitmap photoThumb = null;
    /**
     * True from submitInfo until its response or error arrives. While it is set, onResume skips
     * the profile refresh, so server data fetched mid-upload cannot replace the ticket.
     */
    private boolean uploadingPhoto = false;
    /**
     * Set by the camera result (true) or gallery result (false). It decides whether the cropped
     * JPEG overwrites the captured file or goes to a new timestamped file.
     */
    private boolean takePhoto = false;
    /**
     * Social service obtained in onCreate. It registers snsPostListener just before a share and
     * unregisters it afterwards.
     */
    private UMSocialService mController;

    /**
     * Callback for one share post. It is registered in onClick for btnShare and removed after each
     * completion or in onDestroy, so each registration serves a single share.
     */
    private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            // The post can finish after the fragment has left its activity, so the toast and the
            // reward report happen only while an activity is attached.
            if (getActivity() != null) {
                // Only result code 200 counts as success. It shows the success toast and reports
                // the share through payForShare; any other code only shows the failure toast.
                if (eCode == 200) {
                    Utility.showToast(getActivity().getApplicationContext(), R.string.share_success, Toast.LENGTH_SHORT);
                    payForShare();
                } else {
                    Utility.showToast(getActivity().getApplicationContext(), R.string.share_faild, Toast.LENGTH_SHORT);
                }
            }
            // 移除监听器
            if (mController != null)
                mController.unregisterListener(snsPostListener);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every register and unregister call on snsPostListener goes through this one controller,
        // keyed by the "com.umeng.share" descriptor.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // initView dereferences the ticket's Gender, so a ticket must already be set before this
        // view is created.
        initView(view);
        Utility.println("UserFragment.onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Binds from the cached ticket at once so the header is filled without waiting for the
        // network. onResume then requests fresh data and rebinds.
        if (TataApplication.getTicket() != null) {
            bindData();
        }
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showHome();
        }
        Utility.println("UserFragment.onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Utility.println("UserFragment.onResume");
        // The crop result is delivered before onResume, and submitInfo has already set
        // uploadingPhoto by then. So returning from the crop screen skips this refresh until the
        // upload finishes.
        if (!uploadingPhoto && TataApplication.getTicket() != null) {
            requestUserInfo();
            checkPersonNewCount();
        }
        super.onResume();
    }

    /**
     * Fetches how many recent visitors the user has and shows the number as a badge on
     * txtPersonCount. Error responses, network errors and non-object bodies all leave the badge as
     * it was.
     */
    private void checkPersonNewCount() {
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that parses as a ResponseError ends here silently, with no toast.
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    return;
                }
                // Only a body that starts with "{" is parsed. A missing or non-integer "count" key
                // throws JSONException, which is only printed, and the badge stays unchanged.
                if (response.trim().startsWith("{")) {
                    JSONObject data;
                    try {
                        data = new JSONObject(response);
                        int count = data.getInt("count");
                        // The badge is capped for display: a count of 5 shows "5", 150 shows
                        // "99+", and 0 or below hides the badge.
                        if (count > 0) {
                            if (count > 99) {
                                txtPersonCount.setText("99+");
                            } else {
                                txtPersonCount.setText("" + count);
                            }
                            txtPersonCount.setVisibility(View.VISIBLE);
                        } else {
                            txtPersonCount.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingTotal(int total, int limit) {

            }

            @Override
            public void onError(String errorMessage) {

            }
        }, "/api/user/get_recent_visitors_count", apiParams);
    }

    /**
     * Looks up the views and makes this fragment the click listener of each tappable one, so
     * onClick can dispatch on the view id alone.
     */
    private void initView(View view) {
        progHeader = (ProgressBar) view.findViewById(R.id.progHeader);
        btnEdit = (Button) view.findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);
        txtPersonCount = (TextView) view.findViewById(R.id.txtPersonCount);

        labNick = (TextView) view.findViewById(R.id.labNick);
        labAge = (TextView) view.findViewById(R.id.labAge);
        labCity = (TextView) view.findViewById(R.id.labCity);
        labId = (TextView) view.findViewById(R.id.labId);
        labVipFalse = (TextView) view.findViewById(R.id.labVipFalse);
        imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
        imgPhoto.setOnClickListener(this);
        imgGender = (ImageView) view.findViewById(R.id.imgGender);
        imgVip = (ImageView) view.findViewById(R.id.imgVip);
        imgVerify = (ImageView) view.findViewById(R.id.imgVerify);
        imgVipTrue = (ImageView) view.findViewById(R.id.imgVipTrue);

        btnAttentions = (Button) view.findViewById(R.id.btnAttentions);
        btnAttentions.setOnClickListener(this);
        btnFans = (Button) view.findViewById(R.id.btnFans);
        btnFans.setOnClickListener(this);

        btnTakeRedEnvelope = (Button) view.findViewById(R.id.btnTakeRedEnvelope);
        btnTakeRedEnvelope.setOnClickListener(this);
        btnCreateRedEnvelope = (Button) view.findViewById(R.id.btnCreateRedEnvelope);
        btnCreateRedEnvelope.setOnClickListener(this);

        View pnlIcon = view.findViewById(R.id.pnlIcon);
        pnlIcon.setOnClickListener(this);

        LinearLayout btnVip = (LinearLayout) view.findViewById(R.id.btnVip);
        btnVip.setOnClickListener(this);

        LinearLayout btnSetting = (LinearLayout) view.findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(this);

        LinearLayout btnShare = (LinearLayout) view.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(this);

        LinearLayout btnBrower = (LinearLayout) view.findViewById(R.id.btnBrower);
        btnBrower.setOnClickListener(this);

        LinearLayout btnMyWallet = (LinearLayout) view.findViewById(R.id.btnMyWallet);
        btnMyWallet.setOnClickListener(this);

        LinearLayout btnPayTime = (LinearLayout) view.findViewById(R.id.btnPayTime);
        btnPayTime.setOnClickListener(this);

        // The pay-time row and its divider show only when the ticket's Gender equals the literal
        // "女". Any other value, including an empty string, hides both.
        View linePayTime = view.findViewById(R.id.linePayTime);
        if (TataApplication.getTicket().Gender.equals("女")) {
            btnPayTime.setVisibility(View.VISIBLE);
            linePayTime.setVisibility(View.VISIBLE);
        } else {
            btnPayTime.setVisibility(View.GONE);
            linePayTime.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the current ticket into the header views. It is called from onActivityCreated and
     * after each successful profile refresh, and it reads the ticket again each time rather than
     * keeping a copy.
     */
    private void bindData() {
        UserInfo user = TataApplication.getTicket();
        Utility.bindUserTitle(user, labNick, imgGender, labAge, imgVip, imgVerify);
        // With no icon URL the photo view keeps whatever it showed before; the image is not
        // cleared.
        if (user.UserIcon != null) {
            ImageLoader.getInstance().displayImage(user.UserIcon, imgPhoto,
                    TataApplication.getAppSetting().userIconOptions, TataApplication.getAppSetting().imageLoadingListener);
        }
        // A non-empty City wins. Otherwise Hometown is shown as it is, even when it is empty or
        // null.
        if (user.City != null && user.City.length() > 0) {
            labCity.setText(user.City);
        } else {
            labCity.setText(user.Hometown);
        }
        labId.setText(user.CongHao.toString());
        // The count is passed as a format argument to the string resource, and the result goes
        // through Html.fromHtml so any markup in the resource takes effect.
        btnAttentions.setText(Html.fromHtml(getString(R.string.user_attention_txt, user.Attention)));
        btnFans.setText(Html.fromHtml(getString(R.string.user_fans_txt, user.Fans)));
        // IsVip of 0 or below shows the non-VIP label. Values 1 to 4 pick the matching big badge,
        // and any higher value falls back to the level-1 badge; for example, 7 shows
        // icon_vip_big1.
        if (user.IsVip <= 0) {
            labVipFalse.setVisibility(View.VISIBLE);
            imgVipTrue.setVisibility(View.GONE);
        } else {
            labVipFalse.setVisibility(View.GONE);
            imgVipTrue.setVisibility(View.VISIBLE);
            switch (user.IsVip) {
                case 1:
                    imgVipTrue.setImageResource(R.drawable.icon_vip_big1);
                    break;
                case 2:
                    imgVipTrue.setImageResource(R.drawable.icon_vip_big2);
                    break;
                case 3:
                    imgVipTrue.setImageResource(R.drawable.icon_vip_big3);
                    break;
                case 4:
                    imgVipTrue.setImageResource(R.drawable.icon_vip_big4);
                    break;
                default:
                    imgVipTrue.setImageResource(R.drawable.icon_vip_big1);
                    break;
            }
        }
        // The title word stays "土豪" unless Gender is exactly "女", which gives "女王". The "男" branch
        // keeps the default, and comparing from the literal side means a null Gender also keeps
        // the default.
        String gender = "土豪";
        if ("男".equals(user.Gender)) {
            gender = "土豪";
        } else if ("女".equals(user.Gender)) {
            gender = "女王";
        }
        btnCreateRedEnvelope.setText(getString(R.string.redenvelope_new_title, gender));
    }

    /**
     * Reloads the user's profile and shows a spinner in place of the edit button until the reply
     * arrives. A parsed UserInfo replaces the global ticket and the header is rebound from it.
     */
    private void requestUserInfo() {
        progHeader.setVisibility(View.VISIBLE);
        btnEdit.setVisibility(View.GONE);

        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The header controls are restored before any early return, so the spinner cannot
                // stay on after an error response.
                btnEdit.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    return;
                }
                // A body that is not a JSON object is dropped without a message. An object that
                // UserInfo.parseJson rejects shows the data-error toast and leaves the old ticket
                // in place.
                if (response.trim().startsWith("{")) {
                    UserInfo userInfo = UserInfo.parseJson(response);
                    if (userInfo != null) {
                        TataApplication.setTicket(userInfo);
                        bindData();
                    } else {
                        Utility.showToast(getActivity().getApplicationContext(), R.string.error_JsonDataError, Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onLoadingTotal(int total, int limit) {

            }

            @Override
            public void onError(String errorMessage) {
                btnEdit.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);
            }
        }, "/api/user/get_userinfo", apiParams);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; each branch either opens a screen or, for
        // sharing and pay time, runs its own flow.
        if (v.getId() == R.id.btnBrower) {
            Intent intent = new Intent(getActivity(), BrowerPersonActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btnAttentions) {
            Intent intent = new Intent(getActivity(), AttentionListActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target already in the task is
            // brought forward and the activities above it are closed, instead of another copy
            // being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("UserId", TataApplication.getTicket().UserId);
            intent.putExtra("Gender", TataApplication.getTicket().Gender);
            startActivity(intent);
        } else if (v.getId() == R.id.pnlIcon) {
            Intent intent = new Intent(getActivity(), UserShowActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("UserId", TataApplication.getTicket().UserId);
            intent.putExtra("Gender", TataApplication.getTicket().Gender);
            startActivity(intent);
        } else if (v.getId() == R.id.btnFans) {
            Intent intent = new Intent(getActivity(), FansListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("UserId", TataApplication.getTicket().UserId);
            startActivity(intent);
        } else if (v.getId() == R.id.btnEdit
                || v.getId() == R.id.imgPhoto) {
            // The edit button and the avatar image both open the same editor.
            Intent intent = new Intent(getActivity(), UserEditActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btnVip) {
            Intent intent = new Intent(getActivity(), VipActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btnTakeRedEnvelope) {
                Intent intent = new Intent(getActivity(), RedEnvelopeGoingActivity.class);
                startActivity(intent);
        } else if (v.getId() == R.id.btnCreateRedEnvelope) {
                Intent intent = new Intent(getActivity(), RedEnvelopeNew1Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
        } else if (v.getId() == R.id.btnSetting) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            // Request code 40010 lets onActivityResult recognise the settings result and act on
            // its Logout extra.
            startActivityForResult(intent, 40010);
        } else if (v.getId() == R.id.btnShare) {
            // The share text, cover image and link each come from an online config parameter. A
            // null or blank value falls back to a local default.
            String sharetxt = MobclickAgent.getConfigParams(this.getActivity(), "ShareApp");
            if (sharetxt == null || sharetxt.trim().length() <= 0) {
                sharetxt = getString(R.string.setting_shareto_msg);
            }

            String appCover = MobclickAgent.getConfigParams(this.getActivity(), "AppCover");
            if (appCover == null || appCover.trim().length() <= 0) {
                appCover = "http://cdn.app.example/logo120.png";
            }

            String url = MobclickAgent.getConfigParams(this.getActivity(), "ShareAppUrl");
            if (url == null || url.trim().length() <= 0) {
                url = "http://www.app.example/share/u/%1$s?i=%2$s";
            }
            // The link template gets the user id as both of its arguments. String.format ignores
            // surplus arguments, so a configured template with one placeholder, or none, still
            // works.
            url = String.format(url, TataApplication.getTicket().UserId, TataApplication.getTicket().UserId);

            // Registered right before sharing so the completion reaches snsPostListener, which
            // then unregisters itself.
            mController.registerListener(snsPostListener);

            UmengShare umengShare = new UmengShare(this.getActivity());
            umengShare.share(appCover, getString(R.string.app_name), sharetxt, url);
        } else if (v.getId() == R.id.btnMyWallet) {
            Intent intent = new Intent(getActivity(), MyWalletActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btnPayTime) {
            // IsQueen equal to 1 opens the pay-time screen directly. Any other value shows a
            // confirm dialog whose listener opens WebActivity with a fixed URL and title.
            if (TataApplication.getTicket().IsQueen == 1) {
                Intent intent = new Intent(getActivity(), PayTimeActivity.class);
                startActivity(intent);
            } else {
                Utility.showConfirmDialog(getActivity(),
                        getString(R.string.txt_dialog_pay_time_message),
                        getString(R.string.txt_dialog_pay_time_ok),
                        getString(R.string.txt_dialog_pay_time_cancle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                intent.putExtra("Url", "http://www.app.example/cy.html");
                                intent.putExtra("Title", "成为女王");
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * Starts the camera with an output file in the image loader's disk cache directory, named by a
     * timestamp from year down to second. The path is stored in AppSetting because the camera
     * result carries no data, and case 20003 reads it back. Two captures in the same second get
     * the same name.
     */
    private void takePhoto() {
        // Without a disk cache directory there is nowhere to write the capture, so only the
        // storage toast is shown.
        if (ImageLoader.getInstance().getDiskCache().getDirectory() != null) {
            String photoOutFile = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()
                    + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            TataApplication.getAppSetting().setPhotoOutFile(photoOutFile);
            Utility.println("capture save at photoOutFile:"
                    + photoOutFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(new File(photoOutFile));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 20003);
        } else {
            Utility.showToast(getActivity().getApplicationContext(), R.string.alert_SDCardInvalid, Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens a system chooser for any openable image. The picked content Uri comes back under
     * request code 10012, which passes it on to the crop.
     */
    private void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(intent, null);
        startActivityForResult(wrapperIntent, 10012);
    }

    /**
     * Asks the crop activity for a square size x size bitmap (200 gives 200x200). With
     * "return-data" true, the bitmap comes back in the "data" extra that case
     * Constant.RESULT_ACTIVITY_CLIP_PHOTO reads.
     */
    private void clipPhoto(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, Constant.RESULT_ACTIVITY_CLIP_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utility.println("onActivityResult:" + requestCode);
        // Each request code is one step of a chain. 10012 (gallery) and 20003 (camera) both lead
        // to clipPhoto, and the crop result saves and uploads the avatar.
        switch (requestCode) {
            case 40010:
                // Only a settings result with Logout set to true finishes this activity. It then
                // starts StartAcitvity in a fresh task, clearing the existing back stack.
                if (resultCode == Activity.RESULT_OK
                        && data.getBooleanExtra("Logout", false)) {
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), StartAcitvity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case 10012:
                if (resultCode == Activity.RESULT_OK
                        && data != null) {
                    Utility.println("data.getData:" + data.getData());
                    // Gallery picks are saved under a new name after cropping, so the picked
                    // original is never overwritten.
                    takePhoto = false;
                    clipPhoto(data.getData(), 200);
                }
                break;
            case 20003:
                if (resultCode == Activity.RESULT_OK) {
                    // Because EXTRA_OUTPUT was set, the camera writes to the stored path and
                    // returns no Uri. That file is cropped, and the cropped JPEG later overwrites
                    // it.
                    takePhoto = true;
                    String photoPath = TataApplication.getAppSetting()
                            .getPhotoOutFile();
                    clipPhoto(Uri.fromFile(new File(photoPath)), 200);
                }
                break;
            case Constant.RESULT_ACTIVITY_CLIP_PHOTO:
                Utility.println("onActivityResult:RESULT_ACTIVITY_CLIP_PHOTO");
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap imgZoom = (Bitmap) bundle.getParcelable("data");
                        if (imgZoom != null) {
                            // Both save targets need the disk cache directory. If it is
                            // unavailable, the crop is discarded with the storage toast and
                            // nothing is uploaded.
                            if (ImageLoader.getInstance().getDiskCache().getDirectory() != null) {
                                String imgPath;
                                if (takePhoto) {
                                    imgPath = TataApplication.getAppSetting().getPhotoOutFile();
                                } else {
                                    imgPath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()
                                            + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                                }
                                try {
                                    // Writes the crop as a JPEG at quality 80. The inner finally
                                    // closes the stream even if compress throws, and any exception
                                    // returns before the view or the upload is touched.
                                    FileOutputStream out = new FileOutputStream(imgPath);
                                    try {
                                        imgZoom.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                    } finally {
                                        out.close();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Utility.showToast(getActivity().getApplicationContext(), R.string.alert_ZoomBitmapErr, Toast.LENGTH_SHORT);
                                    return;
                                }
                                // recyclePhoto clears the view's tag, so the new path must be set
                                // as the tag after this call. The new bitmap goes into photoThumb
                                // so the next crop can free it.
                                recyclePhoto();
                                imgPhoto.setVisibility(View.VISIBLE);
                                imgPhoto.setImageBitmap(imgZoom);
                                imgPhoto.setTag(imgPath);
                                photoThumb = imgZoom;
                                // The view already shows the new avatar before the server has
                                // confirmed the upload.
                                submitInfo(imgPath);
                            } else {
                                Utility.showToast(getActivity().getApplicationContext(), R.string.alert_SDCardInvalid, Toast.LENGTH_LONG);
                            }
                        } else {
                            Utility.showToast(getActivity().getApplicationContext(), R.string.alert_ZoomBitmapErr, Toast.LENGTH_LONG);
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the image view before recycling so the view never draws a freed bitmap. The
     * isRecycled check lets it run again, as onDestroy does after a crop has already called it.
     */
    public void recyclePhoto() {
        imgPhoto.setImageBitmap(null);
        if (photoThumb != null && !photoThumb.isRecycled()) {
            Utility.println("recyclePhoto:" + photoThumb);
            photoThumb.recycle();
        }
        imgPhoto.setTag(null);
    }

    /**
     * Uploads the avatar file as the multipart field "userIcon" with the content type image/jpeg.
     * The ticket's current nick, hometown, gender and birthday are sent in the same request.
     */
    private void submitInfo(String photo) {
        uploadingPhoto = true;
        progHeader.setVisibility(View.VISIBLE);

        UserInfo userInfo = TataApplication.getTicket();

        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", userInfo.UserId.toString());
        apiParams.with("userNick", userInfo.UserNick);
        apiParams.with("hometown", userInfo.Hometown);
        apiParams.with("gender", userInfo.Gender);
        apiParams.with("birthday", userInfo.Birthday);

        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both callbacks clear uploadingPhoto and hide the spinner, so later resumes
                // refresh the profile again.
                progHeader.setVisibility(View.GONE);
                uploadingPhoto = false;
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    Utility.showToast(getActivity().getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                    return;
                }
                // A server error shows its Message, and a non-object body shows the network-error
                // toast. An object that parseJson rejects is ignored and the old ticket stays.
                if (response.trim().startsWith("{")) {
                    UserInfo userInfo = UserInfo.parseJson(response);
                    if (userInfo != null) {
                        TataApplication.setTicket(userInfo);
                    }
                } else {
                    Utility.showToast(getActivity().getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(int total, int limit) {

            }

            @Override
            public void onError(String errorMessage) {
                progHeader.setVisibility(View.GONE);
                uploadingPhoto = false;
                Utility.showToast(getActivity().getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
            }
        }, "/api/user/modify_userinfo", apiParams, photo, "userIcon", "image/jpeg");
    }

    /**
     * Reports event id "10" for the user after a successful share. A reply without a ResponseError
     * stores the value 2 through AppSetting.setGivenGood; error replies and network errors change
     * nothing.
     */
    private void payForShare() {
        ApiParams apiParams = new ApiParams();
        apiParams.with("eventId", "10");
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());

        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseError error = ResponseError.parseJson(response);
                if (error != null) {
                    return;
                }
                TataApplication.getAppSetting();
                AppSetting.setGivenGood(2);
            }

            @Override
            public void onLoadingTotal(int total, int limit) {

            }

            @Override
            public void onError(String errorMessage) {

            }
        }, "/api/log/report_event", apiParams);
    }

    /**
     * Frees the avatar bitmap and removes the share listener, in case a share was started but
     * never completed.
     */
    @Override
    public void onDestroy() {
        recyclePhoto();
        if (mController != null)
            mController.unregisterListener(snsPostListener);
        Utility.println("UserFragment.onDestroy");
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
