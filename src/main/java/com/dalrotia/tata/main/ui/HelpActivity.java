package com.dalrotia.tata.main.ui;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.main.R;

/**
 * The help page: WebActivity with its Url and Title filled in, the Url from the online config
 * value HelpPage like the agreement page's AgreementPage.
 */
public class HelpActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String url = MobclickAgent.getConfigParams(this, "HelpPage");
		// A config value that is missing or 5 characters or fewer is treated as unset, and the
		// built-in help URL is used instead.
		if (url == null || url.length() <= 5)
			url = "http://www.app.example/help.html";
		getIntent().putExtra("Url", url);
		getIntent().putExtra("Title", getString(R.string.help_title));
		super.onCreate(savedInstanceState);
	}
}
