// Stand-in for the payment client SDK (billing): a request from the payment client to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
