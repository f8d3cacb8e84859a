// Stand-in for the video picker: lists the video files on the device's external storage; returns the checked paths (at most MediaChooser's limit) in "list".
package com.learnncode.mediachooser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.learnncode.mediachooser.MediaChooser;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import java.util.ArrayList;

public class BucketHomeFragmentActivity extends Activity {

    private static final String[] EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov"};

    private ListView listView;
    private Button btnDone;
    private ArrayList<String> paths;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = MediaChooser.getSelectionLimit();
        paths = MultiImageSelectorActivity.findFiles(Environment.getExternalStorageDirectory(), EXTENSIONS);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有找到视频");
        layout.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.setEmptyView(empty);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        btnDone = new Button(this);
        layout.addView(btnDone, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (checkedPaths().size() > limit) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(BucketHomeFragmentActivity.this, "最多只能选择" + limit + "个视频", Toast.LENGTH_SHORT).show();
                }
                updateDone();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> result = checkedPaths();
                // Choosing none is a cancel.
                if (result.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("list", result);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        updateDone();
    }

    private void updateDone() {
        btnDone.setText("完成(" + checkedPaths().size() + "/" + limit + ")");
    }

    private ArrayList<String> checkedPaths() {
        return MultiImageSelectorActivity.checkedPaths(listView, paths);
    }
}
