package com.dalrotia.tata.main.wxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

/**
 * 易信回调入口
 */
public class YXEntryActivity extends YXCallbackActivity {
}
