/*
 * Hands the intent that started it, or a later one, to the WeChat SDK, which calls back onResp. A
 * pay response goes out on the default EventBus as a PayEvent carrying the response's errCode.
 */
package com.dalrotia.tata.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalrotia.tata.libs.entity.PayEvent;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果回调入口
 * Passes the pay result on to PayActivity as a PayEvent (code 0 paid, -1 failed, -2 cancelled)
 * and closes, so PayActivity shows the result dialog.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent is replaced so that getIntent matches the response now being handled when the
		// activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are posted; any other type just closes the screen.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			PayEvent event = new PayEvent();
			event.code = resp.errCode;
			EventBus.getDefault().post(event);
		}
		// Called for every response, so this screen never stays open.
		finish();
	}
}
