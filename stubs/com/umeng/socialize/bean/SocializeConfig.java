// Stand-in for the share and sign-in service: its one configuration (platform list and order, sign-in handlers by request code).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

    private static final SocializeConfig INSTANCE = new SocializeConfig();

    private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

    public static SocializeConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    /** The sign-in handler that started an activity with this request code, or null. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    public synchronized void removePlatform(SHARE_MEDIA... medias) {
        platforms.removeAll(Arrays.asList(medias));
    }

    /** Puts these platforms first, in this order. */
    public synchronized void setPlatformOrder(SHARE_MEDIA... medias) {
        List<SHARE_MEDIA> order = new ArrayList<SHARE_MEDIA>(Arrays.asList(medias));
        for (SHARE_MEDIA media : platforms) {
            if (!order.contains(media)) {
                order.add(media);
            }
        }
        platforms.clear();
        platforms.addAll(order);
    }

    public synchronized List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<SHARE_MEDIA>(platforms);
    }
}
