/*
 * Lists the Text of each PriceList entry and reports the tapped row's position to the listener,
 * then closes. txtCancle closes without reporting anything. The adapter reads mData, the list
 * given to the constructor, for both the row count and each row's text.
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
import com.dalrotia.tata.libs.entity.PriceList;

import java.util.ArrayList;

public class PayTimeDialog extends Dialog implements View.OnClickListener {
    private TextView txtCancle;
    private ListView listView;
    private OnSeclectChatPersonDialgItem onSeclectChatPersonDialgItem;
    /**
     * Kept as the caller's list; the position later passed to onItem indexes into this same list.
     */
    private ArrayList<PriceList> mData;

    public interface OnSeclectChatPersonDialgItem {
        void onItem(int mPosition);
    }

    public PayTimeDialog(Context context, ArrayList<PriceList> mData, OnSeclectChatPersonDialgItem onSeclectChatPersonDialgItem) {
        super(context, R.style.MyDialogEmpty);
        this.mData = mData;
        this.onSeclectChatPersonDialgItem = onSeclectChatPersonDialgItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_seclect_chat_person);
        initView();
    }

    private void initView() {
        txtCancle = (TextView) findViewById(R.id.txtCancle);
        listView = (ListView) findViewById(R.id.listView);
        txtCancle.setOnClickListener(this);
        SeclectChatPersonAdapter mAdapter = new SeclectChatPersonAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller receives the row position, which equals the index in mData because
                // getView builds row N from mData.get(N).
                onSeclectChatPersonDialgItem.onItem(position);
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


    public class SeclectChatPersonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows mData, so an empty list shows no rows and leaves only cancel.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            // Recycled rows reuse the HoldView stored in their tag, so findViewById runs once per
            // inflated row.
            if (convertView == null) {
                holdView = new HoldView();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_select_person, null, false);
                holdView.txtPerson = (TextView) convertView.findViewById(R.id.txtPerson);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            // Row text is set on every call because a recycled view still shows its previous row.
            holdView.txtPerson.setText(mData.get(position).Text);
            return convertView;
        }
    }

    public class HoldView {
        public TextView txtPerson;
    }
}
