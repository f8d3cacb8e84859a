// Stand-in for the payment client SDK (billing): the link to the payment client app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** Registers the app with the payment client; false when there is no client. */
    boolean registerApp(String appId);

    /** Hands the request to the payment client; false when it was not sent. */
    boolean sendReq(PayReq req);

    /** Hands the payment client's answer, which started the app's result screen, to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
