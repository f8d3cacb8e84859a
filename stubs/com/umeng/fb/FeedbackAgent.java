// Stand-in for the feedback service: one conversation on this device that keeps the user's replies; no developer ever replies.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private static final Conversation defaultConversation = new Conversation();

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return defaultConversation;
    }
}
