/*
 * Shows a preview frame of a verification video and the user's current profile photo, and uploads
 * the video and a new photo to the server. The video path arrives as the "VIDEO_FILE" intent extra
 * or, after re-recording, from the recorder's result. A photo comes from the camera directly or
 * from the gallery picker followed by a square crop, and both routes end in onActivityResult. On
 * submit, postVideo and submitInfo upload independently and share the postvideo, postphoto and
 * show flags. The visible progress wheels block further clicks until each request ends, and the
 * success dialog returns RESULT_OK and closes the screen.
 */
package com.dalrotia.tata.main.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.desmond.squarecamera.CameraActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soundcloud.android.crop.Crop;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.fragment.MenuDialog;
import com.dalrotia.tata.libs.media.video.VideoRecordActivity;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;
import com.dalrotia.tata.main.R;

import java.io.IOException;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class SubmitVerfyActivity extends BaseAcitivity implements
        View.OnClickListener {

    private ImageView imgVideo, btnBack;

    private ImageView imgHead;

    private Button btnSubmit;

    private MaterialProgressWheel ProLoderVideo, ProLoderHead;
    private ImageView imgErroHead, imgErroVideo;

    /**
     * videoFile is the path of the video to upload and is replaced when a new recording returns;
     * headFile is the local path of the chosen photo and stays null until the camera or crop step
     * sets it.
     */
    private String videoFile, headFile;
    /**
     * Path of the JPEG preview frame that cropVideoPhoto writes into the image loader's disk cache
     * directory.
     */
    private String videoImgFile;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The default user icon is shown while loading, for an empty URI and on failure, so the photo
     * slot never appears blank.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .showImageForEmptyUri(R.drawable.icon_user_default)
            .showImageOnFail(R.drawable.icon_user_default)
            .showImageOnLoading(R.drawable.icon_user_default)
            .resetViewBeforeLoading(true).cacheOnDisc(true).build();
    /**
     * postvideo and postphoto being true means that upload is still pending; a successful response
     * clears each one, and picking new media sets it again. show starts true and is cleared when
     * the success dialog opens, so the dialog appears at most once.
     */
    private boolean postvideo = true, postphoto = true, show = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoFile = getIntent().getStringExtra("VIDEO_FILE");
        setContentView(R.layout.activity_verfy_submit);
        imgVideo = (ImageView) findViewById(R.id.imgVideo);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        imgErroHead = (ImageView) findViewById(R.id.imgErroHead);
        imgErroVideo = (ImageView) findViewById(R.id.imgErroVideo);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        ProLoderVideo = (MaterialProgressWheel) findViewById(R.id.ProLoderVideo);
        ProLoderHead = (MaterialProgressWheel) findViewById(R.id.ProLoderHead);

        // onClick treats a visible wheel as "upload in progress", so both wheels must start GONE
        // or every click except back would be blocked.
        imgErroHead.setVisibility(View.GONE);
        imgErroVideo.setVisibility(View.GONE);
        ProLoderVideo.setVisibility(View.GONE);
        ProLoderHead.setVisibility(View.GONE);

        imgVideo.setOnClickListener(this);
        imgHead.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // Displays the icon stored in the current ticket until a new photo is chosen.
        imageLoader.displayImage(TataApplication.getTicket().UserIcon,
                imgHead, options);
        // Extracts and displays the preview frame for the incoming video and marks the video as
        // pending.
        cropVideoPhoto(videoFile);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from the recorder, camera, picker or crop are ignored here,
        // except a crop error, which handleCropModify shows.
        if (resultCode == Activity.RESULT_OK || (requestCode == 30012 && resultCode == Crop.RESULT_ERROR)) {
            // Request codes: 20005 video recorder, 40013 custom camera, 10012 gallery picker,
            // 30012 crop of the picked image.
            switch (requestCode) {
                case 20005:
                    // The recorder returns its path under "File"; cropVideoPhoto replaces
                    // videoFile, so the next submit uploads the new recording.
                    String videoUri = data.getStringExtra("File");
                    Utility.println("videoUri=" + videoUri);
                    cropVideoPhoto(videoUri);
                    break;
                case 40013:
                    Uri uri = data.getData();
                    // The camera's URI is turned into a filesystem path because the upload takes a
                    // path, while the preview uses the URI directly.
                    String img_path = MediaUri.getPath(
                            getApplicationContext(), uri);
                    headFile = img_path;
                    imgHead.setImageURI(uri);
                    postphoto = true;
                    imgErroHead.setVisibility(View.GONE);
                    break;
                case 10012:
                    ArrayList<String> mSelectPath1 = data
                            .getStringArrayListExtra("select_result");
                    // Only the first selected path is used; openCameraPhoto limits the picker to
                    // one image.
                    Uri outputUri1 = Uri.fromFile(new File(mSelectPath1.get(0)));
                    beginCropModify(outputUri1, 30012);
                    break;
                case 30012:
                    handleCropModify(resultCode, data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies a finished crop: the cropped file becomes headFile, the preview and pending flag are
     * updated, and a crop error is only reported as a toast.
     */
    private void handleCropModify(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            String img_path = com.dalrotia.tata.libs.utils.MediaUri.getPath(
                    getApplicationContext(), uri);
            imgHead.setImageURI(uri);
            headFile = img_path;
            postphoto = true;
            imgErroHead.setVisibility(View.GONE);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Back is checked first so it still works while an upload is running.
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (ProLoderHead.getVisibility() == View.VISIBLE
                || ProLoderVideo.getVisibility() == View.VISIBLE) {
            // While either wheel is visible, every other click only shows a wait toast, so a
            // second upload cannot start on top of a running one.
            Utility.showToast(getApplicationContext(), "正在提交请等待", Toast.LENGTH_LONG);
        } else if (v.getId() == R.id.imgVideo) {
            recordVideo();
        } else if (v.getId() == R.id.imgHead) {
            // Menu position 0 opens the custom camera, whose result is used uncropped; any other
            // position opens the gallery picker, whose result goes through the crop step.
            String[] arrText = getResources().getStringArray(R.array.take_photo);
            MenuDialog dialog = new MenuDialog(this, "上传头像", arrText,
                    new MenuDialog.OnItemClickListener() {

                        @Override
                        public void onItemClick(int position, String menu) {
                            if (position == 0) {
                                takePhoto();
                            } else {
                                openCameraPhoto();
                            }
                        }
                    });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // The dialog size is set after show(): the width is the screen width minus 40 dp
            // converted by Utility.dip2px, and the height wraps the content.
            dialog.getWindow()
                    .setLayout(
                            dialog.getWindow().getWindowManager()
                                    .getDefaultDisplay().getWidth()
                                    - Utility.dip2px(this, 40),
                            LayoutParams.WRAP_CONTENT);
        } else if (v.getId() == R.id.btnSubmit) {
            // A photo counts as pending only if it is flagged and its path is longer than 10
            // characters; otherwise the flag is cleared so the video response does not wait for
            // it. Example: with no photo chosen, headFile is null, postphoto becomes false, and a
            // successful video upload alone opens the dialog.
            if (!postphoto || headFile == null || headFile.length() <= 10)
                postphoto = false;
            // postvideo is false after a successful video upload, so a repeated submit only
            // resends the photo unless a new video was recorded.
            if (postvideo)
                postVideo(videoFile);
            // The two uploads run independently, and whichever one finishes last triggers the
            // success dialog.
            if (postphoto && headFile != null && headFile.length() > 10)
                submitInfo(headFile);
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The result comes back under 40013 and is applied without cropping.
        Intent startCustomCameraIntent = new Intent(this, CameraActivity.class);
        startActivityForResult(startCustomCameraIntent, 40013);

    }

    public void openCameraPhoto() {
        Intent intent = new Intent(SubmitVerfyActivity.this,
                MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", false);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置模式
        intent.putExtra("select_count_mode", 1);
        // The result comes back under 10012 and is then sent to the crop step.
        startActivityForResult(intent, 10012);
    }

    private void beginCropModify(Uri source, int requestCode) {
        // The output name is the MD5 of "dalrotia" plus the current milliseconds, placed in the
        // image loader's disk cache directory, so each crop writes to a new file.
        String name = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        name = md5.generate(name);
        Uri outputUri = Uri.fromFile(new File(ImageLoader.getInstance()
                .getDiskCache().getDirectory(), name));
        // Crops to a square no larger than 1024 by 1024, and the result returns under the given
        // request code, 30012 here.
        Crop.of(source, outputUri).withMaxSize(1024, 1024).asSquare()
                .start(this, requestCode);
    }

    /**
     * 初始化Video
     *
     * @param dataPath 视频路径
     */
    public void cropVideoPhoto(String dataPath) {
        // videoFile is replaced first so the preview and the later upload refer to the same video.
        videoFile = dataPath;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(dataPath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        int seconds = (time == null ? 0 : Integer.valueOf(time)) / 1000;
        // Duration metadata is in milliseconds, and a missing value counts as 0; for example,
        // "7400" gives 7 seconds and 168 frames at 24 per second.
        int frames = seconds * 24;

        String Name = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        Name = md5.generate(Name);
        // The frame is stored under a fresh hashed name in the disk cache directory, built the
        // same way as the crop output name.
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + Name;

        // Takes the sync frame closest to 2,000,000 microseconds, which is 2 seconds into the
        // video.
        Bitmap bitmap = retriever.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
            // The retriever is released once the frame is taken; an IOException from release is
            // only logged.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoImgFile = ImgePath;
        FileOutputStream fos = null;
        try {
            // Writes the frame as a JPEG at quality 80; write failures are only logged, and the
            // stream is closed in finally.
            fos = new FileOutputStream(videoImgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The bitmap is recycled after compression because the preview is loaded from the written
        // file.
        bitmap.recycle();
        imageLoader.displayImage("file://" + videoImgFile,
                imgVideo, options);
        // A new video makes the video upload pending again and hides any earlier error mark.
        postvideo = true;
        imgErroVideo.setVisibility(View.GONE);
    }

    /**
     * 录制视频
     */
    private void recordVideo() {
        Intent intent = new Intent(this, VideoRecordActivity.class);
        intent.putExtra("mix", 3); // 最小时间 单位 秒
        intent.putExtra("max", 10); // 最大时间 单位 秒
        startActivityForResult(intent, 20005);
    }

    /**
     * 提交视频
     */
    private void postVideo(String videoPath) {
        // The visible wheel is the busy flag that onClick checks; the response and error paths
        // hide it again.
        ProLoderVideo.setVisibility(View.VISIBLE);
        imgErroVideo.setVisibility(View.GONE);
        ApiParams apiParams = new ApiParams();
        // Sends the current ticket's userId as a form parameter, with the video as field
        // "videoFile" of type video/mp4.
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ProLoderVideo.setVisibility(View.GONE);
                imgErroVideo.setVisibility(View.GONE);
                // A parsed server error shows the error mark and the server's message, and leaves
                // postvideo true so the next submit retries.
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    ProLoderVideo.setVisibility(View.GONE);
                    imgErroVideo.setVisibility(View.VISIBLE);
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                    return;
                }
                // A successful reply is expected to be short: any body longer than 50 characters
                // after trimming counts as a network error.
                if (s.trim().length() > 50) {
                    ProLoderVideo.setVisibility(View.GONE);
                    imgErroVideo.setVisibility(View.VISIBLE);
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    return;
                }
                postvideo = false;
                // postvideo has just been cleared, so this returns while the photo upload is still
                // pending or when the dialog has already been shown.
                if (postvideo || postphoto || !show)
                    return;
                show = false;
                Utility.showMessageDialog(
                        SubmitVerfyActivity.this,
                        getString(R.string.verify_video_success),
                        new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent();
                                // Returns RESULT_OK to the caller before closing the screen.
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
            }

            @Override
            public void onLoadingTotal(final int progress, final int total) {
                Utility.println("total=" + total + ",progress=" + progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is turned into a fraction rounded to two decimals: 37 of 120
                        // gives 0.3083, then round(30.83) = 31, which becomes 0.31.
                        float fpro = (float) progress / total;
                        fpro = Math.round(fpro * 100) / 100f;
                        ProLoderVideo.setProgress(fpro);
                    }
                });
            }

            @Override
            public void onError(String error) {
                // A transport error leaves postvideo true, so the next submit resends the video.
                ProLoderVideo.setVisibility(View.GONE);
                imgErroVideo.setVisibility(View.VISIBLE);
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/user/upload_verifyvideo",
                apiParams,
                videoPath.replaceAll("file://", ""),
                "videoFile", "video/mp4");
    }

    /**
     * Uploads the photo to the user-info endpoint as field "userIcon" of type image/jpeg; the
     * server answers with the updated user info.
     */
    private void submitInfo(String photo) {
        Utility.println("upload photo=" + photo);
        imgErroHead.setVisibility(View.GONE);
        ProLoderHead.setVisibility(View.VISIBLE);
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", TataApplication.getTicket().UserId.toString());
        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                imgErroHead.setVisibility(View.GONE);
                ProLoderHead.setVisibility(View.GONE);
                ResponseError error = ResponseError.parseJson(s);
                if (error != null) {
                    imgErroHead.setVisibility(View.VISIBLE);
                    ProLoderHead.setVisibility(View.GONE);
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                    return;
                }
                // A successful reply must be a JSON object; anything else counts as a network
                // error and leaves postphoto true.
                if (!s.trim().startsWith("{")) {
                    imgErroHead.setVisibility(View.VISIBLE);
                    ProLoderHead.setVisibility(View.GONE);
                    Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
                    return;
                }
                // The parsed user info replaces the stored ticket so later screens see the new
                // icon; postphoto is cleared only on this path.
                UserInfo userInfo = UserInfo.parseJson(s);
                if (userInfo != null) {
                    postphoto = false;
                    TataApplication.setTicket(userInfo);
                    // postphoto has just been cleared, so this returns while the video upload is
                    // still pending or when the dialog has already been shown.
                    if (postvideo || postphoto || !show)
                        return;
                    show = false;
                    Utility.showMessageDialog(
                            SubmitVerfyActivity.this,
                            getString(R.string.verify_video_success),
                            new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                } else {
                    // The wheel is already hidden and postphoto stays true, so the next submit
                    // resends the photo.
                    Utility.showToast(getApplicationContext(), R.string.error_JsonDataError, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onLoadingTotal(final int progress, final int total) {
                Utility.println("total=" + total + ",progress=" + progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same two-decimal rounding as the video progress.
                        float fpro = (float) progress / total;
                        fpro = Math.round(fpro * 100) / 100f;
                        ProLoderHead.setProgress(fpro);
                    }
                });
            }

            @Override
            public void onError(String error) {
                // A transport error leaves postphoto true, so the next submit resends the photo.
                imgErroHead.setVisibility(View.VISIBLE);
                ProLoderHead.setVisibility(View.GONE);
                Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
            }
        }, "/api/user/modify_userinfo",
                apiParams,
                photo.replaceAll("file://", ""),
                "userIcon", "image/jpeg");
    }
}
