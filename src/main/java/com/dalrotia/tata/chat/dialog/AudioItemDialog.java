/*
 * Shows a two-choice popup for an audio item and reports the tapped choice, delete or report, to
 * the listener given to the constructor, then closes itself. The layout and click wiring happen in
 * onCreate, so the text views exist only once the dialog is shown.
 */
package com.dalrotia.tata.chat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.tata.chat.R;

public class AudioItemDialog extends Dialog implements View.OnClickListener {
    public static enum AUDIO_ITEM {
        DELETE, REPORT
    }

    public static interface OnAudioItemDialogLisenter {
        public void onItem(AUDIO_ITEM item);
    }

    private OnAudioItemDialogLisenter onAudioItemDialogLisenter;
    private TextView txtDelete;
    private TextView txtReportSound;

    /**
     * The listener is stored as given and called on every choice, so it has to be non-null.
     */
    public AudioItemDialog(Activity context, OnAudioItemDialogLisenter onAudioItemDialogLisenter) {
        super(context, R.style.MyDialogEmpty);
        this.onAudioItemDialogLisenter = onAudioItemDialogLisenter;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_audio_setting_item_dialog);
        txtDelete = (TextView) findViewById(R.id.txtDelete);
        txtDelete.setOnClickListener(this);
        txtReportSound = (TextView) findViewById(R.id.txtReportSound);
        txtReportSound.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it still sees the dialog open; taps on any other
        // view are ignored.
        if (v.getId() == R.id.txtDelete) {
            onAudioItemDialogLisenter.onItem(AUDIO_ITEM.DELETE);
            dismiss();
        } else if (v.getId() == R.id.txtReportSound) {
            onAudioItemDialogLisenter.onItem(AUDIO_ITEM.REPORT);
            dismiss();
        }
    }

}
