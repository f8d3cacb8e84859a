/*
 * Hosts a RedEnvelopeGotFragment page and a RedEnvelopeReleaseFragment page in a ViewPager kept in
 * step with a RadioGroup of tabs. onCreate reads the "Type" extra before building views, and
 * bindView selects that page only after installing the page-change listener, so the selection can
 * reach the tabs. Checking a tab moves the pager to the child with the same index, and selecting a
 * page checks the radio at that index, so tab order and page order must match.
 */
package com.dalrotia.tata.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.adapter.ViewPagerAdapter;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.fragment.RedEnvelopeGotFragment;
import com.dalrotia.tata.main.fragment.RedEnvelopeReleaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RedEnvelopeLogActivity extends BaseAcitivity implements View.OnClickListener {
	
	/**
	 * Page indices for the Type extra; they follow the order in which bindView adds the fragments,
	 * so reordering one needs the other reordered.
	 */
	public final static int LOG_GOT = 0;
	public final static int LOG_RELEASE = 1;
	
	private RadioGroup pnlTabs;
	private ViewPager viewPager1;
	private ImageView btnBack;
	private ProgressBar progHeader;
	
	/**
	 * Starting page taken from the "Type" extra, 0 when absent.
	 */
	private int type = 0;

	@Override
	public Class getChildClass() {
		return this.getClass();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		beginOpenMain();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redenvelope_log);
		
		type = getIntent().getIntExtra("Type", 0);

		intiView();
		bindView();
	}

	private void intiView() {
		
		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		progHeader = (ProgressBar)findViewById(R.id.progHeader);
		
		pnlTabs = (RadioGroup)findViewById(R.id.pnlTabs);
		pnlTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Finds the index of the checked radio among the group's children and shows the
				// page with that index.
				for (int i = 0; i < pnlTabs.getChildCount(); i++) {
					View view = pnlTabs.getChildAt(i);

					if(view.getId() == checkedId){
						viewPager1.setCurrentItem(i, true);
						break;
					}
				}
			}
			
		});
		
		viewPager1 = (ViewPager)findViewById(R.id.viewPager1);
	}
	
	private void bindView(){
		viewPager1.setVisibility(View.VISIBLE);

		List<Fragment> tabPages = new ArrayList<Fragment>();
		tabPages.add(new RedEnvelopeGotFragment());
		tabPages.add(new RedEnvelopeReleaseFragment());

		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabPages);
		viewPager1.setAdapter(adapter);
		viewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				checkRadio(position);
			}
		});
		
		// Opens on the page the caller asked for, e.g. LOG_RELEASE (1) from
		// RedEnvelopeNew1Activity shows the second fragment.
		viewPager1.setCurrentItem(type);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Acts like a bounds-checked getChildAt(position): a position past the child count does
	 * nothing, and every child is assumed to be a RadioButton.
	 */
	private void checkRadio(int position) {
		for (int i = 0; i < pnlTabs.getChildCount(); i++) {
			if (i == position) {
				((RadioButton) pnlTabs.getChildAt(i)).setChecked(true);
				break;
			}
		}
	}
	
	/**
	 * Lets other code switch pages with animation; positions outside the tab count are ignored.
	 */
	public void selectTabPage(int position){
		for(int i = 0; i < pnlTabs.getChildCount(); i++){
			if(i == position){
				viewPager1.setCurrentItem(i, true);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack){
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
