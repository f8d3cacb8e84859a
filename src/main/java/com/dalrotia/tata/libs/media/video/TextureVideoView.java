/*
 * Ties one MediaPlayer's lifetime to a TextureView's surface. Two flags track state: mPreparing is
 * set while prepareAsync is outstanding, and mPrepared is set from onPrepared until stop or
 * release. play reads these flags to choose between preparing and starting. The surface comes from
 * onSurfaceTextureAvailable and is handed to whichever player exists, either then or when
 * setDataSource builds one, so the two can happen in either order.
 */
package com.dalrotia.tata.libs.media.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video file on a TextureView with a MediaPlayer. setDataSource takes a path or a
 * file:// URI and makes a new player; play() prepares it and starts, or starts again after the
 * end; the picture appears once the view's surface is there. stop() stops, release() frees the
 * player, and a later play() needs setDataSource again.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoEnd();

        /** Playback has started. */
        void CallBackRun();
    }

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private MediaPlayerListener mListener;
    private boolean mPrepared;
    private boolean mPreparing;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Any earlier player is released first, so at most one exists. If the path is rejected, the
     * new player is released too, and play then does nothing.
     */
    public void setDataSource(String path) {
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPreparing = false;
                mPrepared = true;
                if (mListener != null) {
                    mListener.onVideoPrepared();
                }
                // Preparation is requested only by play, so reaching here means playback was
                // wanted, and it starts at once.
                start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onVideoEnd();
                }
            }
        });
        // Covers the case where the surface became available before this player was created.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        try {
            mMediaPlayer.setDataSource(path);
        } catch (Exception e) {
            Log.e("TextureVideoView", "cannot play " + path, e);
            release();
        }
    }

    public void play() {
        // A second play while preparation is pending is ignored; the pending onPrepared will start
        // playback.
        if (mMediaPlayer == null || mPreparing) {
            return;
        }
        if (mPrepared) {
            start();
        } else {
            mPreparing = true;
            mMediaPlayer.prepareAsync();
        }
    }

    /**
     * Reached only with a prepared player: either from onPrepared, or from play when mPrepared is
     * set.
     */
    private void start() {
        mMediaPlayer.start();
        if (mListener != null) {
            mListener.CallBackRun();
        }
    }

    public void stop() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.stop();
            // A stopped player must be prepared again before it can start.
            mPrepared = false;
        }
    }

    /**
     * Clears both flags, so the next setDataSource starts from a fresh state.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mPreparing = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            // The player is detached before the Surface it draws on is released.
            mMediaPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        // Returning true tells the TextureView it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
