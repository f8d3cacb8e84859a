/*
 * Runs the last registration step, where the user may post a first topic or skip. The text box
 * shows a live character count and restores its hint when emptied. Posting sends the text to
 * "/api/topic/pub" under the ticket's user id. Posting with any server response, or skipping,
 * opens RecommendAcitivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen; only a request
 * error keeps the user here.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

public class Reg4Activity extends BaseAcitivity implements View.OnClickListener{

    private TextView txtCount;
    private EditText txtTopic;
    private Button btnPostTopic;
    private Button btnSkip;
    private ImageView imgIcon;
    private ProgressBar progHeader;

    //头像显示
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar display settings; the cover drawable stands in while loading, on failure and for an
     * empty URI.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .showImageForEmptyUri(R.drawable.photo_cover)
            .showImageOnFail(R.drawable.photo_cover)
            .showImageOnLoading(R.drawable.photo_cover)
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .build();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_4);
        initView();
    }

    private void initView() {
        txtCount = (TextView) findViewById(R.id.txtCount);
        txtTopic = (EditText) findViewById(R.id.txtTopic);
        txtTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the hint on tap pairs with afterTextChanged, which puts the tips hint
                // back whenever the text becomes empty.
                txtTopic.setHint("");
                txtTopic.requestFocus();
            }
        });
        txtTopic.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = txtTopic.getText().length();
                // The count uses the raw text length, including spaces and newlines, even though
                // postTopic checks the trimmed text.
                txtCount.setText(getString(R.string.txt_post_topic_words_limit, len));
                if (len == 0)
                    txtTopic.setHint(getString(R.string.txt_post_topic_tips));
            }
        });
        btnPostTopic = (Button) findViewById(R.id.btnPostTopic);
        btnPostTopic.setOnClickListener(this);
        btnSkip = (Button) findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);
        // As in the previous step, only a ticket icon longer than 10 characters is loaded.
        if (TataApplication.getTicket().UserIcon != null && TataApplication.getTicket().UserIcon.length() > 10)
            imageLoader.displayImage(TataApplication.getTicket().UserIcon, imgIcon, options);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPostTopic){
            // The text is trimmed before newlines are removed, and at least 5 characters must
            // remain. For example, "  hi\nthere " becomes "hithere", with 7 characters, and is
            // posted.
            String content = txtTopic.getText().toString().trim().replace("\n", "");
            if (TextUtils.isEmpty(content) || content.length() < 5)
                Utility.showToast(getApplicationContext(), R.string.txt_topic_word_limit, Toast.LENGTH_SHORT);
            else {
                postTopic(content);
            }
        }
        // A separate if rather than an else; the two button ids cannot both match.
        if (v.getId() == R.id.btnSkip){
            Intent intent = new Intent(this, RecommendAcitivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }


    }

    //提交专题（发表第一条专题）
    public void postTopic(String content){
        // Disabling the post button and hiding skip prevent a double post or leaving mid-request;
        // both callbacks restore them.
        btnPostTopic.setEnabled(false);
        btnSkip.setVisibility(View.GONE);
        progHeader.setVisibility(View.VISIBLE);

        ApiParams mApiParams = new ApiParams();
        mApiParams.with("userId", "" + TataApplication.getTicket().UserId);
        mApiParams.with("topic", content);
        addRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                btnPostTopic.setEnabled(true);
                btnSkip.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);
                ResponseError error = ResponseError.parseJson(s);
                if (error != null)
                    Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
                else {
                    // The success toast text depends on whether the ticket's Gender equals the
                    // literal compared here.
                    if(TataApplication.getTicket().Gender.equals("男"))Utility.showToast(getApplicationContext(), "发布成功啦！坐等一大波美人来袭~", Toast.LENGTH_SHORT);
                    else Utility.showToast(getApplicationContext(), "发布成功啦！坐等一大波土豪来袭~", Toast.LENGTH_SHORT);
                }
                // Navigation runs after a server error message as well as after success, so a
                // returned error still moves the user on.
                Intent intent = new Intent(Reg4Activity.this, RecommendAcitivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onLoadingTotal(int total, int current) {
            }

            @Override
            public void onError(String s) {
                btnPostTopic.setEnabled(true);
                btnSkip.setVisibility(View.VISIBLE);
                progHeader.setVisibility(View.GONE);
                Utility.showToast(getApplicationContext(), s, Toast.LENGTH_SHORT);
            }
        }, "/api/topic/pub", mApiParams);
    }
}
