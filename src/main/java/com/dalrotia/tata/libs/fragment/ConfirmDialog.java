/*
 * Shows a two-button confirmation dialog from the lib_dialog_confirm layout, with a message, an
 * optional title and optional button labels. initView reads the title and alignment once, when the
 * dialog is first created, so set them before showing it. Either button runs its callback if there
 * is one, then dismisses the dialog.
 */
package com.dalrotia.tata.libs.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private Button btnCancel;
    private Button btnOK;
    private String message = null;
    private String title = null;
    /**
     * Gravity applied to the message text; defaults to centred.
     */
    private int align =Gravity.CENTER;

    private View.OnClickListener onOKClicked;

    private String okText, cancelText;
    private View.OnClickListener onCancelClicked;

    public ConfirmDialog(Context context,String message,
                         View.OnClickListener onOKClicked,int resStyle) {
        super(context, resStyle);
        this.message = message;
        this.onOKClicked = onOKClicked;
    }

    public ConfirmDialog(Context context,String message,
                         View.OnClickListener onOKClicked,int resStyle,String okstring,String cancleString) {
        super(context, resStyle);
        this.message = message;
        this.okText=okstring;
        this.cancelText=cancleString;
        this.onOKClicked = onOKClicked;
    }
    /**
     * Only this constructor sets onCancelClicked; with the others Cancel just dismisses.
     */
    public ConfirmDialog(Context context,String message,
            View.OnClickListener onOKClicked,View.OnClickListener onCancelClicked,int resStyle,String okstring,String cancleString) {
        super(context, resStyle);
        this.message = message;
        this.okText=okstring;
        this.cancelText=cancleString;
        this.onOKClicked = onOKClicked;
        this.onCancelClicked = onCancelClicked;
    }
    public String getTitle() {
        return title;
    }
    /**
     * Overloads Dialog.setTitle; a String argument picks this overload, which only stores the text
     * for the title label and leaves the window title alone.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_dialog_confirm);

        initView();
    }

    private void initView() {

        TextView labTitle =(TextView) findViewById(R.id.lib_labTitle);
        // A null title keeps whatever text the layout supplies.
        if(title !=null){
            labTitle.setText(title);
        }

        final TextView labMessage = (TextView) findViewById(R.id.labMessage);
        // The message is rendered as HTML when "</" or "/>" appears after its first character,
        // e.g. "<b>Hi</b>" has "</" at index 5; otherwise it is plain text. message must not be
        // null here.
        if(message.indexOf("</")>0 || message.indexOf("/>")>0){
            labMessage.setText(Html.fromHtml(message));
        }else{
            labMessage.setText(message);
        }
        labMessage.setGravity(align);

        btnCancel=(Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        // Null or empty labels leave the layout's default button text.
        if (cancelText != null&&cancelText.length()>0) {
            btnCancel.setText(cancelText);
        }
        if (okText != null&&okText.length()>0) {
            btnOK.setText(okText);
        }
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, while the dialog is still showing.
        if(v == btnCancel){
            if(onCancelClicked != null){
                onCancelClicked.onClick(v);
            }
            dismiss();
        }else if(v == btnOK){
            if(onOKClicked != null){
                onOKClicked.onClick(v);
            }
            dismiss();
        }

    }
}
