/*
 * Checks three contracts of the request layer against the shared test backend: which JSON bodies
 * count as an error envelope, which keys AddSign adds and how the signature string is built, and
 * how transport failures reach a listener's onError. failureOf sends one request and blocks the
 * test until either callback fills its one-slot holder, then returns that text for comparison with
 * the app's string resources.
 */
package com.dalrotia.tata.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.dalrotia.goddess.library.util.ApiUtils;
import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.VolleyManager.RequestManager;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;

import java.net.ServerSocket;

import org.junit.Test;

/** The rules the requests rest on: the error envelope, the signed keys, and how failures reach the caller. */
public class RulesTest extends AppTest {

    @Test
    public void onlyAnObjectOfCodeAndMessageIsAnError() {
        ResponseError error = ResponseError.parseJson("{\"Code\":600,\"Message\":\"余额不足\"}");
        assertNotNull(error);
        assertEquals(600, (int) error.Code);
        assertEquals("余额不足", error.Message);
        // An extra key, a top-level array, null fields and an empty body are each rejected, so
        // parseJson yields an object only when both keys carry values and nothing else is present.
        assertNull(ResponseError.parseJson("{\"Code\":1,\"Message\":\"x\",\"Data\":1}"));
        assertNull(ResponseError.parseJson("[{\"Code\":1,\"Message\":\"x\"}]"));
        assertNull(ResponseError.parseJson("{\"Code\":null,\"Message\":null}"));
        assertNull(ResponseError.parseJson(""));
    }

    @Test
    public void aRequestCarriesVersionTokenAndTimeButNoValueItLacks() throws Exception {
        String token = storeLogin("13800000004", "tom2024").Token;
        // The null value is passed so the test can see AddSign drop the key instead of sending it
        // empty.
        ApiParams params = new ApiParams().with("userId", "4").with("userIcon", null);
        // Read before signing so the timestamp must fall between this reading and one taken after
        // the call.
        long before = System.currentTimeMillis();
        params.AddSign();
        assertEquals("4", params.get("userId"));
        assertFalse(params.containsKey("userIcon"));
        assertEquals("" + Utility.getVersionCode(), params.get("v"));
        assertEquals(token, params.get("token"));
        long time = Long.parseLong(params.get("timestamp"));
        assertTrue(time >= before && time <= System.currentTimeMillis());
        // lower-cased keys in order, secret around them
        ApiParams signed = new ApiParams().with("B", "2").with("a", "1");
        // Worked example: keys B and a are lower-cased to b and a and ordered a, b; the pairs join
        // as a1b2, the secret k wraps them as ka1b2k, and the signature is the upper-cased MD5 of
        // that string.
        assertEquals(ApiUtils.MD5Encode("ka1b2k").toUpperCase(), ApiUtils.signRequestParams(signed, "k"));
    }

    @Test
    public void transportFailuresReachTheCallerAsTheirMessage() throws Exception {
        int closed;
        // Port 0 lets the system choose a free port; closing the socket straight away leaves a
        // port with no listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // A missing file on the live backend gets an HTTP error answer and maps to the
        // server-error text, while a refused connection maps to the no-connection text.
        assertEquals(TataApplication.getContext().getString(R.string.txt_error_servererror),
                failureOf("http://" + backend.baseHost() + "/files/none.png"));
        assertEquals(TataApplication.getContext().getString(R.string.txt_error_noconnectionerror),
                failureOf("http://127.0.0.1:" + closed + "/api/user/login"));
    }

    private static String failureOf(String url) {
        // A one-element array lets the anonymous listener store the outcome, since a captured
        // local cannot be reassigned.
        final String[] message = new String[1];
        RequestManager.addApplicationRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The prefix keeps a successful answer from ever equalling an expected error text,
                // so a wrongly succeeding request fails the assertion.
                message[0] = "answered " + response;
            }

            @Override
            public void onLoadingTotal(int current, int total) {
            }

            @Override
            public void onError(String error) {
                message[0] = error;
            }
        }, url, new ApiParams());
        // Either callback ends the wait, because both write a non-null value into the holder.
        waitFor("the failure", () -> message[0] != null);
        return message[0];
    }
}
