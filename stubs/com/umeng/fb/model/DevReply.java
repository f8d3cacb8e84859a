// Stand-in for the feedback service: a developer's message (the stand-in never makes one).
package com.umeng.fb.model;

public class DevReply extends Reply {

    public DevReply(String content) {
        super(content);
    }
}
