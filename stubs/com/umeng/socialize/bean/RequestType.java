// Stand-in for the share and sign-in service: kind of service asked from the factory.
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
