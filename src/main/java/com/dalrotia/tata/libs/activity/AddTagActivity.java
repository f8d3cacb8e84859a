/*
 * Screen for typing one new tag. It reads its title and input hint from the launching intent and
 * checks the trimmed text on submit. A valid entry is returned as a Tag with RESULT_OK; the back
 * button leaves without setting a result.
 */
package com.dalrotia.tata.libs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.entity.Tag;
import com.dalrotia.tata.libs.utils.Utility;

public class AddTagActivity extends BaseAcitivity implements View.OnClickListener {
    private String tagKey, title;
    private TextView labTitle;
    private ImageView btnBack;
    private Button btnSubmit;
    private EditText txtTag;
    private ProgressBar progHeader;

    private String addTagHint = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_add_tag);
        title = getIntent().getStringExtra("Title");
        tagKey = getIntent().getStringExtra("Key");
        addTagHint = getIntent().getStringExtra("AddTagHint");
        initView();
    }

    private void initView() {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        labTitle = (TextView) findViewById(R.id.labTitle);
        labTitle.setText(title);
        txtTag = (EditText) findViewById(R.id.txtTag);
        txtTag.setHint(addTagHint);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        progHeader = (ProgressBar) findViewById(R.id.progHeader);
    }


    @Override
    public void onClick(View v) {
        // Back is matched by the view object and submit by its id; both were wired to this
        // listener in initView.
        if (v == btnBack) {
            super.onBackPressed();
        } else if (v.getId() == R.id.btnSubmit) {
            // Whitespace-only input counts as empty, and the toast reuses the hint passed in the
            // intent.
            if (txtTag.getText().toString().trim().length() <= 0) {
                Utility.showToast(getApplicationContext(), addTagHint, Toast.LENGTH_SHORT);
            } else {
                // The 50-character limit applies to the trimmed text before newlines are removed,
                // so inner line breaks still count toward it.
                if (txtTag.getText().toString().trim().length() > 50) {
                    Utility.showToast(getApplicationContext(), R.string.tag_to_long, Toast.LENGTH_SHORT);
                } else {
                    // TagId 0 marks a tag with no id yet. For "ab", a line break and "cd" padded
                    // with spaces, the trimmed length is 5 and the returned Name is "abcd".
                    Tag mTag = new Tag();
                    mTag.TagId = 0;
                    mTag.Name = txtTag.getText().toString().trim().replace("\n","");
                    Intent result = new Intent();
                    result.putExtra("Tag", mTag);
                    setResult(Activity.RESULT_OK, result);
                    this.finish();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
