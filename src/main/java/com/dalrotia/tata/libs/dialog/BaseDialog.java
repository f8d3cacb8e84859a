/*
 * Base for dialogs that send POST requests through Volley and drop those requests when the dialog
 * closes. addRequest builds a RequestQueue on first use, signs the parameters, resolves the URL,
 * and tags each request with baseTAG. clearQueue cancels everything under that tag, stops the
 * queue and discards it. dismiss calls clearQueue unless manualClear is set. errorListener turns
 * Volley errors into a message for the same listener that receives successful responses.
 */
package com.dalrotia.tata.libs.dialog;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.VolleyManager.MyStringRequest;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.Map;

public class BaseDialog extends Dialog {
    private RequestQueue mRequestQueue;
    /**
     * One tag per dialog instance, so cancelAll removes only this dialog's requests.
     */
    private Object baseTAG = new Object();
    /**
     * When true, dismiss leaves requests running and the caller must call clearQueue itself.
     */
    private boolean manualClear = false;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected void addRequest(final Response.Listener<String> listener, final String api, final ApiParams apiParams) {
        // Created on first use, and again after clearQueue has set it to null.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getContext());
        }
        // Signing happens before the request is queued, on the same map that getParams later
        // returns.
        apiParams.AddSign();
        // An api value starting with http is used as it is. Anything else, such as a relative
        // path, is appended to the configured web server address.
        MyStringRequest request = new MyStringRequest(Request.Method.POST, api.startsWith("http") ? api : TataApplication.getAppSetting().getWebServer() + api, listener, errorListener(listener)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log(apiParams);
                return apiParams;
            }
        };
        // A 5000 ms timeout with zero retries means a slow response fails after one attempt, so
        // the backoff multiplier has no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        request.setTag(baseTAG);

        mRequestQueue.add(request);
    }

    @Override
    public void dismiss() {
        if (!manualClear) {
            clearQueue();
        }
        super.dismiss();
    }

    public void dismiss(boolean manualClear) {
        // The flag is stored, not reset, so it also governs every later plain dismiss on this
        // dialog.
        this.manualClear = manualClear;
        dismiss();

    }

    public void setManualClear(boolean flag) {
        this.manualClear = flag;
    }

    public void clearQueue() {      //可以手动取消请求
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(baseTAG);
            // Stopping the queue and setting it to null means the next addRequest builds a fresh
            // one.
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    protected Response.ErrorListener errorListener(final Response.Listener<String> listener) {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                String Serro = "错误:" + error.getMessage();
                // Checks run in order. Any unmatched type keeps the raw "错误:" text.
                if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                    Serro = getContext().getString(R.string.txt_error_networkerror);
                } else if (error instanceof ServerError) {
                    Serro = getContext().getString(R.string.txt_error_servererror);
                } else if (error instanceof AuthFailureError) {
                    Serro = getContext().getString(R.string.txt_error_authfailureerror);
                } else if (error instanceof ParseError) {
                    Serro = getContext().getString(R.string.txt_error_parseerror);
                } else if (error instanceof NoConnectionError) {
                    Serro = getContext().getString(R.string.txt_error_noconnectionerror);
                } else if (error instanceof TimeoutError) {
                    Serro = getContext().getString(R.string.txt_error_timeouterror);
                }
                StringBuilder log = new StringBuilder("Request(" + Thread.currentThread().getId() + "):");
                log.append("error:");
                log.append(Serro);
                Utility.println(log.toString());
                // Errors reach the caller through the listener's onError, carrying the message
                // chosen above.
                listener.onError(Serro);
            }
        };
    }
}
