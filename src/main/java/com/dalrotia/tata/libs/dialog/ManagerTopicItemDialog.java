/*
 * Offers two actions on a topic item, hide and disable, and reports the chosen one to the listener
 * as TYPE_HIDE or TYPE_DISABLE before closing.
 */
package com.dalrotia.tata.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;

public class ManagerTopicItemDialog extends Dialog implements View.OnClickListener {

    private OnManagerTopicItemDialogListener mOnManagerTopicItemDialogListener;
    public static final int TYPE_HIDE = 1;
    public static final int TYPE_DISABLE = 2;

    public interface OnManagerTopicItemDialogListener {
        void onItem(int type);
    }

    public ManagerTopicItemDialog(Context context, OnManagerTopicItemDialogListener mOnManagerTopicItemDialogListener) {
        super(context, R.style.MyDialogEmpty);
        this.mOnManagerTopicItemDialogListener = mOnManagerTopicItemDialogListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_manage_topic_item_dialog);
        TextView txtDisable = (TextView) findViewById(R.id.txtDisable);
        TextView txtHide = (TextView) findViewById(R.id.txtHide);
        txtHide.setOnClickListener(this);
        txtDisable.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtHide) {
            mOnManagerTopicItemDialogListener.onItem(TYPE_HIDE);
        } else if (v.getId() == R.id.txtDisable) {
            mOnManagerTopicItemDialogListener.onItem(TYPE_DISABLE);
        }
        // Runs after either branch, so every tap on an option both reports the choice and closes
        // the dialog. Only the two option views carry this click listener.
        dismiss();
    }
}
