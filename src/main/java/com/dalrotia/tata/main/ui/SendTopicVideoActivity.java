/*
 * Lets the user write a topic post with either one video or one photo and returns it as a Tag once
 * the text has at least 8 characters. The screen's mode is fixed in onCreate: a non-empty
 * VIDEO_FILE extra means video, otherwise photo. Tapping the media opens a dialog to record or
 * pick a video, or to shoot or pick a photo. Each result comes back through onActivityResult,
 * which writes a JPEG into the ImageLoader disk-cache directory and updates files and imag.
 * onResume shows whichever media matches the mode, playing video in a loop, and onPause and
 * onDestroy stop and release the player.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.desmond.squarecamera.CameraActivity;
import com.learnncode.mediachooser.MediaChooser;
import com.learnncode.mediachooser.activity.BucketHomeFragmentActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soundcloud.android.crop.Crop;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.dialog.ItemDialog;
import com.dalrotia.tata.libs.entity.Tag;
import com.dalrotia.tata.libs.media.video.TextureVideoView;
import com.dalrotia.tata.libs.media.video.VideoRecordActivity;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 发送话题视频或照片
 */
public class SendTopicVideoActivity extends BaseAcitivity implements View.OnClickListener {

    private EditText txtMessage;
    private ImageView imgView;
    private TextView txtHide, btnSubmit;

    private RelativeLayout videRelay;

    private String files;
    private String imag;
    /**
     * Set once in onCreate; it decides video versus photo handling for resume, taps and the picker
     * dialog.
     */
    private boolean flagVideo = true;

    private TextureVideoView mVideoView;

    /**
     * Images are scaled exactly to the view, decoded as RGB_565 (2 bytes per pixel instead of 4),
     * turned upright from EXIF data, cleared before each load, and cached in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(true).cacheOnDisk(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        files = getIntent().getStringExtra("VIDEO_FILE");
        // A missing or empty VIDEO_FILE extra switches the screen to photo mode.
        if (files == null || files.length() <= 0) {
            flagVideo = false;
        }
        imag = getIntent().getStringExtra("IMG_VIDEO_FILE");
        setContentView(R.layout.topic_video_send_layout);
        initView();
    }

    private void initView() {
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        videRelay = (RelativeLayout) findViewById(R.id.videRelay);
        imgView = (ImageView) findViewById(R.id.imgView);
        imgView.setOnClickListener(this);
        txtHide = (TextView) findViewById(R.id.txtHide);
        btnSubmit.setOnClickListener(this);

        // The display width is also used as the height of the container and the video view, so the
        // media area is square.
        int with = getWindowManager().getDefaultDisplay().getWidth();
        videRelay.getLayoutParams().height = with;
        mVideoView = (TextureVideoView) findViewById(R.id.advideo);
        mVideoView.getLayoutParams().height = with;
        mVideoView.setOnClickListener(this);
        txtMessage = (EditText) findViewById(R.id.txtMessage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a picker, so the view is rebuilt from
        // the current files and imag.
        if (flagVideo) {
            txtHide.setText("提示：点击更换视频");
            imgView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);

            // Playback is posted to the main looper and starts 500 ms after resume.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    play();
                }
            }, 500);
        } else {
            imgView.setVisibility(View.VISIBLE);
            txtHide.setText("提示：点击更换照片");
            mVideoView.setVisibility(View.GONE);

            disImag();
        }
    }

    private void disImag() {
        ImageLoader.getInstance().displayImage(imag, imgView, options);
    }

    public void play() {

        mVideoView.setDataSource("file://" + files);
        mVideoView.setListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {

            }

            @Override
            public void onVideoEnd() {
                // Starting again at the end of the video makes the preview loop.
                mVideoView.play();
            }

            @Override
            public void CallBackRun() {

            }
        });

        mVideoView.play();
    }

    @Override
    public void onClick(View v) {
        if (btnSubmit == v) {
            // 最小限制字数
            if (txtMessage.getText() != null && txtMessage.getText().length() >= 8) {
                Tag mTag = new Tag();
                mTag.Files = files;
                mTag.Image = imag;
                mTag.Name = txtMessage.getText().toString();
                // Type is 2 for every Tag from this screen, whether it holds a video or a photo;
                // in photo mode Files keeps whatever VIDEO_FILE gave.
                mTag.Type = 2;
                Intent intent = new Intent();
                intent.putExtra("Tag", mTag);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Utility.showToast(getApplicationContext(), "说点什么吧，不少于8个字", Toast.LENGTH_SHORT);
            }
        } else if (mVideoView == v || imgView == v) {

            if (flagVideo) {
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add("拍视频");
                arrayList.add("选视频");
                ItemDialog mReportDialog = new ItemDialog(this, "选择视频类型", arrayList, new ItemDialog.OnSeclectItemDialog() {

                    @Override
                    public void onItem(int type) {
                        // Dialog index 0 is the first entry (record or shoot); any other index
                        // opens the matching picker.
                        if (type == 0) {
                            Intent intent = new Intent(SendTopicVideoActivity.this, VideoRecordActivity.class);
                            intent.putExtra("mix", 3);
                            intent.putExtra("max", 10);
                            startActivityForResult(intent, 50013);
                        } else {
                            // Selection is limited to one item, so onActivityResult reads only
                            // entry 0 of the returned list.
                            MediaChooser.setSelectionLimit(1);
                            Intent intent = new Intent(SendTopicVideoActivity.this, BucketHomeFragmentActivity.class);
                            startActivityForResult(intent, 50014);
                        }
                    }
                });

                mReportDialog.show();
                // The dialog is the screen width minus 40 dp; for example, a 1080 px screen at
                // density 3 gives 1080 − 120 = 960 px.
                mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40.0F),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add("拍照片");
                arrayList.add("选照片");
                ItemDialog mReportDialog = new ItemDialog(this, "选择照片类型", arrayList, new ItemDialog.OnSeclectItemDialog() {

                    @Override
                    public void onItem(int type) {
                        if (type == 0) {
                            Intent startCustomCameraIntent = new Intent(SendTopicVideoActivity.this, CameraActivity.class);
                            startActivityForResult(startCustomCameraIntent, 50012);
                        } else {
                            Intent intent = new Intent(SendTopicVideoActivity.this, MultiImageSelectorActivity.class);
                            // whether show camera
                            intent.putExtra("show_camera", false);
                            // max select image amount
                            intent.putExtra("max_select_count", 1);
                            // select mode
                            intent.putExtra("select_count_mode", 1);
                            startActivityForResult(intent, 50015);
                        }
                    }
                });

                mReportDialog.show();
                mReportDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40.0F),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void CreatPayChatVideo(Intent intent) {

        // The recorder returns its output path in the "File" extra.
        String dataPath = intent.getStringExtra("File");
        CreatPayChatVideo(dataPath);

    }

    /**
     * Builds a thumbnail for the video at dataPath, makes it the current media, and restarts the
     * preview.
     */
    public void CreatPayChatVideo(String dataPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(dataPath); // 本地视频的路径
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration is returned as a millisecond string and is cut down to whole seconds, so
        // "12500" becomes 12 and missing metadata becomes 0.
        int seconds = (time == null ? 0 : Integer.valueOf(time)) / 1000;
        int i = 24 * seconds;

        // A timestamp is hashed into the file name so each thumbnail gets its own file in the
        // image cache directory.
        String fileName = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        String name = fileNameGenerator.generate(fileName);

        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + name;

        // Asks for the sync frame nearest 2,000,000 µs (2 s); the result can be null, in which
        // case nothing is written to the file.
        Bitmap bitmap = retriever.getFrameAtTime(2000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC); // 取得视频的截图
        try {
            // The retriever is released right after the frame is taken because nothing below uses
            // it.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream fos = new FileOutputStream(ImgePath);
            try {
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);// 把位图输出到指定的文件中
                }
            } finally {
                // The finally block closes the stream even if compress throws.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // imag points to the thumbnail path even if no frame was written.
        files = dataPath;
        imag = "file://" + ImgePath;

        if (bitmap != null) {
            bitmap.recycle();
        }
        play();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each request code matches one launch in onClick or beginCropModify, and only RESULT_OK
        // is handled for them.
        if (50013 == requestCode && resultCode == RESULT_OK) {
            CreatPayChatVideo(data);
        } else if (50014 == requestCode && resultCode == RESULT_OK) {

            ArrayList<String> array = data.getStringArrayListExtra("list");
            System.out.println(array.get(0));
            // Only the first chosen video is used, in line with the selection limit of 1.
            CreatPayChatVideo(array.get(0));

        } else if (50012 == requestCode && resultCode == RESULT_OK) {
            CreatPayChatPhoto(data);

        } else if (50015 == requestCode && resultCode == RESULT_OK) {
            ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");

            // 拿到了选择后的数据
            Uri outputUri = Uri.fromFile(new File(mSelectPath.get(0)));
            // 编辑照片
            beginCropModify(outputUri, 30012);

        } else if (30012 == requestCode) {
            // The crop result is passed on with any result code; handleCropModify acts only on
            // success or Crop.RESULT_ERROR, and a cancelled crop leaves the previous image.
            handleCropModify(resultCode, data, 1);
        }
    }

    private void handleCropModify(int resultCode, final Intent result, final int Type) {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            // The cropped file's Uri string becomes the image shown and sent with the Tag.
            imag = uri.toString();

            disImag();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getApplicationContext(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void beginCropModify(Uri source, int requestCode) {
        String fileName = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        String name = fileNameGenerator.generate(fileName);

        // The cropped output goes into the ImageLoader disk-cache directory under a hashed,
        // timestamp-based name.
        Uri outputUri = Uri.fromFile(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), name));
        // Output is square and at most 1024×1024, returned under requestCode.
        Crop.of(source, outputUri).withMaxSize(1024, 1024).asSquare().start(this, requestCode);
    }

    /**
     * 拍照片
     *
     * @param data
     */
    public void CreatPayChatPhoto(Intent data) {

        // The camera result's data Uri is resolved to a file path before decoding.
        Uri uri = data.getData();
        String img_path = MediaUri.getPath(getApplicationContext(), uri);

        creatPayChatPhoto(img_path);

    }

    private void creatPayChatPhoto(String img_path) {
        // 拿到了照片的路径
        String fileName = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        String name = fileNameGenerator.generate(fileName);
        // The photo is decoded scaled to fit 1024×1024, then rotated by its EXIF angle so the
        // saved JPEG is upright.
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);

        int Degree = ImageUtil.getPictureDegree(img_path);
        if (Degree != 0) {
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + name;

        try {
            FileOutputStream out = new FileOutputStream(ImgePath);
            try {
                // Photos are saved at JPEG quality 90, and video thumbnails at 80.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            // The bitmap can be recycled here because the view loads the image from the saved file
            // through imag.
            bitmap.recycle();

            imag = "file://" + ImgePath;
            disImag();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released on every pause; onResume calls play() again, which sets the data
        // source anew.
        mVideoView.stop();
        mVideoView.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stop();
        mVideoView.release();
    }

}
