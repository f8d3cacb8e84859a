/*
 * Runs a third-party OAuth login through the Umeng SDK and reports the outcome to an
 * UmengInterface callback. initUMSocialService creates the controller and registers the QQ, QZone,
 * WEIXIN and Sina handlers; it must run before login, which reads the controller directly. login
 * starts authorization with an UMauthClass listener. On success that listener requests the user's
 * platform profile with an UmengDataListener, which passes the profile map to LoginComple on
 * status 200 and calls Erro otherwise, as cancellation and errors also do.
 */
package com.dalrotia.tata.libs.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

//友盟登录
public class Umenglogin {

    private Activity context;
    /**
     * Null until initUMSocialService runs; login uses it without a check.
     */
    private UMSocialService umController;
    private UmengInterface umengInterface;

    public Umenglogin(Activity context, UmengInterface umengInterface) {
        this.context=context;
        this.umengInterface=umengInterface;

    }

    /**
     * Registers the handlers only on the first call, when the controller is created; later calls
     * return the same instance.
     */
    public UMSocialService initUMSocialService()
    {
        if (umController==null) {
            umController = UMServiceFactory.getUMSocialService("com.umeng.login");
            //QQ登录
            UMQQSsoHandler qqSsoHandler  = new UMQQSsoHandler(context, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
            qqSsoHandler.addToSocialSDK();
            //QQ登录 到qq空间分享
            QZoneSsoHandler qZoneSsoHandler  = new QZoneSsoHandler(context, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
            qZoneSsoHandler.addToSocialSDK();
            //微信登录
            UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
            wxHandler.setRefreshTokenAvailable(false);
            wxHandler.addToSocialSDK();

            //新浪微博 只提供sso登录
            SinaSsoHandler sinandler = new SinaSsoHandler();
            sinandler.addToSocialSDK();
        }
        return umController;
    }

    public void login(SHARE_MEDIA loginPlatform) {
        umController.doOauthVerify(context, loginPlatform, new UMauthClass());
    }

    /**
     * Keeps the platform it was created for, because the profile callback carries no platform of
     * its own.
     */
    public class UmengDataListener implements SocializeListeners.UMDataListener {
        private SHARE_MEDIA plarform;

        public UmengDataListener(SHARE_MEDIA plarform) {
            this.plarform = plarform;
        }

        @Override
        public void onComplete(int status, Map<String, Object> response) {
            // Only status 200 counts as success; any other status calls Erro and shows a toast.
            if (status == 200) {

                if(response.containsKey("profile_image_url"))
                {
                    System.out.println(response.get("profile_image_url").toString());
                }
                umengInterface.LoginComple(response,plarform);

            } else {
                umengInterface.Erro();
                Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onStart() {

        }
    }

    public class UMauthClass implements SocializeListeners.UMAuthListener {

        @Override
        public void onCancel(SHARE_MEDIA paramSHARE_MEDIA) {
            // Cancelling authorization is reported exactly like a failure.
            umengInterface.Erro();
        }

        @Override
        public void onComplete(Bundle paramBundle, SHARE_MEDIA paramSHARE_MEDIA) {
            // 授权成功后获取该平台的用户信息
            umController.getPlatformInfo(context, paramSHARE_MEDIA, new UmengDataListener(paramSHARE_MEDIA));
        }

        @Override
        public void onError(SocializeException paramSocializeException, SHARE_MEDIA paramSHARE_MEDIA) {
            umengInterface.Erro();
        }

        @Override
        public void onStart(SHARE_MEDIA paramSHARE_MEDIA) {

        }

    }

    /**
     * Receives either a successful profile map with its platform, or one Erro call for a cancel,
     * an error or a non-200 status.
     */
    public interface UmengInterface {
        public void LoginComple(Map<String, Object> resource, SHARE_MEDIA plarform);

        public void Erro();
    }

}
