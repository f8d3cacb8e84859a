/*
 * Each call asks ConnectivityManager for the active network afresh; nothing is cached.
 */
package com.dalrotia.tata.libs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo is null when no network is active.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean usingWifi(Context context) {
        return Utility.isWifiConnected(context);
    }

    /**
     * The active network's type, e.g. "WIFI" or "MOBILE/LTE"; "none" without a connection.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        String subtype = info.getSubtypeName();
        // For example, type MOBILE with subtype LTE gives "MOBILE/LTE"; an empty subtype leaves
        // just the type name.
        return subtype != null && subtype.length() > 0 ? info.getTypeName() + "/" + subtype : info.getTypeName();
    }
}
