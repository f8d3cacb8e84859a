// Stand-in for the share and sign-in service: the service's record that its listeners get back.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
