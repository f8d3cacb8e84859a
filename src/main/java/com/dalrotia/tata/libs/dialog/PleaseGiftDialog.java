/*
 * Asks the user to choose hug or kiss, reports the choice to the listener as a PLEASE_YPTE value,
 * and closes the dialog after either choice.
 */
package com.dalrotia.tata.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;

public class PleaseGiftDialog extends Dialog implements View.OnClickListener {
    private TextView btnHug, btnKiss;
    private OnPleaseGiftLisenter onPleaseGiftLisenter;

    public interface OnPleaseGiftLisenter {
        void OnItem(PLEASE_YPTE yp);
    }

    public enum PLEASE_YPTE {
        HUG, KISS
    }

    public PleaseGiftDialog(Context context, OnPleaseGiftLisenter onPleaseGiftLisenter) {
        super(context, R.style.MyDialogEmpty);
        this.onPleaseGiftLisenter = onPleaseGiftLisenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libs_please_gift_dialog);
        btnHug = (TextView) findViewById(R.id.btnHug);
        btnKiss = (TextView) findViewById(R.id.btnKiss);
        btnHug.setOnClickListener(this);
        btnKiss.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses only after the listener returns, so the listener runs while the
        // dialog is still showing.
        if (v.getId() == R.id.btnHug) {
            onPleaseGiftLisenter.OnItem(PLEASE_YPTE.HUG);
            dismiss();
        } else if (v.getId() == R.id.btnKiss) {
            onPleaseGiftLisenter.OnItem(PLEASE_YPTE.KISS);
            dismiss();
        }
    }
}
