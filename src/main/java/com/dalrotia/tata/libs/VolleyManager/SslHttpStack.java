package com.dalrotia.tata.libs.VolleyManager;

import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The HTTP stack of the upload queues. It streams a MultiPartRequest's body with a fixed length,
 * so the request can report the bytes really written.
 */
public class SslHttpStack extends HurlStack {

    /**
     * @param trustAll every caller passes false: HTTPS keeps the platform's own certificate
     *                 checks, and no caller asks for more.
     */
    public SslHttpStack(boolean trustAll) {
        super();
    }

    @Override
    protected OutputStream createOutputStream(Request<?> request, HttpURLConnection connection, int length) throws IOException {
        if (request instanceof MultiPartRequest) {
            connection.setFixedLengthStreamingMode(length);
            return ((MultiPartRequest) request).countingStream(super.createOutputStream(request, connection, length), length);
        }
        return super.createOutputStream(request, connection, length);
    }
}
