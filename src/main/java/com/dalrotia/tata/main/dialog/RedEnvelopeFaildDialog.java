package com.dalrotia.tata.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.tata.main.R;

/**
 * Tells why a red envelope could not be opened: mode 2 (code 510), it has expired; mode 1 (code 511
 * or an empty reply), none are left. The button only dismisses; what follows is the caller's
 * dismiss listener.
 */
public class RedEnvelopeFaildDialog extends Dialog implements View.OnClickListener {
    private int mode;

    public RedEnvelopeFaildDialog(Context context, int mode) {
        super(context, R.style.MyDialogEmpty);
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_redenvelope_faild);
        TextView txtFaildMessage = (TextView) findViewById(R.id.txtFaildMessage);
        txtFaildMessage.setText(mode == 2 ? R.string.redenvelope_faild_expired : R.string.redenvelope_faild_none);
        findViewById(R.id.btnFaildOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnFaildOk) {
            dismiss();
        }
    }
}
