// Stand-in for the share and sign-in service: a platform's sign-in handler; the platform's client is this stand-in, so it counts as installed and needs no activity result.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    private final int requestCode;
    protected String targetUrl;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    /** The request code of the activity this handler would start, as getSsoHandler(int) finds it. */
    public int getRequestCode() {
        return requestCode;
    }

    /** Makes this platform's handler the one the service uses. */
    public void addToSocialSDK() {
        SocializeConfig.getInstance().setSsoHandler(this);
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public boolean isClientInstalled() {
        return true;
    }

    /** Result of the platform client's activity: the stand-in starts none, so there is nothing to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
