/*
 * Callback base for network transfers. Subclasses must implement onError and may override any
 * other event, whose defaults do nothing or, for onContented, accept. A volatile flag lets one
 * thread ask another thread's transfer to stop.
 */
package com.dalrotia.tata.libs.VolleyManager;

import java.util.EventListener;

public abstract class ResponseHandler implements EventListener {
    /**
     * Volatile, so a Stop() call on one thread is seen by the thread polling isStop(); onStop
     * clears the flag again.
     */
    public volatile boolean callStop = false;

    public boolean onContented(Object thread, String contenttype, long contentlength, Long Size) {
        return true;
    }

    public void onReceive(Object thread, String response) {
    }

    public void onReceive(Object thread, byte[] response) {

    }

    public void onTimeout(Object thread) {

    }

    public void onArriveSlice(Object thread, int nFileSize, int nComplete, int nSliceLen) {
    }

    public void onArriveSlice(Object thread, int nFileSize, int nComplete, int nSliceLen, byte[] sliece, int nSliceSize) {
    }

    public abstract void onError(Object thread, Exception e);

    public void Stop() {
        callStop = true;
    }

    public void onStop(Object thread) {
        callStop = false;
    }

    public boolean isStop() {
        return callStop;
    }
}
