/*
 * Lets the logged-in user edit their nickname. The field is prefilled from the caller's UserNick
 * extra or the stored ticket, checked for a trimmed length of 1 to 8, and posted as a small JSON
 * object to the extended-info endpoint. On success the ticket's nickname is updated in memory and
 * the new value goes back to the caller through setResult with RESULT_OK before the screen
 * finishes.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

public class ModifyNickActivity extends BaseAcitivity implements View.OnClickListener {

	private ImageView btnBack ;
	private Button btnSubmit;
	private ProgressBar progHeader;
	private EditText txtNick;
				
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_modify_nick);			
		intiView();
	}
	
	private void intiView(){
		btnBack = (ImageView)this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button)this.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		progHeader = (ProgressBar)this.findViewById(R.id.progHeader);
		txtNick = (EditText)this.findViewById(R.id.txtNick);
		 // An absent or empty extra falls back to the ticket's nickname, so a ticket must exist
		 // before this screen opens.
		 String Nick = this.getIntent().getStringExtra("UserNick");
		if(Nick == null || Nick.length() <= 0){
			 Nick = TataApplication.getTicket().UserNick;
		}
		txtNick.setText(Nick);
		txtNick.setSelection(txtNick.getText().length());
	}
				
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnBack){
			super.onBackPressed();
		}
		else if(v.getId() == R.id.btnSubmit){
			// Both checks use the trimmed text, so "  Ann  " counts as 3 characters and passes,
			// while nine characters fail with the overflow message.
			if(txtNick.getText().toString().trim().length() <= 0)
	        {
	            Utility.showToast(getApplicationContext(),R.string.main_reg1_miss_nick, Toast.LENGTH_SHORT);
	            txtNick.requestFocus();       
	        }
			else if(txtNick.getText().toString().trim().length() > 8)
	        {
	            Utility.showToast(getApplicationContext(),R.string.main_reg1_nick_overflow, Toast.LENGTH_SHORT);
	            txtNick.requestFocus();       
	        }

	        else
	        {
	        
	        	submitNick(txtNick.getText().toString().trim());	
	        
	        }		
		}
	}
	
	/**
	 * Hides the submit button while the request runs so it cannot be sent twice; both the reply
	 * and the error path show it again.
	 */
	private void submitNick(final String Nick){
		progHeader.setVisibility(View.VISIBLE);
		btnSubmit.setVisibility(View.GONE);
		
		ApiParams params = new ApiParams();	
		params.with("userId", TataApplication.getTicket().UserId.toString());
		// Backslashes are escaped before quotes, because escaping quotes first would let the
		// second pass double their added backslash; e.g. Nick a"b yields {"UserNick":"a\"b"}.
		params.with("json", "{\"UserNick\":\"" + Nick.replace("\\", "\\\\").replace("\"", "\\\"")  + "\"}");
		
		 this.addRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				btnSubmit.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				
				ResponseError error = ResponseError.parseJson(response);
				 if(error != null){
					 Utility.showToast(getApplicationContext(),error.Message,  Toast.LENGTH_LONG);
				 }
				 else{
					 // Success means no parsed error and a body starting with "{"; only then are
					 // the ticket and the caller's result updated.
					 if(response.trim().startsWith("{")==false){
						 Utility.showToast(getApplicationContext(),R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					 }
					 else{
						 // The ticket is changed in memory only, so other screens reading it see
						 // the new nickname at once.
						 TataApplication.getTicket().UserNick = Nick;
						 Utility.println("save success:" + TataApplication.getTicket().UserNick);
						 Intent it = new Intent();
						 it.putExtra("UserNick", Nick);
				    	 setResult(RESULT_OK,it);
			    		 finish();
					 }
				 }	
			}

			@Override
			public void onLoadingTotal(int progress, int total) {
				
			}

			@Override
			public void onError(String errMsg) {
				// On failure the screen stays open with the typed nickname, so the user can retry.
				btnSubmit.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				Utility.showToast(getApplicationContext(), errMsg, Toast.LENGTH_SHORT);
			}
		}, "/api/user/modify_userextendinfo", params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
