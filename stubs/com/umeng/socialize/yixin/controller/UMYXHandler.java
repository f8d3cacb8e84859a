// Stand-in for the share and sign-in service: share handler of the platform this package is named after.
package com.umeng.socialize.yixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMYXHandler extends UMSsoHandler {

    private boolean toCircle;
    private boolean loadingDialog = true;

    public UMYXHandler(Activity activity, String appId) {
        super(10085);
    }

    /** true: shares to the friends' feed instead of one friend. */
    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void enableLoadingDialog(boolean enable) {
        this.loadingDialog = enable;
    }
}
