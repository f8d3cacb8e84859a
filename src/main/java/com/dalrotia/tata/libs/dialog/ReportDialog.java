/*
 * Shows a list of report reasons and turns a tap on any of them into one report for the user id
 * given at construction. The tapped view's own text is passed on as the reason, and the dialog
 * closes after every tap.
 */
package com.dalrotia.tata.libs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrotia.tata.libs.R;

public class ReportDialog extends BaseDialog implements View.OnClickListener {
    public interface OnReportListener {
        void onReport(int reportedId, String reason);
    }
    private OnReportListener onReportListener;
    private int userId;

    public ReportDialog(Context context, int userId, OnReportListener onReportListener) {
        super(context, R.style.MyDialogEmpty);
        this.userId = userId;
        this.onReportListener = onReportListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_report_dialog);

        // Only direct TextView children of pnlBody get the click listener, so a new reason needs a
        // TextView in that layout. Nested or non-text views stay inert.
        LinearLayout pnlBody = (LinearLayout)findViewById(R.id.pnlBody);
        for(int i=0; i<pnlBody.getChildCount(); i++){
            View view = pnlBody.getChildAt(i);
            if(view instanceof TextView) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String tag = ((TextView) v).getText().toString();
        if(onReportListener != null) {
            onReportListener.onReport(userId, tag);
        }
        dismiss();
    }
}
