/*
 * Start screen for sending a red envelope: it picks its wording from the signed-in user's Gender,
 * then opens RedEnvelopeNew2Activity with a Scope or opens the release log. Without a ticket,
 * onCreate finishes at once. Otherwise it sets gender and gender1 before intiView reads them to
 * fill the buttons and titles.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.main.R;

public class RedEnvelopeNew1Activity extends BaseAcitivity  implements View.OnClickListener {
	
	private ImageView btnBack;
	private ProgressBar progHeader;
	
	private Button btnHistory;
	private TextView labTitle;
	private TextView labSubtitle;
	private Button btnType1;
	private Button btnType2;
	
	/**
	 * Defaults kept when Gender is neither "男" nor "女", which gives the same wording as the "男"
	 * case.
	 */
	private String gender = "美人";
	private String gender1 = "土豪";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.beginOpenMain();
		super.onCreate(savedInstanceState);
		
		if(TataApplication.getTicket() == null){
			// No layout is set and intiView is skipped, so no view fields are bound on this path.
			finish();
		}
		else{
			setContentView(R.layout.activity_redenvelope_new1);
			
			UserInfo user = TataApplication.getTicket();
			if("男".equals(user.Gender)){
				gender = "美人";
				gender1 = "土豪";
			}
			else if("女".equals(user.Gender)){
				gender = "帅哥";
				gender1 = "女王";
			}
			
			intiView();
		}
	}

	private void intiView() {
		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnHistory = (Button)findViewById(R.id.btnHistory);
		btnHistory.setOnClickListener(this);
		
		progHeader = (ProgressBar)findViewById(R.id.progHeader);
		btnType1 = (Button)findViewById(R.id.btnType1);
		// Both type buttons are formatted with gender, and the title with gender1.
		btnType1.setText(getString(R.string.redenvelope_new_type1, gender));
		btnType1.setOnClickListener(this);
		btnType2 = (Button)findViewById(R.id.btnType2);
		btnType2.setText(getString(R.string.redenvelope_new_type2, gender));
		btnType2.setOnClickListener(this);
		
		labTitle = (TextView)findViewById(R.id.labTitle);
		labTitle.setText(getString(R.string.redenvelope_new_title, gender1));
		
		labSubtitle = (TextView)findViewById(R.id.labSubtitle);
		TextView labSubtitleNext = (TextView)findViewById(R.id.labSubtitleNext);
		// The "土豪" subtitle pair shows unless Gender was "女", which switches gender1 and gives the
		// other pair.
		if("土豪".equals(gender1)){
			labSubtitle.setText("找美人做伴儿");
			labSubtitleNext.setText("从此以后是土豪");
		}
		else{
			labSubtitle.setText("找帅哥做仆人");
			labSubtitleNext.setText("从此以后是女王");
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnBack){
			super.onBackPressed();
		}
		else if(v.getId() == R.id.btnHistory){
			Intent intent = new Intent(this, RedEnvelopeLogActivity.class);
			// LOG_RELEASE opens the log on its second page.
			intent.putExtra("Type", RedEnvelopeLogActivity.LOG_RELEASE);
			startActivity(intent);
		}
		else if(v.getId() == R.id.btnType1){
			Intent intent = new Intent(this, RedEnvelopeNew2Activity.class);
			// Scope is 1 when gender is still "美人" (Gender "男" or unknown) and 2 for "女"; btnType2
			// always sends 3.
			intent.putExtra("Scope", "美人".equals(gender) ? 1 : 2);
			startActivity(intent);
		}
		else if(v.getId() == R.id.btnType2){
			Intent intent = new Intent(this, RedEnvelopeNew2Activity.class);
			intent.putExtra("Scope", 3);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Class getChildClass() {
		return this.getClass();
	}
}
