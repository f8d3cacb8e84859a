package com.dalrotia.tata.libs.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrotia.tata.libs.TataApplication;

/**
 * Per-user cursors of the offline chat fetch, in the default SharedPreferences.
 */
public class SharedPreferencesUtils {

    /**
     * The highest chat log id fetched so far; 0 before the first fetch.
     */
    public static long getLogIdOffLine(Integer userId) {
        return PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext()).getLong("LogIdOffLine" + userId, 0);
    }

    public static void saveLogIdOffLine(Long logId, Integer userId) {
        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext()).edit();
        mEditor.putLong("LogIdOffLine" + userId, logId);
        mEditor.commit();
    }

    /**
     * The server's updatedTime of the last fetch; 0 before the first fetch.
     */
    public static long getUpdateTime(Integer userId) {
        return PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext()).getLong("UpdateTime" + userId, 0);
    }

    public static void saveUpdateTime(long time, Integer userId) {
        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(TataApplication.getContext()).edit();
        mEditor.putLong("UpdateTime" + userId, time);
        mEditor.commit();
    }
}
