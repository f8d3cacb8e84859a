/*
 * Shows a list of price strings passed in through the intent and returns the tapped one to the
 * caller as KEY_MONEY, along with the KEY_TYPE value it received. Every way out reports through
 * the same two extras: a tapped row sends its string, the cancel-sale button sends "-1", and the
 * "my offer" row opens MyOfferActivity and forwards whatever money string that screen returns. The
 * caller therefore handles all outcomes in one place and uses KEY_TYPE to tell which selection the
 * answer belongs to.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPayTimeMoneyActivity extends BaseAcitivity implements View.OnClickListener {

    private PriceAdapter adapter;
    private ArrayList<String> mData;
    private LinearLayout layMyOffer;
    private Button btnCancel;
    private ImageView btnBack;
    private TextView labTitle, txtSelectMoney;
    /**
     * Type is not used here except to echo it back in every result; MaxMoney and MinMoney are only
     * forwarded to MyOfferActivity.
     */
    private int Type = 0, MaxMoney = 0, MinMoney = 0;
    private String Title;

    private ListView listview;

    private int IsClose = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pay_time_moeny);
        // If the extra is absent, mData is null and the adapter's getCount reports zero rows.
        mData = getIntent().getStringArrayListExtra("KEY_ARRAY");
        Type = getIntent().getIntExtra("KEY_TYPE", 0);
        Title = getIntent().getStringExtra("Title");
        MaxMoney = getIntent().getIntExtra("KEY_MAX_MONEY", 0);
        MinMoney = getIntent().getIntExtra("KEY_MIN_MONEY", 0);
        // The default of 0 means the cancel-sale button is shown when the caller does not pass
        // this extra.
        IsClose = getIntent().getIntExtra("KEY_IS_CLOSE", 0); // 是否显示取消出售

        initView();

    }
    private void initView() {
        layMyOffer = (LinearLayout) findViewById(R.id.layMyOffer);
        listview = (ListView) findViewById(R.id.listView);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        labTitle = (TextView) findViewById(R.id.labTitle);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        txtSelectMoney = (TextView) findViewById(R.id.txtSelectMoney);
        btnCancel.setText("取消出售" + Title);
        txtSelectMoney.setText("请选择你的" + Title + "价格");
        btnCancel.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        layMyOffer.setOnClickListener(this);
        labTitle.setText(Title);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                // The position from the click indexes straight into mData, because the adapter
                // shows mData in its original order.
                intent.putExtra("KEY_MONEY", mData.get(position));
                intent.putExtra("KEY_TYPE", Type);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        adapter = new PriceAdapter(mData);
        listview.setAdapter(adapter);
        // The cancel-sale button is shown only for a price on sale (KEY_IS_CLOSE == 0).
        if (IsClose == 0) {
            btnCancel.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.layMyOffer) {
            Intent intent = new Intent(this, MyOfferActivity.class);
            intent.putExtra("Title", Title);
            intent.putExtra("KEY_MAX_MONEY", MaxMoney);
            intent.putExtra("KEY_MIN_MONEY", MinMoney);

            // The request code 40010 is what onActivityResult checks for before forwarding the
            // chosen money.
            startActivityForResult(intent, 40010);
        } else if (v.getId() == R.id.btnCancel) {
            Intent intent = new Intent();
            // "-1" is the money value that tells the caller the sale was cancelled instead of a
            // price being picked.
            intent.putExtra("KEY_MONEY", "-1");
            intent.putExtra("KEY_TYPE", Type);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful MyOfferActivity result closes this screen; if the user backs out of
        // it, the list stays open for another choice.
        if (requestCode == 40010 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("KEY_MONEY", data.getStringExtra("KEY_MONEY"));
            intent.putExtra("KEY_TYPE", Type);
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the price list for the ListView, with one TextView row per string.
     */
    protected class PriceAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<String> list;

        public PriceAdapter(List<String> list) {
            // 初始化LayoutInflater
            inflater = getLayoutInflater();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public String getItem(int position) {
            // Positions past the end give null, which getView then passes as the format argument.
            return position < list.size() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards or
         * the ListView keeps showing the old rows.
         */
        public void reload(List<String> list) {
            this.list = list;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        private class ViewHolder {
            TextView labName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // New rows are inflated once and keep their TextView in a tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_item_selcet_money, null);
                holder = new ViewHolder();
                holder.labName = (TextView) convertView.findViewById(R.id.lib_labName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The price is shown through the txt_cb string resource, with the raw string as its
            // format argument.
            holder.labName.setText(getString(R.string.txt_cb, getItem(position)));
            return convertView;
        }

    }
}
