// Stand-in for the share and sign-in service: what a share can carry (an image or a platform's content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
