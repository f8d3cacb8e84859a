/*
 * Plays a video from a URL in a full-window dialog, using Universal Image Loader's disk cache as
 * the download store. If the URL is already cached, the file plays at once. Otherwise loadImage
 * fetches it while a progress wheel shows, and the failure callback rechecks the cache and
 * re-enters LoaderVideo once the file is there. A touch-down on either layout, playback
 * completion, a cancelled load or an uncached failure closes the dialog, and dismiss also stops
 * playback.
 */
package com.dalrotia.tata.libs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;

import java.io.File;

public class VideoDialog extends Dialog {
    private String videoUrl;
    private MaterialProgressWheel proVideo;
    private VideoView videoView;
    private DisplayImageOptions optionsVideo;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private FrameLayout VideoFrame;
    private Activity mActivity;
    private RelativeLayout layoutGroup;

    public VideoDialog(Activity context, String videoUrl) {
        super(context, R.style.MyDialogEmptyTrans);
        this.mActivity = context;
        this.videoUrl = videoUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_dialog_video_view);

        proVideo = (MaterialProgressWheel) findViewById(R.id.proVideo);
        videoView = (VideoView) findViewById(R.id.video_view);
        VideoFrame = (FrameLayout) findViewById(R.id.VideoFrame);
        layoutGroup = (RelativeLayout) findViewById(R.id.layoutGroup);

        // Disk caching is what the later lookups depend on: the downloaded bytes must land in the
        // loader's disk cache for findInCache to return a file.
        optionsVideo = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        LoaderVideo();

        // Both touch listeners consume every event by returning true, but only ACTION_DOWN closes
        // the dialog. A single tap anywhere on these layouts therefore dismisses it.
        VideoFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return true;
            }
        });

        layoutGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return true;
            }
        });
    }

    public void LoaderVideo() {
        // The lookup uses the same URL key that loadImage stores under. A file downloaded earlier
        // through the shared loader is reused without a new request.
        File file = DiskCacheUtils.findInCache(videoUrl, ImageLoader.getInstance().getDiskCache());
        if (file != null) {
            initializeVideoView(file.getAbsolutePath());
        } else {
            imageLoader.loadImage(videoUrl, null, optionsVideo, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    proVideo.setVisibility(View.VISIBLE);
                    VideoFrame.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    proVideo.setVisibility(View.GONE);
                    // A failed load may still have left the file in the disk cache. If so,
                    // LoaderVideo runs again and now takes the cached branch; otherwise a failure
                    // toast shows and the dialog closes.
                    File file = DiskCacheUtils.findInCache(videoUrl, ImageLoader.getInstance().getDiskCache());

                    if (file != null)
                    {
                        LoaderVideo();
                    }
                    else {
                        Toast.makeText(mActivity.getApplicationContext(), "视频加载失败", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Completion only hides the wheel and starts no playback. Playback starts only
                    // from the cached-file branch of LoaderVideo.
                    proVideo.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    dismiss();
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // The wheel takes degrees, so the byte count is scaled to 0–360. For example,
                    // 512 of 2048 bytes gives round(90.0) = 90.
                    proVideo.setProgress(Math.round(360.0f * current / total));
                }
            });
        }
    }


    private void initializeVideoView(String filename) {
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(mActivity.getApplicationContext(), "播放错误", Toast.LENGTH_SHORT).show();
                // Returning false tells VideoView the error was not handled, so its default error
                // handling still runs after the toast.
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                dismiss();
            }
        });

        videoView.setVideoPath(filename);
        videoView.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Playback stops after the window is gone. The touch, completion and load-failure paths
        // all close through this method.
        videoView.stopPlayback();
    }
}
