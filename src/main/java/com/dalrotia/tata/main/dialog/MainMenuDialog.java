/*
 * Turns six buttons into calls on the caller's OnClickListener, one method per button. Any tap
 * first reports the button and then dismisses the dialog, and the dismiss listener set in the
 * constructor turns every close into onDismiss. So on a tap the listener always receives the entry
 * first and onDismiss second.
 */
package com.dalrotia.tata.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dalrotia.tata.main.R;

/**
 * The feed's top filter menu. A tap on an entry reports it and closes the menu; every close, by an
 * entry, cancel or back, ends in onDismiss.
 */
public class MainMenuDialog extends Dialog implements View.OnClickListener {
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onSearchGirlClicked(View v);

        void onSearchBoyClicked(View v);

        void onRedEnvelopeClicked(View v);

        void onSearchAllClicked(View v);

        void onSearchNearbyClicked(View v);

        void onCancelClicked(View v);

        void onDismiss();
    }

    public MainMenuDialog(Context context, OnClickListener onClickListener) {
        super(context, R.style.MyDialogEmpty);
        this.onClickListener = onClickListener;
        // Set in the constructor, so onDismiss fires for every close, including back or a tap
        // outside, and not only for the buttons.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener passed in must not be null, or this call throws on close.
                MainMenuDialog.this.onClickListener.onDismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.dialog_main_menu);
        findViewById(R.id.btnSearchGirl).setOnClickListener(this);
        findViewById(R.id.btnSearchBoy).setOnClickListener(this);
        findViewById(R.id.btnSearchAll).setOnClickListener(this);
        findViewById(R.id.btnSearchNearby).setOnClickListener(this);
        findViewById(R.id.btnSearchRedEnvelope).setOnClickListener(this);
        findViewById(R.id.btnSearchCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearchGirl) {
            onClickListener.onSearchGirlClicked(v);
        } else if (v.getId() == R.id.btnSearchBoy) {
            onClickListener.onSearchBoyClicked(v);
        } else if (v.getId() == R.id.btnSearchAll) {
            onClickListener.onSearchAllClicked(v);
        } else if (v.getId() == R.id.btnSearchNearby) {
            onClickListener.onSearchNearbyClicked(v);
        } else if (v.getId() == R.id.btnSearchRedEnvelope) {
            onClickListener.onRedEnvelopeClicked(v);
        } else if (v.getId() == R.id.btnSearchCancel) {
            onClickListener.onCancelClicked(v);
        }
        // Runs after any click, even one on a view not listed above, so every tap closes the menu.
        dismiss();
    }
}
