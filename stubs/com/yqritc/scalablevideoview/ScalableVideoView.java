// Stand-in for the scalable video view library: a TextureView playing a file through MediaPlayer, the video scaled to fill the view (centre crop), texture and size events passed to one listener.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public interface ScalableVideoViewListener {
        void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

        void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height);

        boolean onSurfaceTextureDestroyed(SurfaceTexture surface);

        void onSurfaceTextureUpdated(SurfaceTexture surface);

        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private ScalableVideoViewListener listener;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setScalableVideoViewListener(ScalableVideoViewListener listener) {
        this.listener = listener;
    }

    /** A file path or URL; starts a new player for it. */
    public void setDataSource(String path) throws IOException {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnVideoSizeChangedListener(this);
            if (isAvailable()) {
                mediaPlayer.setSurface(new Surface(getSurfaceTexture()));
            }
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        mediaPlayer.setDataSource(path);
    }

    /** Prepares the player off the main thread; the listener hears when it can start. */
    public void prepare(final MediaPlayer.OnPreparedListener onPrepared) {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPrepared != null) {
                    onPrepared.onPrepared(mp);
                }
            }
        });
        // Here prepare returns at once and prepared turns true only when MediaPlayer reports
        // ready. The library's prepare calls MediaPlayer.prepare and blocks until the player is
        // ready, and it offers prepareAsync for this non-blocking form.
        mediaPlayer.prepareAsync();
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(surfaceTexture));
        }
        if (listener != null) {
            listener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (listener != null) {
            listener.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return listener == null || listener.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (listener != null) {
            listener.onSurfaceTextureUpdated(surface);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        scaleVideoSize(width, height);
        if (listener != null) {
            listener.onVideoSizeChanged(mp, width, height);
        }
    }

    /** Scales the video to cover the whole view, keeping its aspect ratio (centre crop). */
    private void scaleVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The video is always scaled as a centre crop. Layout attributes reach only TextureView,
        // whereas the library picks the scaling from its scalableType attribute or
        // setScalableType.
        float scale = Math.max((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale * videoWidth / getWidth(), scale * videoHeight / getHeight(),
                getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }
}
