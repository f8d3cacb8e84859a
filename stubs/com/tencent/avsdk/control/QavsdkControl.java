// Stand-in for the video-call SDK: there is no video service on this machine, so its context never starts and no call connects; a refusal is reported as the call screen waits for it.
package com.tencent.avsdk.control;

import android.content.Context;
import android.content.Intent;

public class QavsdkControl {

    private final Context context;

    public QavsdkControl(Context context) {
        this.context = context;
    }

    /** Whether the video service's context is started: never here. */
    public boolean getIsInStartContext() {
        return false;
    }

    /** The video service's context (audio and video devices): none here. */
    public AVContext getAVContext() {
        return null;
    }

    /** Calls the user: no one answers here, the call screen's own wait runs out. */
    public void invite(String identifier, boolean isVideo) {
    }

    /** Accepts an incoming call: there is none to connect here. */
    public void accept() {
    }

    /** Refuses the incoming call; reported back as done. */
    public void refuse() {
        Intent intent = new Intent("com.tencent.avsdk.ACTION_REFUSE_COMPLETE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("av_error_result", 0);
        context.sendBroadcast(intent);
    }

    public void enterRoom(long roomId, String identifier, boolean isVideo) {
    }

    /** Leaves the call's room; 0 is success. */
    public int exitRoom() {
        return 0;
    }
}
