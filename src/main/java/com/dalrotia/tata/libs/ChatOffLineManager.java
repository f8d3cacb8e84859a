/*
 * Pulls chat logs that arrived while the user was away from the server, stores them in the local
 * database, and advances two per-user cursors kept in SharedPreferences: a start log id and an
 * updated time. A single static Volley queue carries every request, so init must run before
 * anything else. addRequestOffLine and addRequestOffLineFresh each post the same request built
 * from the current cursors. Their responses are parsed on a fresh thread, which inserts new logs,
 * applies edited ones and saves the cursors so the next call continues from there. The first path
 * also broadcasts, posts events and may notify; the second reports to a callback.
 */
package com.dalrotia.tata.libs;

import android.content.Context;
import android.content.Intent;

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
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.VolleyManager.MyStringRequest;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.Setting;
import com.dalrotia.tata.libs.eventbus.MainEvent;
import com.dalrotia.tata.libs.eventbus.MessageEvent;
import com.dalrotia.tata.libs.notification.TataNotification;
import com.dalrotia.tata.libs.utils.SharedPreferencesUtils;
import com.dalrotia.tata.libs.utils.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper: the private constructor keeps it from being instantiated, and all shared
 * state lives in static fields.
 */
public class ChatOffLineManager {
    /**
     * Stays null until init runs.
     */
    private static RequestQueue mRequestQueue;
    /**
     * A private tag set on every request this class enqueues, so all of them can be cancelled
     * together by passing it to cancelAll.
     */
    private static Object mObject = new Object();
    /**
     * addChatLogs and the fresh-sync thread each declare a local of the same name that shadows
     * this field.
     */
    private static ArrayList<Long> arrayList = new ArrayList<Long>();

    // no instantiation
    private ChatOffLineManager() {
    }

    /**
     * <p/>
     * Call to the intialize the request queue. This must be called before
     * adding any requests.
     */
    public static void init(Context context) {
        // Volley.newRequestQueue builds and starts a new queue. Calling init again replaces the
        // stored reference.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Returns instance of the queue.
     */
    public static RequestQueue getRequestQueue() {
        // Only this accessor checks for null. addRequest, cancelAll, Stop and both sync methods
        // dereference mRequestQueue directly, so they throw NullPointerException if called before
        // init.
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Adds the specified request to the global queue; if a tag is specified it
     * is set on the request.
     */
    public static void addRequest(Request<?> req, Object tag) {
        // With a null tag the request keeps whatever tag it already had.
        if (tag != null) {
            req.setTag(tag);
        }
        mRequestQueue.add(req);
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important to
     * specify a TAG so that the pending/ongoing requests can be cancelled.
     */
    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Stops the request queue.
     */
    public static void Stop() {
        mRequestQueue.stop();
    }


    /**
     * Synchronized on the class, so it cannot run while addChatLogs holds the same lock. With no
     * ticket, meaning no signed-in user, it returns without sending anything.
     */
    public synchronized static void addRequestOffLine() {
        if (TataApplication.getTicket() == null) {
            return;
        }

        final ApiParams apiParams = new ApiParams();
        apiParams.with(Api.USER_ID, "" + TataApplication.getTicket().UserId);
        apiParams.with(Api.PAGE_SIZE, "20");
        // The start id and updated time are the cursors saved by the previous successful sync for
        // this user. A page size of 20 limits how many new logs one response brings.
        apiParams.with(Api.START_ID, "" + SharedPreferencesUtils.getLogIdOffLine(TataApplication.getTicket().UserId));
        apiParams.with("updatedTime", "" + SharedPreferencesUtils.getUpdateTime(TataApplication.getTicket().UserId));

        // AddSign is called last, after all four fields are in place.
        apiParams.AddSign();
        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {

                // Volley delivers responses on the main thread, so JSON parsing, database writes
                // and preference writes are moved to a new thread to keep them off it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        addChatLogs(result);
                    }
                }).start();
            }

            @Override
            public void onLoadingTotal(int total, int progress) {
            }

            // Errors are ignored here. The cursors are unchanged, so the next call asks for the
            // same range again.
            @Override
            public void onError(String error) {
            }
        };
        // Overriding getParams makes the POST body carry apiParams. Log runs each time Volley
        // reads them.
        final MyStringRequest request = new MyStringRequest(Request.Method.POST, TataApplication.getAppSetting().getWebServer() + Api.API_CHAT_GET_LASTTEST_CHATLOGS, listener, errorListener(listener)) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Log(apiParams);
                return apiParams;
            }
        };

        // 5000 ms timeout and zero retries, so a slow request is given up after five seconds and
        // not resent. Only a later sync call repeats it.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        request.setTag(mObject);
        mRequestQueue.add(request);
    }

    /**
     * Reads the four response fields and stores new and edited logs. Synchronized static, so
     * concurrent response threads run it one at a time and their cursor writes do not interleave.
     */
    public synchronized static void addChatLogs(final String result) {
        String resultcot = "";
        String updatedcot = "";
        long lastId = 0;
        long updatedTime = 0;
        // Any field that is absent or null keeps its default: the empty string or 0. If parsing
        // throws, fields read before the failure keep their values and the rest stay at the
        // defaults.
        try {
            JSONObject obj = new JSONObject(result);
            if (!obj.isNull("result")) {
                resultcot = obj.getString("result");
            }
            if (!obj.isNull("lastId")) {
                lastId = obj.getLong("lastId");
            }
            if (!obj.isNull("updated")) {
                updatedcot = obj.getString("updated");
            }
            if (!obj.isNull("updatedTime")) {
                updatedTime = obj.getLong("updatedTime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<ChatLog> arrayList = ChatLog.parseJsonArray(resultcot);
        ArrayList<ChatLog> arrayUpdate = ChatLog.parseJsonArray(updatedcot);
        // New logs are stored only when the batch is non-empty and a ticket still exists; the user
        // may have signed out while the request was in flight.
        if (arrayList != null && arrayList.size() > 0 && TataApplication.getTicket() != null) {
            TataApplication.getDbSevice().insertLockChatLog(arrayList, lastId);

            if (arrayUpdate != null && arrayUpdate.size() > 0) {
                TataApplication.getDbSevice().updateChatLogArray(arrayUpdate);
            }
            // The start cursor comes from Utility.GetMaxLogid over this batch. It is read back as
            // startId on the next request, which then continues past these logs.
            SharedPreferencesUtils.saveLogIdOffLine(Utility.GetMaxLogid(arrayList),
                    TataApplication.getTicket().UserId);
            // If the response had no updatedTime, this stores 0.
            SharedPreferencesUtils.saveUpdateTime(updatedTime,
                    TataApplication.getTicket().UserId);

            // The action string must match the one receivers register for, or the broadcast
            // reaches no one.
            Intent msgIntent = new Intent("action.com.dalrotia.tata.chat.MESSAGE_RECEIVED_ACTION");
            TataApplication.getContext().sendBroadcast(msgIntent);
            EventBus.getDefault().post(new MessageEvent());
            EventBus.getDefault().post(new MainEvent());
            // A notification is shown only when do-not-disturb is off and isAllNoti allows it. For
            // example, an AllNotify setting of "0" suppresses it even outside DND.
            if (!TataApplication.getAppSetting().isDND() && isAllNoti()) {
                TataNotification.notifiyManagerChat(TataApplication.getContext(), arrayList, lastId);
            }
        }

        // This block runs whether or not new logs arrived, so a response with only edits still
        // updates the stored updatedTime and wakes listeners. It runs only while a ticket is present.
        if (arrayUpdate != null && arrayUpdate.size() > 0 && TataApplication.getTicket() != null) {
            // When new logs also arrived, the edits were already applied in the block above and
            // are applied again here.
            TataApplication.getDbSevice().updateChatLogArray(arrayUpdate);
            SharedPreferencesUtils.saveUpdateTime(updatedTime,
                    TataApplication.getTicket().UserId);
            Intent msgIntent = new Intent("action.com.dalrotia.tata.chat.MESSAGE_RECEIVED_ACTION");
            TataApplication.getContext().sendBroadcast(msgIntent);
        }
    }


    /**
     * Sends the same request as addRequestOffLine but reports through the given callback instead
     * of broadcasting or notifying. It has no ticket check, so getTicket() must be non-null when
     * it is called. It is not synchronized.
     */
    public static void addRequestOffLineFresh(final ChatOffLineManagerLisener mChatOffLineManagerLisener) {
        final ApiParams apiParams = new ApiParams();
        apiParams.with(Api.USER_ID, "" + TataApplication.getTicket().UserId);
        apiParams.with(Api.PAGE_SIZE, "20");
        apiParams.with(Api.START_ID, "" + SharedPreferencesUtils.getLogIdOffLine(TataApplication.getTicket().UserId));
        apiParams.with("updatedTime", "" + SharedPreferencesUtils.getUpdateTime(TataApplication.getTicket().UserId));
        apiParams.AddSign();
        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String resultcot = "";
                        String updatedcot = "";
                        long lastId = 0;
                        long updatedTime = 0;
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (!obj.isNull("result")) {
                                resultcot = obj.getString("result");
                            }
                            if (!obj.isNull("lastId")) {
                                lastId = obj.getLong("lastId");
                            }
                            if (!obj.isNull("updated")) {
                                updatedcot = obj.getString("updated");
                            }
                            if (!obj.isNull("updatedTime")) {
                                updatedTime = obj.getLong("updatedTime");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ArrayList<ChatLog> arrayList = ChatLog.parseJsonArray(resultcot);
                        ArrayList<ChatLog> arrayUpdate = ChatLog.parseJsonArray(updatedcot);
                        if (arrayList != null && arrayList.size() > 0 && TataApplication.getTicket() != null) {
                            TataApplication.getDbSevice().insertLockChatLog(arrayList, lastId);

                            if (arrayUpdate != null && arrayUpdate.size() > 0) {
                                TataApplication.getDbSevice().updateChatLogArray(arrayUpdate);
                            }
                            // Only MainEvent is posted here. No broadcast, MessageEvent or
                            // notification is sent, unlike addChatLogs.
                            EventBus.getDefault().post(new MainEvent());
                            SharedPreferencesUtils.saveLogIdOffLine(Utility.GetMaxLogid(arrayList),
                                    TataApplication.getTicket().UserId);
                            SharedPreferencesUtils.saveUpdateTime(updatedTime,
                                    TataApplication.getTicket().UserId);
                        }
                        if (arrayUpdate != null && arrayUpdate.size() > 0 && TataApplication.getTicket() != null) {
                            TataApplication.getDbSevice().updateChatLogArray(arrayUpdate);
                            SharedPreferencesUtils.saveUpdateTime(updatedTime,
                                    TataApplication.getTicket().UserId);
                        }
                        // Called on the worker thread after processing, whether or not anything
                        // new arrived. A caller that touches views must switch to the main thread
                        // itself.
                        mChatOffLineManagerLisener.onFinsh();
                    }
                }).start();
            }

            @Override
            public void onLoadingTotal(int total, int progress) {
            }

            @Override
            public void onError(String error) {
                // Reached only through errorListener below, which passes a message string that the
                // callback does not receive.
                mChatOffLineManagerLisener.onError();
            }
        };
      
        final MyStringRequest request = new MyStringRequest(Request.Method.POST, TataApplication.getAppSetting().getWebServer() + Api.API_CHAT_GET_LASTTEST_CHATLOGS, listener, errorListener(listener)) {

            protected Map<String, String> getParams() throws AuthFailureError {
                Log(apiParams);
                return apiParams;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        request.setTag(mObject);
        mRequestQueue.add(request);
    }


    /**
     * onFinsh fires from a background thread after a response is handled. onError fires from the
     * error callback when the request fails.
     */
    public interface ChatOffLineManagerLisener {

        public void onFinsh();

        public void onError();
    }

    private ArrayList<RequestQueue.RequestFilter> requestFilters = new ArrayList<RequestQueue.RequestFilter>();

    /**
     * Turns a VolleyError into a localized message and hands it to listener.onError. Errors of no
     * listed type keep the default "错误:" plus getMessage(), which reads "错误:null" when the message
     * is null.
     */
    protected static Response.ErrorListener errorListener(final Response.Listener<String> listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                String Serro = "错误:" + error.getMessage();
                // In Volley, NoConnectionError is a subclass of NetworkError, so it is excluded
                // here to let the NoConnectionError branch below give it its own message.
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
                // The log line includes the thread id, so output from overlapping requests can be
                // told apart.
                Utility.println("Request(" + Thread.currentThread().getId() + "):" + "error:" + Serro);
                listener.onError(Serro);
            }
        };
    }

    /**
     * Runs addRequestOffLine on a new thread. That thread only builds and enqueues the request,
     * and the network call itself happens on Volley's threads.
     */
    public static void initOffLineData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatOffLineManager.addRequestOffLine();
            }
        }).start();
    }


    /**
     * Returns true when there is no AllNotify setting or its value is exactly "1". Any other
     * value, such as "0" or an empty string, returns false.
     */
    public static boolean isAllNoti() {
        Setting set = TataApplication.getAppSetting().getUserSetting("AllNotify");
        return set == null || "1".equals(set.SettingValue);
    }

}
