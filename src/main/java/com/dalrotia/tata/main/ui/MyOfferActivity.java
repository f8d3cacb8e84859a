/*
 * Collects a whole-number amount from the user and hands it back to the calling activity, within a
 * minimum and maximum passed in the launching intent. onCreate reads the bounds, and initView
 * wires the layout and fills the hint from the Title extra. onClick checks the text in order:
 * empty, unparseable, above the maximum, then below the minimum. Only a value inside the inclusive
 * range is returned, as the KEY_MONEY extra with RESULT_OK, and then the activity finishes.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

public class MyOfferActivity extends BaseAcitivity implements View.OnClickListener
{
    /**
     * Both bounds default to 0 when the extra is absent, so with no extras only an input of 0
     * passes validation.
     */
    private int MaxMoney = 0;
    private int MinMoney = 0;
    private TextView labTitle;
    private Button btnSubmit;
    private EditText EditContent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_offer_activity);

        MaxMoney = getIntent().getIntExtra("KEY_MAX_MONEY",0);
        MinMoney = getIntent().getIntExtra("KEY_MIN_MONEY", 0);

        initView();
    }

    private void initView()
    {
        EditContent = (EditText) findViewById(R.id.EditContent);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        labTitle = (TextView) findViewById(R.id.labTitle);

        EditContent.setHint(getString(R.string.edt_hide_offer_money, getIntent().getStringExtra("Title")));
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.btnSubmit)
        {
            // An empty amount cannot be parsed, so ask for input first
            if (EditContent.getText() == null || EditContent.getText().length() == 0)
            {
                Utility.showToast(getApplicationContext(), "请输入金额", Toast.LENGTH_LONG);
                return;
            }
            Integer money;
            try
            {
                // Integer.valueOf throws NumberFormatException for decimals, spaces or values
                // beyond the int range, e.g. "12.5" or "3000000000".
                money = Integer.valueOf(EditContent.getText().toString());
            }
            catch (NumberFormatException e)
            {
                Utility.showToast(getApplicationContext(), "不能大于" + MaxMoney + "C币", Toast.LENGTH_LONG);
                return;
            }
            // Bounds are inclusive: with MinMoney 10 and MaxMoney 100, both 10 and 100 are
            // accepted, while 9 or 101 shows a toast and keeps the screen open.
            if(money>MaxMoney)
            {
                Utility.showToast(getApplicationContext(), "不能大于" + MaxMoney + "C币", Toast.LENGTH_LONG);
            }
            else if(money<MinMoney)
            {
                Utility.showToast(getApplicationContext(), "不能小于" + MinMoney + "C币", Toast.LENGTH_LONG);
            }
            else if (EditContent.getText() != null && EditContent.getText().length() > 0)
            {
                Intent intent = new Intent();
                // The text as typed is returned, not the parsed Integer, so an input of "007"
                // passes the check as 7 but reaches the caller as "007".
                intent.putExtra("KEY_MONEY", EditContent.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
            else
            {
                Utility.showToast(getApplicationContext(), "请输入金额", Toast.LENGTH_LONG);
            }
        }
    }
}
