package com.dalrotia.tata.main.ui;

import android.os.Bundle;

import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.main.R;

/**
 * The help page: WebActivity (which shows it in this screen's layout, activity_help) with its Url
 * and Title filled in; the page is the web server's help page.
 */
public class HelpActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("Url", TataApplication.getAppSetting().getWebServer() + "/page/help");
		getIntent().putExtra("Title", getString(R.string.help_title));
		super.onCreate(savedInstanceState);
	}
}
