/*
 * Shows a title, a list of strings and a cancel button in a dialog. onCreate inflates the layout,
 * then initView binds the title, the cancel button and the list adapter. A row tap calls the
 * listener with the row's position and then dismisses the dialog. Cancel dismisses without calling
 * the listener.
 */
package com.dalrotia.tata.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;

import java.util.ArrayList;

/**
 * A title over a list of texts. A tap reports the row position and closes; cancel just closes.
 * fragment.MenuDialog is the same dialog with a String[] and a listener that also gets the text.
 */
public class ItemDialog extends Dialog implements View.OnClickListener {
    private TextView txtTitle;
    private TextView txtCancle;
    private ListView listView;
    private String title;
    /**
     * Kept as passed; the adapter reads the count and each row's text from it on demand.
     */
    private ArrayList<String> mData;
    /**
     * Must be non-null by the time rows can be tapped, because the item click handler calls it
     * directly.
     */
    private OnSeclectItemDialog onSeclectItemDialog;

    public interface OnSeclectItemDialog {
        void onItem(int position);
    }

    public ItemDialog(Context context, String title, ArrayList<String> mData, OnSeclectItemDialog onSeclectItemDialog) {
        super(context, R.style.MyDialogEmpty);
        this.title = title;
        this.mData = mData;
        this.onSeclectItemDialog = onSeclectItemDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_dialog_item);
        // The views exist only after setContentView, so initView has to run after it.
        initView();
    }

    private void initView() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtCancle = (TextView) findViewById(R.id.txtCancle);
        listView = (ListView) findViewById(R.id.listView);
        txtTitle.setText(title);
        txtCancle.setOnClickListener(this);
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss, so the dialog is still showing while the
                // listener runs.
                onSeclectItemDialog.onItem(position);
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtCancle) {
            dismiss();
        }
    }

    /**
     * Row i shows mData at index i, and each row's id is just its position.
     */
    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when no recycled row is passed in; a reused row keeps its view and
                // only gets new text.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_select_person, null, false);
            }
            ((TextView) convertView.findViewById(R.id.txtPerson)).setText(mData.get(position));
            return convertView;
        }
    }
}
