// Stand-in for the share and sign-in service: sign-in handler of the platform this class is named after.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(10082);
    }
}
