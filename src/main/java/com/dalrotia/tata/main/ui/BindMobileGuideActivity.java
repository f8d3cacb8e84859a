/*
 * Guide screen for mobile binding: the bind button opens BindMobileActivity and closes this
 * screen, and the back arrow only closes it.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.main.R;

public class BindMobileGuideActivity extends BaseAcitivity implements View.OnClickListener
{
	private ImageView back;
	private Button btnBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile_guide);
		btnBind = (Button) findViewById(R.id.btnBind);
		back = (ImageView) findViewById(R.id.btnBack);
		back.setOnClickListener(this);
		btnBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btnBind)
		{
			// Finishing after the start means Back on the binding screen does not return to this
			// guide.
			Intent intent = new Intent(this, BindMobileActivity.class);
			startActivity(intent);
			finish();
		}
		else if(v.getId()==R.id.btnBack)
		{
			finish();
		}
	}

}
