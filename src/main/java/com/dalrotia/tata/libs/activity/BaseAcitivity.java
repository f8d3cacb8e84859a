/*
 * Base activity that sends POST requests to the app's web server and cancels them when it is
 * destroyed. Form requests go either to the shared RequestManager queue (addApplicationRequest) or
 * to a Volley queue this activity creates lazily (addRequest). Multipart uploads use a second lazy
 * queue built on SslHttpStack. Untagged requests carry baseTAG, while tagged ones are recorded in
 * requestSingleFilters or requestFilters, and onDestroy cancels all of them. errorListener turns a
 * VolleyError into a readable message for the caller.
 */
package com.dalrotia.tata.libs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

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
import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.VolleyManager.MultiPartRequest;
import com.dalrotia.tata.libs.VolleyManager.MyStringRequest;
import com.dalrotia.tata.libs.VolleyManager.RequestManager;
import com.dalrotia.tata.libs.VolleyManager.SslHttpStack;
import com.dalrotia.tata.libs.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class BaseAcitivity extends FragmentActivity {
    /**
     * Created on the first addRequest and stopped in onDestroy; it stays null if no such request
     * was sent.
     */
    private RequestQueue mRequestQueue;
    /**
     * Separate queue for multipart uploads, created on the first upload and reused.
     */
    private RequestQueue mRequestQueueFile;
    /**
     * Tags passed to addRequest, cancelled on this activity's own queue at destroy.
     */
    private ArrayList<Object> requestFilters = new ArrayList<Object>();
    /**
     * Tags passed to addApplicationRequest, cancelled on the shared RequestManager queue at
     * destroy.
     */
    private ArrayList<Object> requestSingleFilters = new ArrayList<Object>();
    /**
     * Set only by beginOpenMain; onCreate reads it to decide whether to relaunch the main screen.
     */
    private boolean OpenMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This check runs before super.onCreate, and OpenMain starts false. The redirect therefore
        // happens only if a subclass calls beginOpenMain before super.onCreate while the main
        // screen is not visible. The relaunch is posted so it runs after onCreate returns. It
        // sends the subclass's package, simple name and extras so the main screen can reopen this
        // screen, then finishes this instance.
        if (TataApplication.MainVisitiy == false && OpenMain == true) {
            ///重新打开主页面
            new Handler(Looper.myLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent mIntent = new Intent("com.dalrotia.tata.main");
                    mIntent.putExtra("KEY_CONTINUE_PACKEGE", getChildClass().getPackage().getName());
                    mIntent.putExtra("KEY_CONTINUE_CLASS", getChildClass().getSimpleName());
                    Bundle bundle = getIntent().getExtras();
                    mIntent.putExtra("KEY_CONTINUE_BUNDLE", bundle);
                    startActivity(mIntent);
                    finish();
                }
            });
        }
        super.onCreate(savedInstanceState);
    }

    public void beginOpenMain() {
        OpenMain = true;
    }

    /**
     * 应用全局
     */
    protected void addApplicationRequest(final Response.Listener<String> listener, String op, final ApiParams mParams) {
        mParams.AddSign();
        // An op starting with http is used as a full URL; any other op is appended to the
        // configured web server address. Untagged, the request carries baseTAG, so it is cancelled
        // by clearAllRequestTag.
        MyStringRequest mRequest = new MyStringRequest(Request.Method.POST,
                op.startsWith("http") ? op : TataApplication.getAppSetting().getWebServer() + op,
                listener, errorListener(listener)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log(mParams);
                return mParams;
            }
        };
        // 5-second timeout, zero retries and a backoff multiplier of 1.0, so a slow or failed
        // request goes straight to the error listener.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        RequestManager.addRequest(mRequest, baseTAG);

    }

    protected void addApplicationRequest(final Response.Listener<String> listener, String op, final ApiParams mParams, Object tag) {
        mParams.AddSign();
        MyStringRequest mRequest = new MyStringRequest(Request.Method.POST,
                op.startsWith("http") ? op : TataApplication.getAppSetting().getWebServer() + op,
                listener, errorListener(listener)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log(mParams);
                return mParams;
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        RequestManager.addRequest(mRequest, tag);
        // Recorded so clearAllApplicationRequestFilter can cancel this tag on the shared queue at
        // destroy.
        requestSingleFilters.add(tag);
    }

    protected void addRequest(final Response.Listener<String> listener, String op, final ApiParams apiParams) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        apiParams.AddSign();

        MyStringRequest mRequest = new MyStringRequest(Request.Method.POST,
                op.startsWith("http") ? op : TataApplication.getAppSetting().getWebServer() + op,
                listener, errorListener(listener)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log(apiParams);
                return apiParams;
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        // Untagged requests share baseTAG, which clearAllRequestTag cancels on this queue.
        mRequest.setTag(baseTAG);
        mRequestQueue.add(mRequest);
    }

    protected void addRequest(final Response.Listener<String> listener, String op, final ApiParams apiParams, Object tag) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        apiParams.AddSign();

        MyStringRequest mRequest = new MyStringRequest(Request.Method.POST,
                op.startsWith("http") ? op : TataApplication.getAppSetting().getWebServer() + op,
                listener, errorListener(listener)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log(apiParams);
                return apiParams;
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        mRequest.setTag(tag);
        // Recorded for clearAllRequestFilter; clearRequestTag can also cancel this tag earlier.
        requestFilters.add(tag);
        mRequestQueue.add(mRequest);
    }

    protected void addRequestUploadFile(Response.Listener<String> listener, String ope, final ApiParams mParams, final String path, String
            Tag, String BODY) {
        if (mRequestQueueFile == null) {
            // Uploads get their own queue built on SslHttpStack, created once per activity.
            mRequestQueueFile = Volley.newRequestQueue(this, new SslHttpStack(false));
        }
        mParams.AddSign();
        MultiPartRequest mRequest = new MultiPartRequest(MultiPartRequest.Method.POST,
                ope.startsWith("http") ? ope : TataApplication.getAppSetting().getWebServer() + ope,
                listener, errorListener(listener), BODY) {
        };
        // The single file goes under the field name Tag, and every ApiParams entry follows as a
        // string part. A part that throws is logged and skipped rather than aborting the upload.
        mRequest.addFileUpload(Tag, new File(path));
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            try {
                mRequest.addStringUpload(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mRequest.setTag(baseTAG);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        mRequestQueueFile.add(mRequest);
    }

    protected void addRequestUploadFile(Response.Listener<String> listener, String ope, final ApiParams mParams, final ArrayList<String> path, String
            Tag, String BODY) {
        if (mRequestQueueFile == null) {
            mRequestQueueFile = Volley.newRequestQueue(this, new SslHttpStack(false));
        }
        mParams.AddSign();
        MultiPartRequest mRequest = new MultiPartRequest(MultiPartRequest.Method.POST,
                ope.startsWith("http") ? ope : TataApplication.getAppSetting().getWebServer() + ope,
                listener, errorListener(listener), BODY) {
        };
        // Field names are numbered from zero, so Tag "img" with three paths gives parts img0, img1
        // and img2.
        for (int i = 0; i < path.size(); i++)
            mRequest.addFileUpload(Tag + i, new File(path.get(i)));
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            try {
                mRequest.addStringUpload(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mRequest.setTag(baseTAG);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        mRequestQueueFile.add(mRequest);
    }

    /**
     * Uploads each file of files under its field name (key: field, value: local path).
     */
    protected void addRequestUploadFile(Response.Listener<String> listener, String ope, final ApiParams mParams, final Map<String, String> files, String BODY) {
        if (mRequestQueueFile == null) {
            mRequestQueueFile = Volley.newRequestQueue(this, new SslHttpStack(false));
        }
        mParams.AddSign();
        MultiPartRequest mRequest = new MultiPartRequest(MultiPartRequest.Method.POST,
                ope.startsWith("http") ? ope : TataApplication.getAppSetting().getWebServer() + ope,
                listener, errorListener(listener), BODY) {
        };
        // Each map key is used as the multipart field name and each value as a local file path.
        for (Map.Entry<String, String> file : files.entrySet())
            mRequest.addFileUpload(file.getKey(), new File(file.getValue()));
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            try {
                mRequest.addStringUpload(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mRequest.setTag(baseTAG);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        mRequestQueueFile.add(mRequest);
    }

    /**
     * 错误
     */
    protected Response.ErrorListener errorListener(final Response.Listener<String> listener) {
        // Every request built in this class gets this listener. It maps the VolleyError subtype to
        // a string resource and passes the text to the caller's listener.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Fallback for error types not matched below: the raw message with an "error:"
                // prefix.
                String Serro = "错误:" + error.getMessage();
                // Volley's NoConnectionError extends NetworkError, so it is excluded here to reach
                // its own message further down.
                if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                    Serro = getString(R.string.txt_error_networkerror);
                } else if (error instanceof ServerError) {
                    Serro = getString(R.string.txt_error_servererror);
                } else if (error instanceof AuthFailureError) {
                    Serro = getString(R.string.txt_error_authfailureerror);
                } else if (error instanceof ParseError) {
                    Serro = getString(R.string.txt_error_parseerror);
                } else if (error instanceof NoConnectionError) {
                    Serro = getString(R.string.txt_error_noconnectionerror);
                } else if (error instanceof TimeoutError) {
                    Serro = getString(R.string.txt_error_timeouterror);
                }

                Utility.println("Request(" + Thread.currentThread().getId() + "):" + "error:" + Serro);
                listener.onError(Serro);
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        // Tagged requests are cancelled first, because clearAllRequestTag then empties both tag
        // lists and stops this activity's queues.
        clearAllApplicationRequestFilter();
        clearAllRequestFilter();
        clearAllRequestTag();
        super.onDestroy();
    }

    protected void clearAllApplicationRequestFilter() {
        for (Object mObject : requestSingleFilters) {
            RequestManager.cancelAll(mObject);
        }
    }

    protected void clearAllRequestFilter() {
        if (mRequestQueue == null) {
            return;
        }
        for (Object mObject : requestFilters) {
            mRequestQueue.cancelAll(mObject);
        }
    }

    private void clearAllRequestTag() {
        requestFilters.clear();
        requestSingleFilters.clear();
        if (mRequestQueueFile != null) {
            mRequestQueueFile.cancelAll(baseTAG);
            mRequestQueueFile.stop();
        }
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(baseTAG);
            // Only the activity's own queues are stopped; the shared RequestManager queue is only
            // cancelled by tag.
            mRequestQueue.stop();
        }
        // Also catches requests sent through addApplicationRequest without a tag, since they carry
        // baseTAG.
        RequestManager.cancelAll(baseTAG);
    }

    /**
     * Cancels one tag on this activity's own queue only; does nothing before the first addRequest.
     */
    public void clearRequestTag(Object object) {
        if (mRequestQueue == null) {
            return;
        }
        mRequestQueue.cancelAll(object);
    }

    /**
     * Cancels one tag on the shared RequestManager queue, where addApplicationRequest puts its
     * requests.
     */
    public void clearApplicationRquestTag(Object object) {
        RequestManager.cancelAll(object);
    }

    /**
     * Instance field, so each activity has its own identity tag and cancelling baseTAG affects
     * only its requests.
     */
    private Object baseTAG = new Object();

    /**
     * Returns the runtime subclass, which onCreate reports to the main screen as the screen to
     * reopen.
     */
    public Class getChildClass() {
        return getClass();
    }

    public void onBackAcitivity(View mView) {
        finish();
    }
}
