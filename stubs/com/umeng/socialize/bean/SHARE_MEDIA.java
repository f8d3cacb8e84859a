// Stand-in for the share and sign-in service: the platforms the app shares to or signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, RENREN, DOUBAN, EMAIL, SMS, YIXIN, YIXIN_CIRCLE
}
