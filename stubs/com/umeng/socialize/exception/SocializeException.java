// Stand-in for the share and sign-in service: an error it reports.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
