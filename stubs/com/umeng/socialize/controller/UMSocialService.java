// Stand-in for the share and sign-in service: a share reports done (200); a sign-in completes with an identity made on this device for the platform (no photo).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

    private static final String PREFS = "socialize_standin";

    private final SocializeEntity entity = new SocializeEntity();
    private final List<SocializeListeners.SnsPostListener> postListeners = new ArrayList<SocializeListeners.SnsPostListener>();
    private final Map<SHARE_MEDIA, String> appWebSites = new HashMap<SHARE_MEDIA, String>();
    private String shareContent;
    private UMediaObject shareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getInstance();
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(UMediaObject shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void setAppWebSite(SHARE_MEDIA platform, String url) {
        appWebSites.put(platform, url);
    }

    public synchronized void registerListener(SocializeListeners.SnsPostListener listener) {
        if (!postListeners.contains(listener)) {
            postListeners.add(listener);
        }
    }

    public synchronized void unregisterListener(SocializeListeners.SnsPostListener listener) {
        postListeners.remove(listener);
    }

    /** Opens the share board: here the share goes to the first platform of the board's order. */
    public void openShare(Activity activity, boolean forceLogin) {
        List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        if (!platforms.isEmpty()) {
            postShare(activity, platforms.get(0), null);
        }
    }

    /** Shares the set content to the platform; the listener and the registered listeners hear it done (200). */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        List<SocializeListeners.SnsPostListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<SocializeListeners.SnsPostListener>(postListeners);
        }
        if (listener != null) {
            listeners.add(0, listener);
        }
        for (SocializeListeners.SnsPostListener l : listeners) {
            l.onStart();
        }
        for (SocializeListeners.SnsPostListener l : listeners) {
            l.onComplete(platform, 200, entity);
        }
    }

    /** Signs the user in on the platform: the bundle holds the platform's uid and access token. */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        String uid = uid(context, platform);
        Bundle value = new Bundle();
        value.putString("uid", uid);
        value.putString("access_token", token(uid));
        listener.onComplete(value, platform);
    }

    /** The signed-in user on the platform: uid, screen name and access token (no photo). */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        String uid = uid(context, platform);
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", uid);
        info.put("screen_name", "用户" + uid.substring(0, 6));
        info.put("access_token", token(uid));
        listener.onComplete(200, info);
    }

    /** Removes the sign-in on the platform; the identity on this device stays the same for the next sign-in. */
    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(200, entity);
    }

    /** The user's id on the platform: made once on this device for each platform and kept. */
    private static synchronized String uid(Context context, SHARE_MEDIA platform) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "uid_" + platform.name();
        String uid = prefs.getString(key, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, uid).commit();
        }
        return uid;
    }

    private static String token(String uid) {
        return "token" + uid;
    }
}
