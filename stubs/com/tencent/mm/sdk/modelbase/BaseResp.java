// Stand-in for the payment client SDK (billing): the payment client's answer to the app's request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 paid, -1 failed, -2 cancelled by the user. */
    public int errCode;

    public abstract int getType();
}
