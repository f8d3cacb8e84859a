/*
 * Sends signed POST requests through Volley for fragment subclasses and passes every failure to
 * the caller's listener as readable text. addApplicationRequest hands requests to the shared
 * RequestManager. addRequest uses a queue owned by this fragment, and addRequestUploadFile uses a
 * second owned queue built on SslHttpStack for multipart uploads. Each request is tagged either
 * with baseTAG or with a caller tag, and caller tags are recorded in requestFilters or
 * requestSingleFilters. onDestroy uses these tags to cancel pending requests and then stops both
 * owned queues.
 */
package com.dalrotia.tata.libs.fragment;

import android.support.v4.app.Fragment;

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
import com.dalrotia.tata.libs.VolleyManager.MultiPartRequest;
import com.dalrotia.tata.libs.VolleyManager.MyStringRequest;
import com.dalrotia.tata.libs.VolleyManager.RequestManager;
import com.dalrotia.tata.libs.VolleyManager.SslHttpStack;
import com.dalrotia.tata.libs.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class BaseFragment extends Fragment {
    /**
     * Created lazily by addRequest on first use, then stopped and reset to null in
     * clearAllRequestTag, so a later call builds a fresh queue.
     */
    private RequestQueue mRequestQueue;
    /**
     * Separate queue for addRequestUploadFile, created lazily with an SslHttpStack and torn down
     * the same way as mRequestQueue.
     */
    private RequestQueue mRequestQueueFile;
    /**
     * Caller tags passed to addRequest, kept so onDestroy can cancel them on mRequestQueue; a tag
     * passed twice is stored twice.
     */
    private ArrayList<Object> requestFilters = new ArrayList<Object>();
    /**
     * Caller tags passed to the four-argument addApplicationRequest, cancelled through
     * RequestManager in onDestroy.
     */
    private ArrayList<Object> requestSingleFilters = new ArrayList<Object>();

    /**
     * Tag for every request sent without a caller tag; as a fresh Object it matches no other
     * fragment's requests.
     */
    private Object baseTAG = new Object();

    /**
     * @param listener 监听器
     * @param api API名称
     * @param apiParams API参数
     * @see com.dalrotia.tata.libs.VolleyManager.RequestManager
     * @see com.dalrotia.tata.libs.VolleyManager.MyStringRequest
     */
    protected void addApplicationRequest(Response.Listener<String> listener, final String api, final ApiParams apiParams) {
        // A detached fragment returns here without sending, so the listener gets neither a
        // response nor an error.
        if (getActivity() == null)
            return;

        //添加请求签名字段
        apiParams.AddSign();

        // An api that starts with "http" (which also covers "https") is used as the full URL;
        // anything else, such as "user/info", is appended to the configured web server address.
        MyStringRequest mMyStringRequest = new MyStringRequest(Request.Method.POST,
                api.startsWith("http") ? api : TataApplication.getAppSetting().getWebServer() + api,
                listener,
                errorListener(listener))
        {
            // Volley asks for the POST body here while building the request, so the map it sends
            // is the signed apiParams object itself, with the fields AddSign put into it.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log(apiParams);
                return apiParams;
            }
        };
        // A 5-second timeout with zero retries, so the backoff multiplier never applies and a
        // timeout reaches errorListener after the first attempt.
        mMyStringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Goes to the shared RequestManager queue instead of a fragment-owned one; baseTAG is not
        // put in requestSingleFilters but is cancelled by clearAllRequestTag.
        RequestManager.addRequest(mMyStringRequest, baseTAG);
    }

    /**
     * Same as the three-argument version, but tags the request with the caller's TAG and records
     * it so clearApplicationRquestTag or onDestroy can cancel it.
     */
    protected void addApplicationRequest(Response.Listener<String> listener, final String api, final ApiParams apiParams, Object TAG) {
        if (getActivity() == null)
            return;

        //添加请求签名字段
        apiParams.AddSign();

        MyStringRequest mMyStringRequest = new MyStringRequest(Request.Method.POST,
                api.startsWith("http") ? api : TataApplication.getAppSetting().getWebServer() + api,
                listener,
                errorListener(listener))
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log(apiParams);
                return apiParams;
            }
        };
        mMyStringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestManager.addRequest(mMyStringRequest, TAG);
        requestSingleFilters.add(TAG);
    }


    /**
     * @param listener 监听器
     * @param api API名称
     * @param apiParams API参数
     */
    protected void addRequest(Response.Listener<String> listener, final String api, final ApiParams apiParams) {

        if (getActivity() == null) {
            return;
        }

        //创建请求队列或重新访问请求队列
        if (mRequestQueue == null) {
            // Volley.newRequestQueue builds and starts a queue with Volley's default network
            // stack.
            mRequestQueue = Volley.newRequestQueue(getActivity());
        }

        //添加请求签名字段
        apiParams.AddSign();

        MyStringRequest request = new MyStringRequest(Request.Method.POST,
                api.startsWith("http") ? api : TataApplication.getAppSetting().getWebServer() + api,
                listener,
                errorListener(listener))
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log(apiParams);
                return apiParams;
            }
        };
        //添加超时时间
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with baseTAG lets clearAllRequestTag cancel every untagged request from this
        // queue in one call.
        request.setTag(baseTAG);
        mRequestQueue.add(request);
    }

    protected void addRequest(Response.Listener<String> listener, final String api, final ApiParams apiParams, Object TAG){
        if (getActivity() == null) {
            return;
        }
        //创建请求队列或重新访问请求队列
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getActivity());
        }

        //添加请求签名字段
        apiParams.AddSign();

        MyStringRequest request = new MyStringRequest(Request.Method.POST,
                api.startsWith("http") ? api : TataApplication.getAppSetting().getWebServer() + api,
                listener,
                errorListener(listener))
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log(apiParams);
                return apiParams;
            }
        };
        //添加超时时间
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(TAG);
        // The tag is recorded before the request is queued; clearRequestTag cancels by this tag
        // but leaves it in the list.
        requestFilters.add(TAG);
        mRequestQueue.add(request);
    }




    protected void addRequestUploadFile(Response.Listener<String> listener, final String api, final ApiParams apiParams, String filePath, String filePathKey, String contentBody) {
        if (getActivity() == null) {
            return;
        }

        //创建请求队列
        if (mRequestQueueFile == null) {
            // Unlike mRequestQueue, this queue runs on SslHttpStack, constructed with false.
            mRequestQueueFile = Volley.newRequestQueue(getActivity(), new SslHttpStack(false));
        }

        //添加请求签名字段
        apiParams.AddSign();

        MultiPartRequest request = new MultiPartRequest(Request.Method.POST,
                api.startsWith("http") ? api : TataApplication.getAppSetting().getWebServer() + api,
                listener,
                errorListener(listener), contentBody)
        {
        };

        //添加超时时间
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //添加文件
        request.addFileUpload(filePathKey, new File(filePath));

        //添加参数
        for (Map.Entry<String, String> entry : apiParams.entrySet()) {
            // Each parameter is added in its own try, so a failing entry is printed and skipped
            // while the remaining entries are still attached.
            try {
                request.addStringUpload(entry.getKey(), entry.getValue());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        request.setTag(baseTAG);
        mRequestQueueFile.add(request);
    }

    /**
     * @param listener 监听确认
     */
    protected Response.ErrorListener errorListener(final Response.Listener<String> listener)
    {
        // Checks run in order and the first match wins. Volley's NoConnectionError extends
        // NetworkError, so it is checked first to get the no-connection text.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String Serro;
                if (error instanceof NoConnectionError) {
                    Serro = getString(R.string.txt_error_noconnectionerror);
                } else if (error instanceof ServerError) {
                    Serro = getString(R.string.txt_error_servererror);
                } else if (error instanceof AuthFailureError) {
                    Serro = getString(R.string.txt_error_authfailureerror);
                } else if (error instanceof ParseError) {
                    Serro = getString(R.string.txt_error_parseerror);
                } else if (error instanceof NetworkError) {
                    Serro = getString(R.string.txt_error_networkerror);
                } else if (error instanceof TimeoutError) {
                    Serro = getString(R.string.txt_error_timeouterror);
                } else {
                    // Types not matched above, such as a plain VolleyError, fall back to the
                    // error's message; a null message yields "错误:null" through string
                    // concatenation.
                    Serro = "错误:" + error.getMessage();
                }

                Utility.println("Request(" + Thread.currentThread().getId() + "):error:" +Serro);
                // Failures reach the caller through the same listener's onError, so one object
                // handles both outcomes of a request.
                listener.onError(Serro );
            }
        };
    }

    @Override
    public void onDestroy() {
        // The cancels run before clearAllRequestTag because that method empties both tag lists and
        // stops the queues; the other order would leave caller-tagged requests uncancelled.
        clearAllApplicationRequestFilter();
        clearAllRequestFilter();
        clearAllRequestTag();

        super.onDestroy();
    }

    /**
     * 清空所有对列里对应的vollery的request
     */
    protected void clearAllApplicationRequestFilter(){
        // Cancels through the shared RequestManager, whose queue outlives this fragment, so its
        // requests must be dropped by tag.
        for(Object mObject : requestSingleFilters)
        {
            RequestManager.cancelAll(mObject);
        }
    }

    /**
     * 清空所有对列里的vollery的request
     */
    protected void clearAllRequestFilter()
    {
        // Nothing to cancel if addRequest was never called, since the queue is only created there.
        if(mRequestQueue != null){
            for(Object mObject : requestFilters)
            {
                mRequestQueue.cancelAll(mObject);
            }
        }

    }

    private void clearAllRequestTag()
    {
        //清空集合
        requestFilters.clear();
        requestSingleFilters.clear();

        // Cancelling before stop drops pending uploads, and setting null makes the next upload
        // create a new queue.
        if(mRequestQueueFile != null){
            mRequestQueueFile.cancelAll(baseTAG);
            mRequestQueueFile.stop();
            mRequestQueueFile = null;
        }

        if(mRequestQueue != null){
            mRequestQueue.cancelAll(baseTAG);
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        // baseTAG requests from addApplicationRequest sit in the shared RequestManager, which is
        // cancelled here but not stopped.
        RequestManager.cancelAll(baseTAG);
    }

    /**
     * Cancels only on mRequestQueue; uploads and RequestManager requests with the same tag are
     * untouched, and the tag stays in requestFilters.
     */
    public void clearRequestTag(Object object){
        if(mRequestQueue != null){
            mRequestQueue.cancelAll(object);
        }
    }

    /**
     * Cancels a tag on the shared RequestManager; the tag remains in requestSingleFilters and is
     * cancelled again in onDestroy.
     */
    public void clearApplicationRquestTag(Object object){
        RequestManager.cancelAll(object);
    }

}
