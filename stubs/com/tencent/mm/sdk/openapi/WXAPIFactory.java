// Stand-in for the payment client SDK (billing): there is no payment client on this machine, so nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            /** The payment client answers by starting the app's pay result screen: here always unpaid. */
            @Override
            public boolean sendReq(PayReq req) {
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            /** Whatever the intent, the answer is that nothing was paid. */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                PayResp resp = new PayResp();
                resp.errCode = -1;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
