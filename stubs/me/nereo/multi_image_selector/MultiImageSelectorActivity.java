// Stand-in for the image picker: lists the image files on the device's external storage; returns the chosen paths in "select_result" (mode 1: up to "max_select_count" with a done button, mode 0: the one tapped).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks images by scanning external storage itself, recursing into every folder whose name does
 * not start with a dot and listing matching paths newest first in a plain text list, where the
 * library's picker queries the media store and shows a thumbnail grid that can also offer the
 * camera.
 */
public class MultiImageSelectorActivity extends Activity {

    private static final String EXTRA_SELECT_COUNT = "max_select_count";
    private static final String EXTRA_SELECT_MODE = "select_count_mode";
    private static final String EXTRA_RESULT = "select_result";
    private static final int MODE_MULTI = 1;

    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private ListView listView;
    private Button btnDone;
    private ArrayList<String> paths;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        final boolean multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;

        paths = findFiles(Environment.getExternalStorageDirectory(), EXTENSIONS);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        layout.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.setEmptyView(empty);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        if (multi) {
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            btnDone = new Button(this);
            layout.addView(btnDone, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(checkedPaths());
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In multi mode a tap past the limit is checked first and then unchecked again
                    // with a toast, so the count shown on the done button never ends above
                    // maxCount.
                    if (checkedPaths().size() > maxCount) {
                        listView.setItemChecked(position, false);
                        Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                    }
                    updateDone();
                }
            });
            updateDone();
        } else {
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> result = new ArrayList<String>();
                    result.add(paths.get(position));
                    finishWith(result);
                }
            });
        }
    }

    private void updateDone() {
        btnDone.setText("完成(" + checkedPaths().size() + "/" + maxCount + ")");
    }

    private ArrayList<String> checkedPaths() {
        return checkedPaths(listView, paths);
    }

    /** The paths of the list's checked rows, in list order; the video picker reads its choice here too. */
    public static ArrayList<String> checkedPaths(ListView listView, List<String> paths) {
        ArrayList<String> result = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked != null && checked.get(i)) {
                result.add(paths.get(i));
            }
        }
        return result;
    }

    /** Returns the chosen paths; choosing none is a cancel. */
    private void finishWith(ArrayList<String> result) {
        if (result.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT, result);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /** Files under dir with one of the extensions (hidden folders skipped), newest first; the video picker lists its files here too. */
    public static ArrayList<String> findFiles(File dir, String[] extensions) {
        List<File> files = new ArrayList<File>();
        collect(dir, extensions, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> result = new ArrayList<String>();
        for (File file : files) {
            result.add(file.getAbsolutePath());
        }
        return result;
    }

    private static void collect(File dir, String[] extensions, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, extensions, out);
            } else {
                String name = child.getName().toLowerCase();
                for (String extension : extensions) {
                    if (name.endsWith(extension)) {
                        out.add(child);
                        break;
                    }
                }
            }
        }
    }
}
