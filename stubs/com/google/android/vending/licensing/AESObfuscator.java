/*
 * Stand-in for the Play licensing library's AESObfuscator (library not served here): the salt and
 * the app and device ids that a policy's stored responses are bound to.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    final byte[] salt;
    final String applicationId;
    final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
