// Stand-in for the maker's native library that hides the request-signing secret: it yields no secret (length 0, nothing written).
package com.dalrotia.goddess.library.util;

public class JNIUtils {

    /** Writes the secret for this app version into buffer and returns its length: here none, 0. */
    public static int getSecret(int version, byte[] buffer) {
        return 0;
    }
}
