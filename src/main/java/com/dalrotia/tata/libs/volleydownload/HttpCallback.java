package com.dalrotia.tata.libs.volleydownload;

import com.android.volley.VolleyError;

/**
 * Callbacks of HttpTools.download, all on the main thread: onStart, then onLoading as the file
 * arrives, then one of onResult (the saved path), onError or onCancelled, and always onFinish last.
 */
public interface HttpCallback {
    void onStart();

    void onFinish();

    void onResult(String string);

    void onError(VolleyError error);

    void onCancelled();

    /**
     * @param count   total bytes of the file
     * @param current bytes on disk so far
     */
    void onLoading(long count, long current);
}
