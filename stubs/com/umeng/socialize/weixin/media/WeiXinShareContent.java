// Stand-in for the share and sign-in service: the content shared to the platform this class is named after.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
