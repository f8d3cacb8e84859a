/*
 * Shows a person-browsing screen by inflating its layout and placing a new PersonBrowerFragment
 * into the container view.
 */
package com.dalrotia.tata.main.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.fragment.PersonBrowerFragment;

/**
 * 个人浏览页页面
 */
public class PersonBrowerActivity extends BaseAcitivity {

	private FrameLayout container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_brower_activity);
		// init must run after setContentView, because it looks up R.id.container in the inflated
		// layout.
		init();
	}
	
	private void init() {
		container = (FrameLayout) findViewById(R.id.container);
		PersonBrowerFragment mFragment = new PersonBrowerFragment();
		// replace removes any fragment already in the container, so a restored fragment gets
		// swapped for a fresh one.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
	}
}
