/*
 * Hosts the web charge page in a WebView. It loads prepare_charge.php on the configured web server
 * with method alipaywap, the user's id and the amount from the intent, keeps every link navigation
 * inside the WebView, and shows a progress bar while pages load. The page reports the outcome by
 * calling PayWebListener from JavaScript, and those calls are posted to mhHandler so the toast and
 * finish run on the main thread.
 */
package com.dalrotia.tata.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.main.R;

/**
 * Alipay的web充值页面
 */
public class PayWebAlipayAcivity extends BaseAcitivity implements
		View.OnClickListener {

	private WebView webView;
	private ImageView btnBack;
	/**
	 * Created with the activity on the main thread, so posted runnables run there; JavaScript
	 * interface methods are invoked on a WebView background thread instead.
	 */
	private Handler mhHandler = new Handler();
	private int money;
	// 进度条界面
	private ProgressBar progHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_web);

		// The amount defaults to 10 when the intent carries no money extra.
		money = getIntent().getIntExtra("money", 10);

		webView = (WebView) findViewById(R.id.webView);

		// back button
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		// progress bar
		progHeader = (ProgressBar) findViewById(R.id.progHeader);

		// 启用javascript
		WebSettings localWebSettings = webView.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		// 设置可以支持缩放
		localWebSettings.setSupportZoom(true);
		// 设置出现缩放工具
		localWebSettings.setBuiltInZoomControls(true);
		// 设置垂直滚动条不显示
		webView.setVerticalScrollBarEnabled(false);
		// 设置水平滚动条不显示
		webView.setHorizontalScrollBarEnabled(false);

		// 添加一个JS监听类，JS通过这个类跟Android客户端互相调用
		// PayWebListener 这个值为JS 访问本地Java注入对象的 名称
		webView.addJavascriptInterface(new PayWebJavaScriptInterface(),
				"PayWebListener");

		localWebSettings.setBlockNetworkImage(false);
		// JS回调提醒
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this view and returning true keeps every navigation inside
				// the activity rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		/**
		 * 更新进度
		 */
		webView.setWebChromeClient(new WebChromeClient() {
			/**
			 * 监听加载进度，根据进度来修改进度条
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar shows for any progress below 100 and hides at 100.
				if (newProgress < 100) {

					progHeader.setVisibility(View.VISIBLE);
				} else {
					progHeader.setVisibility(View.GONE);

				}
			}
		});

		// getTicket() is used without a null check, so this screen expects a signed-in user; with
		// no money extra the URL ends in &amount=10.
		webView.loadUrl(TataApplication.getAppSetting().getWebServer() + "/prepare_charge.php?method=alipaywap&userId="
				+ TataApplication.getTicket().UserId + "&amount=" + money);
	}

	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack)
			super.onBackPressed();
	}

	final class PayWebJavaScriptInterface {
		/**
		 * 支付成功
		 */
		@JavascriptInterface
		public void clickOnAndroidFinsh() {
			mhHandler.post(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(getApplicationContext(), "支付成功",
							Toast.LENGTH_SHORT);
					toast.show();
					// Success closes the activity after the toast, while the failure callback
					// below only shows a toast and leaves the page open.
					finish();

				}
			});
		}

		/**
		 * 支付失败
		 */
		@JavascriptInterface
		public void clickOnAndroidErro() {
			mhHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "支付失败",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
