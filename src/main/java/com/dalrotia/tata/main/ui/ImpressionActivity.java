/*
 * Collects a rating of another user: up to three checked tag labels, two star scores and an
 * optional note, then posts them with the user and log ids taken from the starting intent. The tag
 * labels come from the "ImpressTags" online config parameter read through MobclickAgent, and the
 * third row of tags is shown only when there are at least nine labels. checkedChangeListener caps
 * the checked tags at three. getImpress joins the checked labels, and submitImpression sends them
 * without the final comma. On success the activity returns RESULT_OK with "postion" and finishes.
 * The complaint button opens ComplaintActivity with the same ids.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.NetworkUtil;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.view.RatingBar;
import com.dalrotia.tata.main.R;

public class ImpressionActivity extends BaseAcitivity implements View.OnClickListener {
	private LinearLayout tagLayout01;
	private LinearLayout tagLayout02;
	private LinearLayout tagLayout03;
	private Button btnSubmit;
	private CheckBox chkTag01;
	private CheckBox chkTag02;
	private CheckBox chkTag03;
	private CheckBox chkTag04;
	private CheckBox chkTag05;
	private CheckBox chkTag06;
	private CheckBox chkTag07;
	private CheckBox chkTag08;
	private CheckBox chkTag09;
	/**
	 * Rebuilt from scratch on each getImpress call.
	 */
	private StringBuilder impress;
	/**
	 * Labels split on commas from the config parameter; stays null when the parameter is missing.
	 */
	private String[] tags;
	private Button btnComplaints;
	private ProgressBar progHeader;
	private EditText EditContent;
	private String toUserId;
	private String logId;
	private RatingBar ratingbar;
	private RatingBar ratingbar02;
	/**
	 * Each score stays 0 until its rating bar reports a change, and a 0 blocks submitting.
	 */
	private int beautyScore = 0;
	private int serviceScore = 0;
	/**
	 * Read from the intent with a default of 0 and returned unchanged in the result intent.
	 */
	private int postion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impression);
		// getExtras() must be non-null here. getInt and getLong give 0 for a missing key, and the
		// ids are kept as strings for the request and for ComplaintActivity.
		Integer touserid = getIntent().getExtras().getInt("toUserId");
		toUserId = touserid.toString();
		Long logid = getIntent().getExtras().getLong("logId");
		postion = getIntent().getIntExtra("postion", 0);
		logId = logid.toString();
		intiView();
	}

	private void intiView() {
		tagLayout01 = (LinearLayout) findViewById(R.id.tagLayout01);
		tagLayout02 = (LinearLayout) findViewById(R.id.tagLayout02);
		tagLayout03 = (LinearLayout) findViewById(R.id.tagLayout03);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		chkTag01 = (CheckBox) findViewById(R.id.chkTag01);
		chkTag02 = (CheckBox) findViewById(R.id.chkTag02);
		chkTag03 = (CheckBox) findViewById(R.id.chkTag03);
		chkTag04 = (CheckBox) findViewById(R.id.chkTag04);
		chkTag05 = (CheckBox) findViewById(R.id.chkTag05);
		chkTag06 = (CheckBox) findViewById(R.id.chkTag06);
		chkTag07 = (CheckBox) findViewById(R.id.chkTag07);
		chkTag08 = (CheckBox) findViewById(R.id.chkTag08);
		chkTag09 = (CheckBox) findViewById(R.id.chkTag09);
		chkTag01.setOnCheckedChangeListener(checkedChangeListener);
		chkTag02.setOnCheckedChangeListener(checkedChangeListener);
		chkTag03.setOnCheckedChangeListener(checkedChangeListener);
		chkTag04.setOnCheckedChangeListener(checkedChangeListener);
		chkTag05.setOnCheckedChangeListener(checkedChangeListener);
		chkTag06.setOnCheckedChangeListener(checkedChangeListener);
		chkTag07.setOnCheckedChangeListener(checkedChangeListener);
		chkTag08.setOnCheckedChangeListener(checkedChangeListener);
		chkTag09.setOnCheckedChangeListener(checkedChangeListener);
		btnComplaints = (Button) findViewById(R.id.btnComplaints);
		btnComplaints.setOnClickListener(this);
		
		progHeader = (ProgressBar) findViewById(R.id.progHeader);
		
		EditContent = (EditText) findViewById(R.id.EditContent);
		
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		ratingbar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(int RatingCount) {
				beautyScore = RatingCount;
			}
		});
		
		ratingbar02 = (RatingBar) findViewById(R.id.ratingbar02);
		ratingbar02.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(int RatingCount) {
				serviceScore = RatingCount;
			}
		});
	
		// Labels are applied only when there are six or more. For example, 7 labels relabel the
		// first six boxes, hide the third row and leave the seventh unused. Labels past the ninth
		// are ignored, and with five or fewer the boxes keep their layout text.
		String ImpressTags = MobclickAgent.getConfigParams(this, "ImpressTags");
		if (ImpressTags != null) {
			tags = ImpressTags.split(",");

			if (tags != null && tags.length > 5) {
				chkTag01.setText(tags[0]);
				chkTag02.setText(tags[1]);
				chkTag03.setText(tags[2]);
				chkTag04.setText(tags[3]);
				chkTag05.setText(tags[4]);
				chkTag06.setText(tags[5]);
			}

			// 如果这里有9个以上的tag,则显示第三个布局
			if (tags != null && tags.length > 8) {
				tagLayout03.setVisibility(View.VISIBLE);
				chkTag07.setText(tags[6]);
				chkTag08.setText(tags[7]);
				chkTag09.setText(tags[8]);
			}else{
				// When the config value is null, this whole block is skipped and the third row
				// keeps the visibility set in the layout.
				tagLayout03.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Appends each checked label, trimmed and followed by a comma, in box order. Boxes in a hidden
	 * third row are skipped even if checked. Checking boxes 1 and 4 labelled A and B gives "A,B,",
	 * and checking none gives "".
	 */
	private String getImpress() {
		impress = new StringBuilder();
		if (chkTag01.isChecked()) {
			impress.append(chkTag01.getText().toString().trim() + ",");
		}
		if (chkTag02.isChecked()) {
			impress.append(chkTag02.getText().toString().trim() + ",");
		}
		if (chkTag03.isChecked()) {
			impress.append(chkTag03.getText().toString().trim() + ",");
		}
		if (chkTag04.isChecked()) {
			impress.append(chkTag04.getText().toString().trim() + ",");
		}
		if (chkTag05.isChecked()) {
			impress.append(chkTag05.getText().toString().trim() + ",");
		}
		if (chkTag06.isChecked()) {
			impress.append(chkTag06.getText().toString().trim() + ",");
		}
		if (tagLayout03.getVisibility() == View.VISIBLE) {
			if (chkTag07.isChecked()) {
				impress.append(chkTag07.getText().toString().trim() + ",");
			}
			if (chkTag08.isChecked()) {
				impress.append(chkTag08.getText().toString().trim() + ",");
			}
			if (chkTag09.isChecked()) {
				impress.append(chkTag09.getText().toString().trim() + ",");
			}
		}
		return impress != null ? impress.toString() : null;
	}

	/**
	 * Runs only when a box becomes checked. It counts every checked box, including the one just
	 * checked and counting the third row only when it is visible. A fourth check undoes itself and
	 * shows a toast. That setChecked(false) calls this listener again with isChecked false, which
	 * does nothing.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				int CheckCount = 0;
				if ((chkTag01.isChecked())) {
					CheckCount++;
				}
				if ((chkTag02.isChecked())) {
					CheckCount++;
				}
				if ((chkTag03.isChecked())) {
					CheckCount++;
				}
				if ((chkTag04.isChecked())) {
					CheckCount++;
				}
				if ((chkTag05.isChecked())) {
					CheckCount++;
				}
				if ((chkTag06.isChecked())) {
					CheckCount++;
				}
				if (tagLayout03.getVisibility() == View.VISIBLE) {
					if ((chkTag07.isChecked())) {
						CheckCount++;
					}
					if ((chkTag08.isChecked())) {
						CheckCount++;
					}
					if ((chkTag09.isChecked())) {
						CheckCount++;
					}
				}

				if (CheckCount > 3) {
					buttonView.setChecked(false);
					Utility.showToast(getApplicationContext(), R.string.tag_count_too_many, Toast.LENGTH_LONG);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Checks run in order: network, at least one tag, then both scores. The first one that
			// fails shows a toast and stops the submit.
			if (!NetworkUtil.isNetworkConnected(this)) {
				Utility.showToast(getApplicationContext(),
						R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				return;
			}
			// 没有输入印象不可以提交
			final String impression = getImpress();
			if (TextUtils.isEmpty(impression)) {
				Utility.showToast(getApplicationContext(),
						R.string.error_no_impression, Toast.LENGTH_LONG);
				return;
			}
			if (beautyScore == 0 || serviceScore == 0) {
				Utility.showToast(getApplicationContext(),
						R.string.error_no_score, Toast.LENGTH_LONG);
				return;
			}
			submitImpression(impression);
			break;
		case R.id.btnComplaints:
			// 跳转到提交投诉窗口
			Intent i = new Intent(this, ComplaintActivity.class);
			i.putExtra("toUserId", toUserId);
			i.putExtra("logId", logId);
			startActivity(i);
			break;
		default:
			break;
		}

	}

	private void submitImpression(final String impress) {
		progHeader.setVisibility(View.VISIBLE);
		btnComplaints.setVisibility(View.GONE);
		btnSubmit.setEnabled(false);
		
		ApiParams apiParams = new ApiParams();
		// operateId is the current user's id from TataApplication.getTicket(); all numbers are
		// sent as strings.
		apiParams.with("userId", toUserId).with("operateId", "" + TataApplication.getTicket().UserId)
				.with("logId", logId)
				.with("beautyScore", "" + beautyScore)
				.with("serviceScore", "" + serviceScore);
		
		// The note is sent trimmed, and only when the field isn't empty.
		if (!TextUtils.isEmpty(EditContent.getText())){
			apiParams.with("content", EditContent.getText().toString().trim());
		}
		// Drops the trailing comma from getImpress, so "A,B," becomes "A,B". A lone "," from a
		// blank label fails the length check and is not sent.
		if (!TextUtils.isEmpty(impress) && impress.length()>1){
			apiParams.with("impress", impress.substring(0, impress.length() - 1));
		}
		final Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progHeader.setVisibility(View.GONE);
				btnComplaints.setVisibility(View.VISIBLE);
				btnSubmit.setEnabled(true);
				ResponseError errorMsg = ResponseError.parseJson(response);
				if (errorMsg!=null){
					Utility.showToast(getApplicationContext(), errorMsg.Message, Toast.LENGTH_LONG);
				}
				else {
					// The result is set before finish() so the calling screen receives RESULT_OK
					// and the position. The toast uses the application context, so it still
					// appears after this activity closes.
					Intent intent=new Intent();     
					intent.putExtra("postion", postion);
					setResult(RESULT_OK, intent);
					finish();
					Utility.showToast(getApplicationContext(), R.string.txt_submit_impress_ok, Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onLoadingTotal(int total, int totalBytes) {
			}

			@Override
			public void onError(String errorMsg) {
				progHeader.setVisibility(View.GONE);
				btnComplaints.setVisibility(View.VISIBLE);
				btnSubmit.setEnabled(true);
				// Every transport error shows the generic network message; the errorMsg passed in
				// is not shown.
				Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				
			}
		};
		addRequest(listener,
				"/api/chat/submit_paychat_comment", apiParams);
			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
