/*
 * Builds a multipart/form-data body entirely in memory in getBody: a part for each string field,
 * then a part for each file with its bytes copied in reads of up to 8192 bytes, then the closing
 * boundary. getBodyContentType names the same boundary, so the server can split the body. The
 * reply is decoded by MyStringRequest.parseUtf8 and passed to the same listener that
 * countingStream sends progress to.
 */
package com.dalrotia.tata.libs.VolleyManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multipart/form-data upload: string fields, then the files, each file part with the content
 * type given to the constructor. On an SslHttpStack queue the listener hears
 * onLoadingTotal(bytes sent, body length) while the body is written.
 */
public class MultiPartRequest extends Request<String> {
    private final Response.Listener<String> mListener;
    private final String mFileContentType;
    /**
     * The boundary is fixed for the request's lifetime, taken from its creation time; parts split
     * correctly only while that text does not occur inside any value or file.
     */
    private final String mBoundary = "----TataFormBoundary" + System.currentTimeMillis();
    /**
     * The map keeps the order of the add calls, and adding a second file or field under the same
     * name replaces the first.
     */
    private final Map<String, File> mFileUploads = new LinkedHashMap<String, File>();
    private final Map<String, String> mStringUploads = new LinkedHashMap<String, String>();

    public MultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String fileContentType) {
        super(method, url, errorListener);
        mListener = listener;
        mFileContentType = fileContentType;
    }

    public void addFileUpload(String param, File file) {
        mFileUploads.put(param, file);
    }

    public void addStringUpload(String param, String content) {
        mStringUploads.put(param, content);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : mStringUploads.entrySet()) {
                // A field "uid" with value "7" yields the boundary line, its Content-Disposition
                // with name "uid", the text/plain header, a blank line, then 7 and CRLF.
                bos.write(("--" + mBoundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> entry : mFileUploads.entrySet()) {
                File file = entry.getValue();
                bos.write(("--" + mBoundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + mFileContentType + "\r\n\r\n").getBytes("UTF-8"));
                // The file is opened only here, so a missing file fails while the body is built,
                // through the IOException handler below.
                FileInputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int c;
                    while ((c = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, c);
                    }
                } finally {
                    in.close();
                }
                // The CRLF ends the file data before the next boundary line.
                bos.write("\r\n".getBytes("UTF-8"));
            }
            // The trailing two dashes mark the final boundary, after which the server expects no
            // more parts.
            bos.write(("--" + mBoundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // Volley reports it to the error listener as a VolleyError.
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    /**
     * Wraps the connection's stream: the body goes out in slices, each followed by
     * onLoadingTotal(bytes sent, total). Called on the network thread.
     */
    OutputStream countingStream(OutputStream out, final int total) {
        return new FilterOutputStream(out) {
            private int sent = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                while (len > 0) {
                    // Each slice is at most 4096 bytes: a 10000-byte write goes out as 4096, 4096
                    // and 1808, reporting 4096, 8192 and 10000.
                    int n = Math.min(len, 4096);
                    out.write(b, off, n);
                    off += n;
                    len -= n;
                    // The count runs across every write call on this wrapper, and write(byte[])
                    // also passes through this method, so it reaches total once the whole body has
                    // gone through.
                    sent += n;
                    mListener.onLoadingTotal(sent, total);
                }
            }
        };
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return MyStringRequest.parseUtf8(response);
    }

    @Override
    protected void deliverResponse(String response) {
        // The reply goes to the same listener that heard the progress calls made on the network
        // thread.
        mListener.onResponse(response);
    }
}
