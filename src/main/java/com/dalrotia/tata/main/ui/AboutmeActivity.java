/*
 * Shows a static about screen whose text is filled with the customer QQ and customer email from
 * the app settings, and closes itself when the back button is tapped.
 */
package com.dalrotia.tata.main.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.main.R;

public class AboutmeActivity extends BaseAcitivity implements View.OnClickListener{
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutme);
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView labAboutme = (TextView) findViewById(R.id.labAboutme);
		// Both values come from the app settings and fill the string resource's placeholders in
		// this order.
		labAboutme.setText(getString(R.string.setting_aboutme, TataApplication.getAppSetting().getCustomerQQ(),TataApplication.getAppSetting().getCustomerEmail()));
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btnBack) {
			onBackPressed();
		}
	}

}
