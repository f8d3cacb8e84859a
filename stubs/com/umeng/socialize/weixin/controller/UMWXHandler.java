// Stand-in for the share and sign-in service: sign-in and share handler of the platform this package is named after (request code 10086, as LoginActivity asks for it).
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private boolean toCircle;
    private boolean refreshTokenAvailable = true;

    public UMWXHandler(Activity activity, String appId, String appSecret) {
        super(10086);
    }

    /** true: shares to the friends' feed instead of one friend. */
    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void setRefreshTokenAvailable(boolean refreshTokenAvailable) {
        this.refreshTokenAvailable = refreshTokenAvailable;
    }
}
