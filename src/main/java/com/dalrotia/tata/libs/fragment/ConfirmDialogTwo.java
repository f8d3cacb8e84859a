/*
 * Shows a single-button notice dialog in the MyDialog style, reusing the confirmation layout with
 * Cancel hidden. The message may be HTML. An okText set before the dialog is first shown replaces
 * the OK label. OK runs its optional callback and dismisses.
 */
package com.dalrotia.tata.libs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;

public class ConfirmDialogTwo extends Dialog implements View.OnClickListener {

    private Button btnCancel;
    private Button btnOK;
    private String message = null;
    private String okText = null;

    private View.OnClickListener onOKClicked;

    public ConfirmDialogTwo(Context context,String message,
                            View.OnClickListener onOKClicked) {
        super(context, R.style.MyDialog);
        this.message = message;
        this.onOKClicked = onOKClicked;
    }

    public String getOkText() {
        return okText;
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_dialog_confirm);

        initView();
    }

    private void initView() {
        final TextView labMessage = (TextView) findViewById(R.id.labMessage);
        // Same HTML test as ConfirmDialog: a "</" or "/>" after index 0 switches to Html.fromHtml,
        // and message must be non-null.
        if(message.indexOf("</")>0 || message.indexOf("/>")>0){
            labMessage.setText(Html.fromHtml(message));
        }else{
            labMessage.setText(message);
        }
        btnCancel=(Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        // Cancel keeps its listener but is GONE, so OK is the only visible button.
        btnCancel.setVisibility(View.GONE);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        // Unlike ConfirmDialog, an empty string is applied and blanks the label.
        if (okText != null) {
            btnOK.setText(okText);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == btnCancel){
            dismiss();
        }else if(v == btnOK){
            if(onOKClicked != null){
                onOKClicked.onClick(v);
            }
            dismiss();
        }

    }
}
