// Stand-in for the video-call SDK: the started video service's context, with its audio control (never started here).
package com.tencent.avsdk.control;

public interface AVContext {

    AudioCtrl getAudioCtrl();

    interface AudioCtrl {
        /** Starts the call's audio processing. */
        void startTRAEService();

        void stopTRAEService();
    }
}
