// Stand-in for the share and sign-in service: the listeners its calls report to.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

    /** Result of a share; code 200 is done. */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }

    /** Result of a sign-in (authorization) on a platform. */
    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    /** The signed-in user's data on a platform; status 200 is done. */
    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }

    /** Result of a call to the service such as removing a sign-in; status 200 is done. */
    public interface SocializeClientListener {
        void onStart();

        void onComplete(int status, SocializeEntity entity);
    }
}
