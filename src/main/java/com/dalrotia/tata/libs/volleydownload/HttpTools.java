package com.dalrotia.tata.libs.volleydownload;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.DownloadManager;
import com.dalrotia.tata.libs.VolleyManager.ResponseHandler;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File downloads, one after another on this instance's own thread, through DownloadManager (with
 * resume). The HttpCallback methods run on the main thread.
 */
public class HttpTools {
    private final Handler mHandler;
    private ExecutorService mDownloadQueue;
    private final ArrayList<ResponseHandler> mRequests = new ArrayList<ResponseHandler>();

    public HttpTools(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * @param isResume a partial file at target is continued rather than fetched again
     */
    public synchronized void download(final String url, final String target, final boolean isResume, final HttpCallback callback) {
        if (mDownloadQueue == null) {
            mDownloadQueue = Executors.newSingleThreadExecutor();
        }
        final DownloadHandler handler = new DownloadHandler(callback);
        mRequests.add(handler);
        mDownloadQueue.execute(new Runnable() {
            @Override
            public void run() {
                if (!handler.isStop()) {
                    post(new Runnable() {
                        public void run() {
                            callback.onStart();
                        }
                    });
                    new DownloadManager().Download(url, target, isResume, handler);
                } else {
                    handler.stopped = true;
                }
                synchronized (HttpTools.this) {
                    mRequests.remove(handler);
                }
                post(new Runnable() {
                    public void run() {
                        if (handler.stopped) {
                            callback.onCancelled();
                        } else if (handler.error != null) {
                            callback.onError(handler.error);
                        } else if (handler.received) {
                            callback.onResult(target);
                        } else {
                            callback.onError(new NetworkError());
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }

    /**
     * Stops the running download and the queued ones; each reports onCancelled then onFinish.
     */
    public synchronized void cancelAllRequest() {
        for (ResponseHandler handler : mRequests) {
            handler.Stop();
        }
    }

    /**
     * Ends the download thread once its current work is done; a later download starts a new one.
     */
    public synchronized void quitDownloadQueue() {
        if (mDownloadQueue != null) {
            mDownloadQueue.shutdown();
            mDownloadQueue = null;
        }
    }

    public static String getVolleyErrorMessage(VolleyError error) {
        Context context = TataApplication.getContext();
        if (error instanceof TimeoutError) {
            return context.getString(R.string.txt_error_timeouterror);
        } else if (error instanceof NoConnectionError) {
            return context.getString(R.string.txt_error_noconnectionerror);
        } else if (error instanceof NetworkError) {
            return context.getString(R.string.txt_error_networkerror);
        } else if (error instanceof ServerError) {
            return context.getString(R.string.txt_error_servererror);
        } else if (error instanceof AuthFailureError) {
            return context.getString(R.string.txt_error_authfailureerror);
        } else if (error instanceof ParseError) {
            return context.getString(R.string.txt_error_parseerror);
        }
        return "错误:" + error.getMessage();
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Keeps what DownloadManager reports, for the callbacks after it returns; progress goes to the
     * callback as it comes.
     */
    private class DownloadHandler extends ResponseHandler {
        private final HttpCallback callback;
        volatile boolean stopped = false;
        volatile boolean received = false;
        volatile VolleyError error;

        DownloadHandler(HttpCallback callback) {
            this.callback = callback;
        }

        // DownloadManager passes the file size, the slice count, then the bytes done so far.
        @Override
        public void onArriveSlice(Object thread, final int fileSize, int count, final int complete, byte[] slice, int sliceSize) {
            post(new Runnable() {
                public void run() {
                    callback.onLoading(fileSize, complete);
                }
            });
        }

        @Override
        public void onReceive(Object thread, String response) {
            received = true;
        }

        @Override
        public void onError(Object thread, Exception e) {
            error = e instanceof SocketTimeoutException ? new TimeoutError() : new NetworkError(e);
        }

        // Unlike the base class, the stop flag is kept, so DownloadManager does not then count the
        // partial file as received.
        @Override
        public void onStop(Object thread) {
            stopped = true;
        }
    }
}
