/*
 * Shows a web page in a WebView, taking its URL and initial title from the intent extras "Url" and
 * "Title" and replacing the title with the page's own when it arrives. JavaScript is enabled and
 * the page gets an object named PayWebListener whose methods open the payment screen or a user
 * profile. Links to the same host as the start URL load in the view; others go to whatever app
 * handles ACTION_VIEW.
 */
package com.dalrotia.tata.main.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.main.R;

public class WebActivity extends BaseAcitivity implements View.OnClickListener {

	private View btnBack;

	private ProgressBar progHeader;
	private WebView webView = null;
	private TextView txtTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so whatever it sets up is in place when the base class's
		// onCreate runs.
		beginOpenMain();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		btnBack = findViewById(R.id.btnBack);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnBack.setOnClickListener(this);

		progHeader = (ProgressBar) findViewById(R.id.progHeader);

		// 初始化ＷＥＢＶＩＥＷ
		webView = (WebView) findViewById(R.id.webView);
		initWebView(webView);
		String url = getIntent().getStringExtra("Url");
		txtTitle.setText(getIntent().getStringExtra("Title"));
		webView.loadUrl(url);
	}

	private void initWebView(WebView webView) {

		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings localWebSettings = webView.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setSupportZoom(true);
		localWebSettings.setBuiltInZoomControls(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.addJavascriptInterface(new PayWebJavaScriptInterface(),
				"PayWebListener");

		localWebSettings.setBlockNetworkImage(false);

		webView.requestFocus();

		// The progress bar is visible while loading is below 100 percent and hidden at 100.
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress < 100)
					progHeader.setVisibility(View.VISIBLE);
				else {
					progHeader.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's title replaces the one taken from the intent.
				txtTitle.setText(title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// 设置WebViewClient
		webView.setWebViewClient(new WebViewClient() {
			// Compares hosts ignoring case: a link to the start URL's host, in any case, loads
			// here; any other host, or any link when there is no start URL, is sent to another
			// app. If no app handles it the exception is caught and the tap does nothing.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String startUrl = getIntent().getStringExtra("Url");
				String startHost = startUrl == null ? null : Uri.parse(startUrl).getHost();
				if (startHost != null && startHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
					webView.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
				}
				// Returning true means the WebView never loads a link on its own; loading happens
				// only through the branches above.
				return true;
			}
		});
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Class getChildClass() {
		return getClass();
	}

	/**
	 * WebView calls these methods off the main thread, so each one posts its work to the main
	 * looper before starting an activity.
	 */
	final class PayWebJavaScriptInterface {

		@JavascriptInterface
		public void showPay() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(WebActivity.this,
							PayActivity.class);
					WebActivity.this.startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void showUserAcitvity(final String id) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// id must be a decimal integer string; otherwise Integer.valueOf throws
					// NumberFormatException inside the posted Runnable.
					int userId = Integer.valueOf(id).intValue();
					Intent intent = new Intent(WebActivity.this,
							UserShowActivity.class);
					intent.putExtra("UserId", userId);
					WebActivity.this.startActivity(intent);
				}
			});
		}
	}
	
}
