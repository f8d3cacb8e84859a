/*
 * Withdrawal screen with two pages in a ViewPager: Alipay at index 0 and mobile at index 1. A
 * RadioGroup of tabs is kept in step with the pager in both directions. The Money and Alipay
 * extras, plus the ticket's mobile number, go into one shared Bundle that both fragments receive.
 * The Type extra picks the starting page. The history button opens WithdrawCashLogActivity on the
 * same index.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.adapter.ViewPagerAdapter;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.fragment.WithdrawCashAlipayFragment;
import com.dalrotia.tata.main.fragment.WithdrawCashMobileFragment;

import java.util.ArrayList;
import java.util.List;

public class WithdrawCashActivity extends BaseAcitivity implements View.OnClickListener{
	/**
	 * These values match the page order built in bindView and the Type extra read by
	 * WithdrawCashLogActivity.
	 */
	public static final int LOG_ALIPAY = 0;
	public static final int LOG_MOBILE = 1;
	private ImageView btnBack = null;
	private RadioGroup pnlTabs = null;
	private ProgressBar progHeader = null;
	private Button btnHistory = null;
	private ViewPager viewPager1 = null;
	private int type = 0;
	private String alypay = null;
	private Double money = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash);
		// A missing Type gives 0, so the Alipay page is shown first.
		type = getIntent().getIntExtra("Type",0 );
		alypay = getIntent().getStringExtra("Alipay");
		// A missing Money extra becomes 0.0, which is boxed into the Double field.
		money = getIntent().getDoubleExtra("Money", 0);
		// intiView must run first because bindView and its listeners use viewPager1 and pnlTabs.
		intiView();
		bindView();
	}
	private void intiView()
	{
		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		progHeader = (ProgressBar)findViewById(R.id.progHeader);
		btnHistory = (Button)findViewById(R.id.btnHistory);
		btnHistory.setOnClickListener(this);
		pnlTabs = (RadioGroup)findViewById(R.id.pnlTabs);
		// Maps the checked radio to a page by child position, so the tabs must be in the same
		// order as the pages.
		pnlTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for(int i = 0; i < pnlTabs.getChildCount(); i++)
				{
					View tabView = pnlTabs.getChildAt(i);
					if(tabView.getId() == checkedId)
					{
						viewPager1.setCurrentItem(i, true);
						break;
					}
				}
			}
		});
		
		viewPager1 = (ViewPager)findViewById(R.id.viewPager1);
	}
	private void bindView() {
		viewPager1.setVisibility(View.VISIBLE);
		List<Fragment> tabPages = new ArrayList<Fragment>();
		
		// The same Bundle instance is handed to both fragments.
		Bundle args = new Bundle();
		args.putDouble("Money", money);
		args.putString("Alipay", alypay);
		// Needs a ticket; getTicket() must be non-null when this screen opens.
		args.putString("Mobile", TataApplication.getTicket().Mobile);
		
		Fragment tab = new WithdrawCashAlipayFragment();
		tab.setArguments(args);
		tabPages.add(tab);
		
		tab = new WithdrawCashMobileFragment();
		tab.setArguments(args);
		tabPages.add(tab);
		
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabPages);
		viewPager1.setAdapter(adapter);
		// A swipe checks the matching radio, which fires onCheckedChanged and requests the page
		// that is already current.
		viewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				checkRadio(position);
			}
			
		});
		// With Type 1, onPageSelected runs and checks the second radio; with Type 0, the pager
		// stays on its first page.
		viewPager1.setCurrentItem(type);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Position 1 checks the second child; a position at or beyond the child count does nothing.
	 * Each child is cast to RadioButton.
	 */
	private void checkRadio(int position)
	{
		for(int i = 0; i < pnlTabs.getChildCount(); i++)
		{
			if(i == position)
			{
				RadioButton rb = (RadioButton)pnlTabs.getChildAt(i);
				rb.setChecked(true);
				break;
			}
		}
	}
	/**
	 * Lets other code switch pages by index; an out-of-range index is ignored.
	 */
	public void selectTabPage(int position)
	{
		for(int i = 0; i < pnlTabs.getChildCount(); i++)
		{
			if(i == position)
			{
				viewPager1.setCurrentItem(i, true);
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnBack){
			super.onBackPressed();
		}else if (v.getId()==R.id.btnHistory){
			Intent intent = new Intent(this, WithdrawCashLogActivity.class);
			// Passing the current index opens the log on the matching tab, 0 for Alipay and 1 for
			// mobile.
			intent.putExtra("Type", viewPager1.getCurrentItem());
			startActivity(intent);
		}
	}

}
