// Stand-in for the share and sign-in service: the content shared to one platform.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

    protected String title;
    protected String shareContent;
    protected UMImage shareImage;
    protected String appWebSite;
    protected String targetUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public void setAppWebSite(String appWebSite) {
        this.appWebSite = appWebSite;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
