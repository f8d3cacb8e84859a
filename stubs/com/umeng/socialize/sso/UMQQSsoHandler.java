// Stand-in for the share and sign-in service: sign-in handler of the platform this class is named after.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(10081);
    }
}
