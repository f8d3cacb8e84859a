// Stand-in for the HTTP library's Response class: the app's listeners also take errors and upload progress; the library's other classes are the served ones.
package com.android.volley;

/**
 * A parsed response (or an error) of a request, handed from the network side to the delivery.
 * The library's own classes read {@link #result}, {@link #cacheEntry}, {@link #error},
 * {@link #intermediate} and {@link #isSuccess()}.
 */
public class Response<T> {

    /** What the app's request listeners get. */
    public interface Listener<T> {
        /** The parsed response. */
        void onResponse(T response);

        /** A failure, as a message to show. */
        void onError(String error);

        /** Progress of a request's body (uploads): bytes sent so far of the total. */
        void onLoadingTotal(int current, int total);
    }

    /** What the library's requests report their errors to. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    public final T result;

    public final Cache.Entry cacheEntry;

    public final VolleyError error;

    /** True when this is a cached answer and a fresh one is still to come. */
    public boolean intermediate = false;

    public boolean isSuccess() {
        return error == null;
    }

    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
