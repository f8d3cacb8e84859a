package com.dalrotia.tata.main.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the red envelope detail lists. RedEnvelopeDetailActivity calls play after a receive
 * and onFinish when it closes; rows with nothing to play or release keep these empty.
 */
public abstract class RedEvenLopeBaseAdpter extends BaseAdapter {

    public void play(int position) {
    }

    public void onFinish() {
    }
}
