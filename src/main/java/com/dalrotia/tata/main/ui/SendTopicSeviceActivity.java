/*
 * Lets the user create or edit a paid service topic: title, description, price, duration, unit,
 * service kind and one media attachment, which is an image, a video, or an image plus a recorded
 * sound. All state lives in the shared mTopic, whose Type, ServiceImage and Url are rewritten by
 * each media result (crop, video chooser, voice dialog) before bindView redraws the preview.
 * Remote media is first downloaded into a local cache by downloaderVideo, then playVideo and play
 * hand the local file to the ScalableVideoView. On submit the form is checked field by field and
 * copied into mTopic, and postServiceTopic uploads local files with form parameters.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.learnncode.mediachooser.MediaChooser;
import com.learnncode.mediachooser.activity.BucketHomeFragmentActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soundcloud.android.crop.Crop;
import com.yqritc.scalablevideoview.ScalableVideoView;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.dialog.ItemDialog;
import com.dalrotia.tata.libs.dialog.VoiceDialog;
import com.dalrotia.tata.libs.entity.Photo;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.ServiceTopic;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.MediaUri;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;
import com.dalrotia.tata.main.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 发布话题
 *
 */
public class SendTopicSeviceActivity extends BaseAcitivity implements View.OnClickListener {
    private TextView btnSubmit;
    /**
     * Preview container; initView makes it a square as wide as the screen, and tapping it opens
     * the photo/video choice.
     */
    private RelativeLayout videRelay;
    /**
     * Topic being edited. It comes from the launching intent or is created empty, and every
     * handler reads and mutates it in place.
     */
    private ServiceTopic mTopic;
    /**
     * Opens the voice recorder; bindView hides it while a Type 2 video is playing and shows it for
     * image or sound topics.
     */
    private ImageView imgTopicSound;
    private ImageView imgView;
    private EditText txtTitle;
    private EditText txtMessage;
    private EditText txtMoney;
    private EditText txtTime;
    private EditText txtUnit;
    private TextView txtType;
    /**
     * Shared display options for the preview image: exact scaling, memory and disk caching,
     * RGB_565 bitmaps, EXIF orientation respected, and the view cleared before each load.
     */
    private DisplayImageOptions optionsPhoto = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .resetViewBeforeLoading(true).cacheOnDisc(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_topic_sevice);
        // A "Topic" extra means an existing topic is being edited; without it a fresh ServiceTopic
        // starts an add, because postServiceTopic switches to update only when ServiceId is
        // positive.
        mTopic=(ServiceTopic)getIntent().getSerializableExtra("Topic");
        if(mTopic==null){
            mTopic=new ServiceTopic();
        }
        initView();
    }
    private void initView(){
        btnSubmit=(TextView)findViewById(R.id.btnSubmit);
        videRelay=(RelativeLayout)findViewById(R.id.videRelay);
        videRelay.setOnClickListener(this);
        imgTopicSound=(ImageView)findViewById(R.id.imgTopicSound);
        advideo=(ScalableVideoView)findViewById(R.id.video);
        imgView=(ImageView)findViewById(R.id.imgView);
        txtTitle=(EditText)findViewById(R.id.txtTitle);
        txtMessage=(EditText)findViewById(R.id.txtMessage);
        txtMoney=(EditText)findViewById(R.id.txtMoney);
        txtTime=(EditText)findViewById(R.id.txtTime);
        txtUnit=(EditText)findViewById(R.id.txtUnit);
        txtType=(TextView)findViewById(R.id.txtType);
        imgTopicSound.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        txtType.setOnClickListener(this);
        // Width is passed for both dimensions, so a 1080-pixel-wide display gives a 1080x1080
        // preview area.
        videRelay.setLayoutParams(new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getWidth()));
        if(mTopic.Title !=null){
            txtTitle.setText(mTopic.Title);
        }
        if(mTopic.Intro !=null){
            txtMessage.setText(mTopic.Intro);
        }
        // Money is prefilled whenever it is non-null, so 0 shows as "0". TimeId below is only
        // shown when it is greater than zero.
        if(mTopic.Money !=null){
            txtMoney.setText(""+mTopic.Money);
        }
        if(mTopic.TimeId !=null&&mTopic.TimeId>0){
            txtTime.setText(""+mTopic.TimeId);
        }
        if(mTopic.TimeText !=null){
            txtUnit.setText(mTopic.TimeText);
        }
        bindView();
    }
    /**
     * Redraws the preview from mTopic.Type. 1 or 0 stops video and shows ServiceImage. 2 plays Url
     * as video. 3 shows ServiceImage and plays Url as sound. It also refreshes the service-kind
     * label, so every media change must call it afterwards.
     */
    private void bindView(){
        imgView.setVisibility(View.VISIBLE);

        // A video plays only when Url is longer than five characters. A Type 2 topic with a
        // shorter Url draws nothing new here.
        if(mTopic.Type==2&&mTopic.Url !=null&&mTopic.Url.length()>5){
            playVideo();
            imgTopicSound.setVisibility(View.GONE);
        }
        if(mTopic.Type==1||mTopic.Type==0){
            // Releases any running player, so switching from video back to an image stops
            // playback.
            advideo.release();
            ImageLoader.getInstance().displayImage(mTopic.ServiceImage, imgView, optionsPhoto);
            imgTopicSound.setVisibility(View.VISIBLE);
        }else if(mTopic.Type==3){
            ImageLoader.getInstance().displayImage(mTopic.ServiceImage, imgView, optionsPhoto);
            imgTopicSound.setVisibility(View.VISIBLE);
            // Type 3 reuses the video player for the sound file; play keeps imgView visible and
            // hides the video surface, so only the audio is heard.
            playVideo();
        }
        // Any ServiceType other than 1, including 0, is shown with the ordinary-service label.
        if(mTopic.ServiceType==1){
            txtType.setText("视频服务");
        }else{
            txtType.setText("普通服务");
        }


    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.videRelay){
            // Only photo or video can be chosen here; sound comes from imgTopicSound.
            dialogPhoto();
        }else if(v.getId()==R.id.imgTopicSound){
            final VoiceDialog mVoiceDialog=new VoiceDialog(this, new VoiceDialog.OnVoiceListener() {
                @Override
                public void voiceStatuas(int statuas) {

                }

                @Override
                public void creatVoice(VoiceDialog.VoiceInfo mVoiceInfo) {
                    // A recording switches the topic to Type 3 but keeps ServiceImage, so an image
                    // chosen earlier becomes the picture shown with the sound.
                    mTopic.Type=3;
                    mTopic.Url=mVoiceInfo.FilePath;
                    bindView();
                }
            });
            Window window = mVoiceDialog.getWindow();
            mVoiceDialog.show();
            // The animation and the bottom-aligned, full-width layout are applied to the window
            // after show().
            window.setWindowAnimations(R.style.dialog_voice_style);
            mVoiceDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mVoiceDialog.getWindow().setGravity(Gravity.BOTTOM);
        }else if(v.getId()==R.id.txtType){
            ArrayList<String> arrayList=new ArrayList<String>();
            arrayList.add("普通服务");
            arrayList.add("视频服务");
            // Item positions map straight onto ServiceType: position 0 sets 0, position 1 sets 1.
            final ItemDialog mReportDialog = new ItemDialog(this, "操作提示", arrayList, new ItemDialog.OnSeclectItemDialog() {
                @Override
                public void onItem(int type) {
                    if(type==0){
                        mTopic.ServiceType=0;
                        txtType.setText("普通服务");
                    }else if(type==1){
                        mTopic.ServiceType=1;
                        txtType.setText("视频服务");
                    }
                }
            });
            mReportDialog.show();
            // Dialog width is the display width minus 40dp, leaving a margin at the sides.
            mReportDialog.getWindow().setLayout((getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40)), ViewGroup.LayoutParams.WRAP_CONTENT);
        }else if(v.getId()==R.id.btnSubmit){
            // Media is checked per Type. Type 0 only needs ServiceImage non-null, while Types 1
            // and 3 need an image string of at least 5 characters and Types 2 and 3 need a Url of
            // at least 5.
            if(mTopic.Type==0&&mTopic.ServiceImage ==null){
                Utility.showToast(getApplicationContext(), "请上传视频或者图片", Toast.LENGTH_LONG);
                return;
            }else if(mTopic.Type==1){
                if(mTopic.ServiceImage ==null||mTopic.ServiceImage.length()<5){
                    Utility.showToast(getApplicationContext(), "请上传图片", Toast.LENGTH_LONG);
                    return;
                }
            }else if(mTopic.Type==2){
                if(mTopic.Url ==null||mTopic.Url.length()<5){
                    Utility.showToast(getApplicationContext(), "请上传视频", Toast.LENGTH_LONG);
                    return;
                }
            }else if(mTopic.Type==3){
                if(mTopic.ServiceImage ==null||mTopic.ServiceImage.length()<5){
                    Utility.showToast(getApplicationContext(), "请上传图片，声音不能没有图片", Toast.LENGTH_LONG);
                    return;
                }
                if(mTopic.Url ==null||mTopic.Url.length()<5){
                    Utility.showToast(getApplicationContext(), "请上传一段声音", Toast.LENGTH_LONG);
                    return;
                }
            }
            // Text fields are checked in screen order. Each passing value is written into mTopic
            // before the next check, so a later failure leaves the earlier fields already updated.
            if(txtTitle.getText()==null||txtTitle.getText().toString().length()<10){
                Utility.showToast(getApplicationContext(), "请填写大于或等于10个字的标题", Toast.LENGTH_LONG);
                return;
            }
            mTopic.Title=txtTitle.getText().toString();
            if(txtMessage.getText()==null||txtMessage.getText().toString().length()<20){
                Utility.showToast(getApplicationContext(), "请填写大于或等于20个字的描述", Toast.LENGTH_LONG);
                return;
            }
            mTopic.Intro=txtMessage.getText().toString();
            // parseIntOrNull screens out non-numeric text before Integer.valueOf runs. "abc" gives
            // null and the toast; "9" parses but 9 < 10 fails; "15" passes and becomes Money.
            if(txtMoney.getText()==null||txtMoney.getText().toString().length()<=0
                    ||parseIntOrNull(txtMoney.getText().toString())==null
                    ||Integer.valueOf(txtMoney.getText().toString())<10){
                Utility.showToast(getApplicationContext(), "请填金额写大于或等于10C币的价格", Toast.LENGTH_LONG);
                return;
            }
            mTopic.Money=Integer.valueOf(txtMoney.getText().toString());
            // Same rule for the duration: it must be an integer of at least 10. "10" is accepted,
            // and so is "0010", which parses to 10.
            if(txtTime.getText()==null||txtTime.getText().toString().length()<=0
                    ||parseIntOrNull(txtTime.getText().toString())==null
                    ||Integer.valueOf(txtTime.getText().toString())<10){
                Utility.showToast(getApplicationContext(), "请填时间写大于或等于10分钟", Toast.LENGTH_LONG);
                return;
            }
            mTopic.TimeId=Integer.valueOf(txtTime.getText().toString());
            // The unit text needs at least two characters; it is stored as TimeText and sent as
            // timeText.
            if(txtUnit.getText()==null||txtUnit.getText().toString().length()<2){
                Utility.showToast(getApplicationContext(), "请填写大于或等于2字单位", Toast.LENGTH_LONG);
                return;
            }
            mTopic.TimeText=txtUnit.getText().toString();
            postServiceTopic();
        }
    }
    /**
     * Returns the parsed value, or null for text that is not a decimal int, such as "", "1.5" or a
     * number beyond the int range.
     */
    private static Integer parseIntOrNull(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
    /**
     * Choosing position 0 starts the image picker (request 10012). Position 1 limits the media
     * chooser to one item and starts it with request 50014, which onActivityResult routes to
     * CreatPayChatVideo.
     */
    public void dialogPhoto() {
        ArrayList<String> arrayList=new ArrayList<String>();
        arrayList.add("相片");
        arrayList.add("视频");
        final ItemDialog mReportDialog = new ItemDialog(this, "操作提示", arrayList, new ItemDialog.OnSeclectItemDialog() {
            @Override
            public void onItem(int type) {
                if(type==0){
                    openCameraPhoto();
                }else if(type==1){
                    MediaChooser.setSelectionLimit(1);
                    Intent videopicker = new Intent(SendTopicSeviceActivity.this, BucketHomeFragmentActivity.class);
                    startActivityForResult(videopicker, 50014);
                }
            }
        });
        mReportDialog.show();
        mReportDialog.getWindow().setLayout((getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(this, 40)), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * 选择一张相片
     */
    public void openCameraPhoto() {
        // Asks the picker for exactly one image without a camera tile; the chosen path comes back
        // under "select_result" with request code 10012.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 10012);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop errors arrive with a non-OK result code, so they are let through explicitly for
        // handleCrop to report.
        if (resultCode == RESULT_OK || (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR)) {
            switch (requestCode) {
                // Request codes here must match those passed to startActivityForResult. Results
                // other than RESULT_OK are ignored, except a crop error, which handleCrop shows.
                case 10012:
                    List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                    // Only the first selected path is used; the picked image is then cropped
                    // before it becomes the topic image.
                    Uri source = Uri.fromFile(new File(mSelectPath.get(0)));
                    beginCrop(source);
                    break;
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data, 1);
                    break;
                case 50014:
                    // The chooser returns its paths under "list", and only the first one is taken
                    // as the video.
                    ArrayList<String> array = data.getStringArrayListExtra("list");
                    CreatPayChatVideo(array.get(0));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and stops any download still running, so no callbacks try to play
        // into a destroyed activity.
        advideo.release();
        if(httpTools !=null){
            httpTools.cancelAllRequest();
            httpTools.quitDownloadQueue();
        }

    }

    /**
     * Makes the topic a Type 2 video pointing at the local path. ServiceImage is left untouched,
     * but Type 2 uploads only the video.
     */
    public void CreatPayChatVideo(String dataPath) {
        mTopic.Type=2;
        mTopic.Url=dataPath;
        bindView();
    }

    /**
     * Loads the image at uri via zoomBitmap with 1024x1024 limits and rotates it by its stored
     * picture degree when that is non-zero. It then writes it as JPEG quality 90 into the image
     * loader's disk cache under an MD5 of a timestamped name and returns that path. The path is
     * returned even when writing threw and was only logged.
     */
    public String CreatChatPhotoModify(Uri uri) {
        String img_path = MediaUri.getPath(getApplicationContext(), uri);
        String s = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        String ImgePath = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + s1;
        Bitmap bitmap = ImageUtil.zoomBitmap(img_path, 1024, 1024);
        int Degree = ImageUtil.getPictureDegree(img_path);
        if (Degree != 0) {
            bitmap = ImageUtil.rotate(bitmap, Degree, true);
        }
        try {
            FileOutputStream out = new FileOutputStream(ImgePath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            // Recycled only after the stream is closed, since compress still needs the pixels.
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ImgePath;
    }

    private void handleCrop(int resultCode, Intent result, int Type) {
        if (resultCode == RESULT_OK) {

            Uri uri = Crop.getOutput(result);
            String files = CreatChatPhotoModify(uri);//压缩并旋转图片
            Photo mPhoto = new Photo();
            mPhoto.PhotoId = 0;
            mPhoto.UserId = TataApplication.getTicket().UserId;
            mPhoto.Url = "file://" + files;
            mPhoto.Thumb = "file://" + files;
            mPhoto.HdImage = "file://" + files;
            mPhoto.Pubtime = System.currentTimeMillis();
            mPhoto.Progress=0.0F;
            mTopic.ServiceImage = "file://" + files;
            mTopic.Type=1;
            bindView();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Crops into a new timestamp-named file in the image loader's disk cache, as a square of at
     * most 1024 pixels per side; the result returns through Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        String s = "dalrotia" + System.currentTimeMillis();
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        String s1 = md5.generate(s);
        Uri outputUri = Uri.fromFile(new File(ImageLoader.getInstance().getDiskCache().getDirectory(), s1));
        Crop.of(source, outputUri).withMaxSize(1024, 1024).asSquare().start(this);
    }
    private ScalableVideoView advideo;
    /**
     * Resolves Url to a local file on a background thread. For an http or https URL the path is
     * the sound cache folder plus the MD5 of the URL, and any other Url is used as a path
     * directly. Playback or download is then posted to the main thread.
     */
    public void playVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Md5FileNameGenerator md5 = new Md5FileNameGenerator();
                String sFile;
                if (mTopic.Url.contains("http://") || mTopic.Url.contains("https://")) {
                    sFile = FileUtils.creatFileCacheSound(SendTopicSeviceActivity.this) + md5.generate(mTopic.Url);
                } else {
                    sFile = mTopic.Url;
                }
                // A cached file from an earlier download is played without fetching again;
                // otherwise the download fills sFile and onFinish calls playVideo again.
                if (FileUtils.isFileExist(sFile)) {
                    final String finalSFile = sFile;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            play(finalSFile);
                        }
                    });
                } else {
                    final String finalSFile1 = sFile;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            downloaderVideo(finalSFile1);
                        }
                    });
                }
            }
        }).start();


    }

    private HttpTools httpTools;

    /**
     * Downloads mTopic.Url into sFile with one lazily created HttpTools, which onDestroy cancels
     * and shuts down. SendStatus tracks the attempt: 2 while running, 0 after a finished download,
     * and 1 after an error or cancel.
     */
    public void downloaderVideo(final String sFile) {
        if (httpTools == null) {
            httpTools = new HttpTools(this);
        }
        httpTools.download(mTopic.Url, sFile, true, new HttpCallback() {
            @Override
            public void onStart() {
                mTopic.SendStatus = 2;
                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onFinish() {
                // Only a download that onStart marked as 2 is handled. A callback after an error
                // or cancel (status 1) does nothing.
                if (mTopic.SendStatus == 2) {
                    mTopic.SendStatus = 0;
                    if (FileUtils.isFileExist(sFile)) {
                        File file = new File(sFile);
                        // A non-empty file is played by calling playVideo again, which now finds
                        // it in the cache. An empty file is deleted so the next attempt downloads
                        // afresh.
                        if (file.length() > 0) {
                            if (mTopic == mTopic) {
                                playVideo();
                            }
                        } else {
                            file.delete();
                            // The toast tells a plain download failure apart from a full disk, by
                            // asking whether there is still room for 100000.
                            if (FileUtils.isEnoughForDownload(100000)) {
                                Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                            } else {
                                Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            }

            @Override
            public void onResult(String string) {

            }

            @Override
            public void onError(VolleyError e) {
                if (FileUtils.isEnoughForDownload(100000)) {
                    Utility.showToast(TataApplication.getContext(), "文件下载错误", Toast.LENGTH_SHORT);
                } else {
                    Utility.showToast(TataApplication.getContext(), "存储空间不足", Toast.LENGTH_SHORT);
                }
                mTopic.SendStatus = 1;

            }

            @Override
            public void onCancelled() {
                mTopic.SendStatus = 1;

            }

            @Override
            public void onLoading(long count, long current) {
                // Progress is the downloaded fraction rounded to two decimals. For 1234 of 10000
                // bytes, 0.1234 × 100 rounds to 12 and gives 0.12. It is stored only when larger
                // than the last value, so it never goes back.
                float fpro = (float) current / count;
                fpro = Math.round(fpro * 100.0F) / 100.0F;
                if (mTopic.Progress < fpro) {
                    mTopic.Progress  = fpro;
                    new Handler(Looper.myLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity lifecycle: paused when leaving the screen, restarted by
        // onResume.
        advideo.pause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        advideo.start();
    }
    /**
     * Starts playback one second later on the main thread. For Type 3 the image stays visible and
     * the video surface is hidden, so a sound file plays behind the picture. Preparation is
     * asynchronous, playback starts in onPrepared, and it loops. Any failure in setup shows a
     * short toast.
     */
    public void play(final String files){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mTopic.Type==3){
                    imgView.setVisibility(View.VISIBLE);
                    advideo.setVisibility(View.GONE);
                }else {
                    imgView.setVisibility(View.GONE);
                    advideo.setVisibility(View.VISIBLE);
                }
                try {
                    advideo.setDataSource(files);
                    advideo.setScalableVideoViewListener(new ScalableVideoView.ScalableVideoViewListener() {
                        @Override
                        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                        }

                        @Override
                        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                        }

                        @Override
                        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                            return true;
                        }

                        @Override
                        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                        }

                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                        }
                    });
                    advideo.prepare(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            advideo.start();
                        }
                    });
                    advideo.setLooping(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast(getApplicationContext(), "无法播放该文件", Toast.LENGTH_SHORT);
                }
            }
        }, 1000);

    }

    /**
     * Shows the server's error text as a long toast.
     */
    public void erroMessage(ResponseError error) {
        Utility.showToast(TataApplication.getContext(), error.Message, Toast.LENGTH_LONG);
    }
    /**
     * Sends the topic to the add endpoint, or to the update endpoint with serviceId when ServiceId
     * is positive. Text fields go as parameters, and files in the map are uploaded as
     * octet-stream. The server reply is parsed for an error; success shows a toast and closes the
     * screen.
     */
    public void postServiceTopic() {
        String apis = "/api/payservice/add_payservice";
        ApiParams mApiParams = new ApiParams();
        if(mTopic.ServiceId !=null&&mTopic.ServiceId>0){
            apis="/api/payservice/update_payservice";
            mApiParams.with("serviceId", ""+mTopic.ServiceId);
        }
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("title", "" + mTopic.Title);
        mApiParams.with("money", ""+mTopic.Money);
        mApiParams.with("time", ""+mTopic.TimeId);
        mApiParams.with("intro", mTopic.Intro);
        mApiParams.with("timeText", mTopic.TimeText);
        mApiParams.with("serviceType", ""+mTopic.ServiceType);
        Map<String, String> map = new HashMap<String, String>();
        if (mTopic.Type == 1) {
            if(!mTopic.ServiceImage.contains("http://") && !mTopic.ServiceImage.contains("https://")){
                map.put("imgFile", mTopic.ServiceImage .replace("file://", ""));
            }
        }else if (mTopic.Type == 2) {
            if(!mTopic.Url.contains("http://") && !mTopic.Url.contains("https://")){
                map.put("videoFile", mTopic.Url.replace("file://", ""));
            }
        }else if (mTopic.Type == 3) {
            if(!mTopic.ServiceImage.contains("http://") && !mTopic.ServiceImage.contains("https://")){
                map.put("imgFile", mTopic.ServiceImage.replace("file://", ""));
            }
            if(!mTopic.Url.contains("http://") && !mTopic.Url.contains("https://")){
                map.put("voiceFile", mTopic.Url.replace("file://", ""));
            }
        }
        addRequestUploadFile(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseError error = ResponseError.parseJson(s);
                // parseJson returns non-null only when the reply carries an error. Then the
                // server's message is shown and the screen stays open for another attempt.
                if (error != null) {
                    erroMessage(error);
                } else {
                    // The toast says modified or submitted according to the same ServiceId rule
                    // that chose the endpoint.
                    if(mTopic.ServiceId !=null&&mTopic.ServiceId>0){
                        Utility.showToast(getApplicationContext(), "修改成功", Toast.LENGTH_LONG);
                    }else{
                        Utility.showToast(getApplicationContext(), "提交成功", Toast.LENGTH_LONG);
                    }

                    finish();

                }

            }

            @Override
            public void onLoadingTotal(int current, int totalCount) {

            }

            @Override
            public void onError(String s) {

            }
        }, apis, mApiParams, map, "application/octet-stream");
    }
}
