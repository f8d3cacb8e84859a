/*
 * Single-option dialog: tapping the delete text reports MESSAGE_DELETE to the listener and then
 * closes the dialog.
 */
package com.dalrotia.tata.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;

public class MessageDeleteDialog extends Dialog implements View.OnClickListener {
    public static final int MESSAGE_DELETE = 1;         //删除
    private OnMessageItemListener onMessageItemListener;

    public interface OnMessageItemListener {
        void onItem(int type);
    }

    public MessageDeleteDialog(Context context, OnMessageItemListener onMessageItemListener) {
        super(context, R.style.MyDialogEmpty);
        this.onMessageItemListener = onMessageItemListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_chat_item_dialog);
        TextView txtDelete = (TextView) findViewById(R.id.txtDelete);
        txtDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissal sits inside the id check, so only a tap on the delete view closes the dialog.
        if (v.getId() == R.id.txtDelete) {
            onMessageItemListener.onItem(MESSAGE_DELETE);
            dismiss();
        }
    }
}
