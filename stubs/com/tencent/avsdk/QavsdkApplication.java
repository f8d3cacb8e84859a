// Stand-in for the video-call SDK: the application class that holds the call control.
package com.tencent.avsdk;

import android.app.Application;

import com.tencent.avsdk.control.QavsdkControl;

public class QavsdkApplication extends Application {

    private QavsdkControl qavsdkControl;

    public QavsdkControl getQavsdkControl() {
        if (qavsdkControl == null) {
            qavsdkControl = new QavsdkControl(this);
        }
        return qavsdkControl;
    }
}
