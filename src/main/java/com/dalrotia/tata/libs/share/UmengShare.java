/*
 * Wraps a Umeng social-share controller to publish one piece of content (title, description, link
 * and an optional image) to several platforms at once. The constructor creates the controller
 * through getInstance. Each share call then registers platform handlers, builds one share-content
 * object per platform from the same arguments and passes each to the controller before presenting
 * a chooser. The image-URL overload shows the app's own SharetoDialog at the bottom of the screen,
 * while the Bitmap overload opens the SDK's built-in panel with openShare. Both overloads end by
 * removing EMAIL and DOUBAN and setting the platform order, so the chooser follows that order
 * whatever earlier calls configured.
 */
package com.dalrotia.tata.libs.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.controller.UMYXHandler;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.dialog.SharetoDialog;
import com.dalrotia.tata.libs.utils.Utility;

public class UmengShare {
    /**
     * Created once through getInstance in the constructor and reused by every share call; the
     * share methods read it directly and rely on it being non-null.
     */
    private UMSocialService mController;
    private Activity context;
    private String apphome;

    public UmengShare(Activity activity) {
        this.context = activity;
        apphome = TataApplication.getAppSetting().getAppHome();
        // Called here so that mController exists before either share overload runs.
        getInstance();
    }

    /**
     * Builds the controller on the first call, registers a QQ SSO handler and applies an initial
     * platform removal and order; later calls return the same instance untouched.
     */
    public UMSocialService getInstance()
    {
        if(mController==null)
        {
            mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
            UMQQSsoHandler qqSsoHandler  = new UMQQSsoHandler(context, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
            //启动QQ分享
            qqSsoHandler.addToSocialSDK();
            //友盟 移除邮箱和豆瓣
            mController.getConfig().removePlatform(SHARE_MEDIA.EMAIL,SHARE_MEDIA.DOUBAN);
            //重新排序
            mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.QQ,SHARE_MEDIA.RENREN,SHARE_MEDIA.SMS);
        }
        return mController;
    }

    /**
     * @param desp  简介
     */
    public void share(String imgurl, String title, String desp, String url) {
        // Each call creates and registers new SSO and platform handlers, so target URLs set on
        // them reflect the latest arguments.
        Utility.println("openShare url:" + url);
        // 配置SSO
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        //qq登陆,qq空间
        UMQQSsoHandler qqSsoHandler  = new UMQQSsoHandler(context, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        QZoneSsoHandler qZoneSsoHandler  = new QZoneSsoHandler(context, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        // 微信分享
        UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        UMWXHandler wxCircleHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // 设置分享内容
        mController.setShareContent(desp);
        // 设置分享图片, 参数2为图片的url地址
        Utility.println("openShare pic:" + imgurl);
        // With no image URL the controller's default media is set to null, so an image from a
        // previous share does not carry over; the per-platform objects below then simply get no
        // image.
        if (imgurl != null) {
            mController.setShareMedia(new UMImage(context,imgurl));
        } else {
            mController.setShareMedia(null);
        }
        // 微信朋友圈分享
        CircleShareContent circleMedia = new CircleShareContent();
        // The circle content uses desp as its title, while the WEIXIN, QZONE and QQ objects below
        // use title.
        circleMedia.setTitle(desp);
        circleMedia.setShareContent(desp);
        if (imgurl != null) {
            circleMedia.setShareImage(new UMImage(context, imgurl));
        }
        // url serves as both the app website and the target link for every platform object built
        // here.
        circleMedia.setAppWebSite(url);
        circleMedia.setTargetUrl(url);
        mController.setShareMedia(circleMedia);
        // 微信分享
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(title);
        weixinContent.setShareContent(desp);
        if (imgurl != null) {
            weixinContent.setShareImage(new UMImage(context, imgurl));
        }
        weixinContent.setAppWebSite(url);
        weixinContent.setTargetUrl(url);
        // For WEIXIN the target URL is set on the handler as well as on the content object; QZONE
        // below does the same with its SSO handler.
        wxHandler.setTargetUrl(url);
        mController.setShareMedia(weixinContent);

        //qq空间分享
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(title);
        qzone.setShareContent(desp);
        if (imgurl != null) {
            qzone.setShareImage(new UMImage(context, imgurl));
        }
        qzone.setAppWebSite(url);
        qzone.setTargetUrl(url);
        qZoneSsoHandler.setTargetUrl(url);
        mController.setShareMedia(qzone);

        //qq分享
        QQShareContent qqShareContent=new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(desp);
        if (imgurl != null) {
            qqShareContent.setShareImage(new UMImage(context, imgurl));
        }
        qqShareContent.setAppWebSite(url);
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);
        //易信
        UMYXHandler yixinHandler = new UMYXHandler(context, "YOUR_YIXIN_APP_ID");
        yixinHandler.enableLoadingDialog(false);
        //设置网页地址
        yixinHandler.setTargetUrl(url);
        yixinHandler.addToSocialSDK();
        //易信朋友圈
        UMYXHandler circleyixinHandler = new UMYXHandler(context, "YOUR_YIXIN_APP_ID");
        circleyixinHandler.setToCircle(true);
        circleyixinHandler.addToSocialSDK();
        // RENREN and QZONE also receive url as their app website directly on the controller.
        mController.setAppWebSite(SHARE_MEDIA.RENREN, url);
        mController.setAppWebSite(SHARE_MEDIA.QZONE, url);

        //友盟 移除邮箱和豆瓣
        mController.getConfig().removePlatform(SHARE_MEDIA.EMAIL,SHARE_MEDIA.DOUBAN);
        //重新排序
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.QQ,SHARE_MEDIA.YIXIN,SHARE_MEDIA.YIXIN_CIRCLE);
		
		// The dialog receives the fully configured controller, so every handler and content object
		// above has to be registered before this point.
		SharetoDialog dialog=new SharetoDialog(context, mController);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        //设置位置
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_voice_style);
    }

    /**
     * @param desp  简介
     */
    public void share(Bitmap bitmap, String title, String desp, String url) {
        // 配置SSO
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // Unlike the image-URL overload, this one registers no QQ or YIXIN handlers itself and
        // only a single WEIXIN handler, switched to circle mode.
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        // 微信分享
        UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        wxHandler.setToCircle(true);
        wxHandler.addToSocialSDK();
        //qq空间
        QZoneSsoHandler qZoneSsoHandler  = new QZoneSsoHandler(context, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        // 设置分享内容
        mController.setShareContent(desp);
        // 设置分享图片, 参数2为图片
        Utility.println("openShare pic:" + bitmap);
        // A null bitmap sets the default media to null, as a null image URL does in the other
        // overload.
        if (bitmap != null) {
            mController.setShareMedia(new UMImage(context,bitmap));
        } else {
            mController.setShareMedia(null);
        }
        // 微信朋友圈分享
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(desp);
        circleMedia.setShareContent(desp);

        if (bitmap != null) {
            circleMedia.setShareImage(new UMImage(context, bitmap));
        }
        circleMedia.setAppWebSite(url);
        circleMedia.setTargetUrl(url);
        mController.setShareMedia(circleMedia);
        // 微信分享
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(title);
        weixinContent.setShareContent(desp);
        if (bitmap != null) {
            weixinContent.setShareImage(new UMImage(context, bitmap));
        }
        weixinContent.setAppWebSite(url);
        weixinContent.setTargetUrl(url);
        // wxHandler here is the circle-mode handler, so the WEIXIN target URL is set on it.
        wxHandler.setTargetUrl(url);
        mController.setShareMedia(weixinContent);

        //qq空间分享
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(title);
        qzone.setShareContent(desp);
        if (bitmap != null) {
            qzone.setShareImage(new UMImage(context, bitmap));
        }
        qzone.setAppWebSite(url);
        qzone.setTargetUrl(url);
        qZoneSsoHandler.setTargetUrl(url);
        mController.setShareMedia(qzone);

        //qq分享
        QQShareContent qqShareContent=new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setShareContent(desp);
        if (bitmap != null) {
            qqShareContent.setShareImage(new UMImage(context, bitmap));
        }
        qqShareContent.setAppWebSite(url);
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);

        mController.setAppWebSite(SHARE_MEDIA.RENREN, url);
        mController.setAppWebSite(SHARE_MEDIA.QZONE, url);
        //友盟 移除邮箱和豆瓣
        mController.getConfig().removePlatform(SHARE_MEDIA.EMAIL,SHARE_MEDIA.DOUBAN);
        //重新排序
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.QQ,SHARE_MEDIA.YIXIN,SHARE_MEDIA.YIXIN_CIRCLE);
        // Opens the SDK's own share panel for the activity instead of SharetoDialog.
        mController.openShare(context, false);
    }


}
