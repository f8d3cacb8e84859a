/*
 * Wraps one process-wide Volley RequestQueue, which init must create first. The add and cancel
 * methods use the field directly, while getRequestQueue throws IllegalStateException when it is
 * unset. Application requests are signed, posted as form parameters to the configured web server,
 * tagged for bulk cancelling, and sent once without retry. Volley failures are turned into
 * localized messages and passed to the same listener's onError, so callers handle success and
 * failure through one object.
 */
package com.dalrotia.tata.libs.VolleyManager;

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
import com.dalrotia.tata.libs.utils.Utility;

import java.util.ArrayList;
import java.util.Map;

public class RequestManager {
    /**
     * Shared by all callers; calling init again replaces it, leaving earlier requests on the old
     * queue.
     */
    private static RequestQueue mRequestQueue;
    private ArrayList<RequestQueue.RequestFilter> requestFilters = new ArrayList<RequestQueue.RequestFilter>();
    /**
     * The default tag used when no tag is given, so cancelAll() with no argument cancels all of
     * those requests at once.
     */
    private static Object baseTAG=new Object();


    private RequestManager() {}

    public static void  init(Context context){
        mRequestQueue= Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        if(mRequestQueue!=null){
            return mRequestQueue;
        }
        else{
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * A null tag leaves the request's existing tag unchanged.
     */
    public static void addRequest(Request<?> request,Object _TAG) {
        if(_TAG!=null)request.setTag(_TAG);
        mRequestQueue.add(request);
    }

    public static void addRequest(Request<?> request) {
        if(baseTAG!=null)request.setTag(baseTAG);
        mRequestQueue.add(request);
    }

    public static void cancelAll(Object _TAG){
        mRequestQueue.cancelAll(_TAG);
    }

    public static void cancelAll(){
        mRequestQueue.cancelAll(baseTAG);
    }

    public static void Stop(){
        mRequestQueue.stop();
    }


    public static void addApplicationRequest(Response.Listener<String> listener,String uri,final ApiParams apiParams){
        // AddSign runs on the parameter map when the request is queued, before Volley reads it
        // through getParams. A uri starting with "http", which includes "https", is used as it is;
        // otherwise it is appended to getWebServer(). For example, "/api/sys/get_app_param"
        // becomes the web server address followed by that path.
        apiParams.AddSign();
        final MyStringRequest mRequest=new MyStringRequest(Request.Method.POST,uri.startsWith("http")?uri:TataApplication.getAppSetting().getWebServer()+uri,listener,errorListener(listener))  {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the POST body. It logs the parameters and
                // returns the same ApiParams object as the form map.
                Log(apiParams);
                return apiParams;
            }
        };
        // 5000 ms timeout, zero retries and a backoff multiplier of 1.0, so each request is
        // attempted once.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f)); // 禁用自动重试
        addRequest(mRequest,baseTAG);
    }

    /**
     * Same as the three-argument form, but tagged with the caller's object so cancelAll(mobject)
     * cancels only these requests.
     */
    public static void addApplicationRequest(Response.Listener<String> listener,String uri,final ApiParams apiParams,Object mobject){
        apiParams.AddSign();
        final MyStringRequest mRequest=new MyStringRequest(Request.Method.POST,uri.startsWith("http")?uri:TataApplication.getAppSetting().getWebServer()+uri,listener,errorListener(listener))  {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log(apiParams);

                return apiParams;
            }
        };
        mRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f)); // 禁用自动重试
        addRequest(mRequest,mobject);
    }

    private static Response.ErrorListener errorListener(final Response.Listener<String> listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    String Serro = "错误:" + error.getMessage();
                    // In Volley, NoConnectionError extends NetworkError, so it is excluded here to
                    // reach its own branch below. Any error type not matched keeps the "错误:" text
                    // followed by the raw message.
                    if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                        Serro = TataApplication.getContext().getString(R.string.txt_error_networkerror);
                    } else if (error instanceof ServerError) {
                        Serro = TataApplication.getContext().getString(R.string.txt_error_servererror);
                    } else if (error instanceof AuthFailureError) {
                        Serro = TataApplication.getContext().getString(R.string.txt_error_authfailureerror);
                    } else if (error instanceof ParseError) {
                        Serro = TataApplication.getContext().getString(R.string.txt_error_parseerror);
                    } else if (error instanceof NoConnectionError) {
                        Serro = TataApplication.getContext().getString(R.string.txt_error_noconnectionerror);
                    } else if (error instanceof TimeoutError) {
                        Serro = TataApplication.getContext().getString(R.string.txt_error_timeouterror);
                    }
                    Utility.println("Request(" + Thread.currentThread().getId() + "):error:" + Serro);
                    // Failures reach the caller through the success listener's onError, with the
                    // mapped message as the only detail.
                    listener.onError(Serro);
                }

        };
    }


}
