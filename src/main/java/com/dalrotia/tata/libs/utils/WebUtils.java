/*
 * Adapts DownloadManager's ResponseHandler to DownloadListener: each of the four handler callbacks
 * forwards to the listener and drops the thread argument.
 */
package com.dalrotia.tata.libs.utils;

import com.dalrotia.tata.libs.VolleyManager.DownloadManager;
import com.dalrotia.tata.libs.VolleyManager.ResponseHandler;

/**
 * A blocking download on the caller's thread, through DownloadManager.
 */
public class WebUtils {

    public interface DownloadListener {
        boolean isStop();

        /**
         * @return false to stop before the file is written
         */
        boolean onContented(String mime, long contentLength, Long lastModified);

        void onStop();

        void onError(Exception e);
    }

    /**
     * The listener must not be null, since every callback dereferences it.
     */
    public static void Download(String url, String saveAs, final DownloadListener listener) {
        new DownloadManager().Download(url, saveAs, new ResponseHandler() {
            @Override
            public boolean isStop() {
                return listener.isStop();
            }

            @Override
            public boolean onContented(Object thread, String contenttype, long contentlength, Long Size) {
                // The handler's Size argument reaches the listener as lastModified, and the
                // listener's boolean goes back to DownloadManager unchanged.
                return listener.onContented(contenttype, contentlength, Size);
            }

            @Override
            public void onStop(Object thread) {
                listener.onStop();
            }

            @Override
            public void onError(Object thread, Exception e) {
                listener.onError(e);
            }
        });
    }
}
