// Stand-in for the feedback service: a conversation keeping the user's replies; a sync sends the new ones and brings no developer reply.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onSendUserReply(List<Reply> replyList);

        void onReceiveDevReply(List<DevReply> replyList);
    }

    private final List<Reply> replies = new ArrayList<Reply>();
    private int sent;

    public synchronized void addUserReply(String content) {
        replies.add(new Reply(content));
    }

    /** Sends the replies not sent yet; the listener hears them sent on the main thread, as after a round trip. */
    public void sync(final SyncListener listener) {
        final List<Reply> sending;
        synchronized (this) {
            sending = new ArrayList<Reply>(replies.subList(sent, replies.size()));
            sent = replies.size();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sending);
            }
        });
    }
}
