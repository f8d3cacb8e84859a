// Stand-in for the share and sign-in service: sign-in handler of the platform this class is named after.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {

    public TencentWBSsoHandler() {
        super(10084);
    }
}
