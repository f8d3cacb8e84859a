package com.dalrotia.tata.libs.VolleyManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dalrotia.tata.libs.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A form POST whose body comes from the caller's getParams(); the reply is read as UTF-8 unless
 * it names another charset.
 */
public class MyStringRequest extends StringRequest {

    public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Prints the request parameters.
     */
    protected void Log(Map<String, String> params) {
        Utility.println("Request(" + Thread.currentThread().getId() + "):" + getUrl() + " " + params);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return parseUtf8(response);
    }

    /** The reply as text: UTF-8 unless it names another charset. */
    static Response<String> parseUtf8(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
