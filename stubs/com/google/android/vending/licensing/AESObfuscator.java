/*
 * Stand-in for the Play licensing library's AESObfuscator (library not served here). Nothing reads
 * the stored answers it would guard: the licence server here answers every check afresh.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    /**
     * Derives no AES key, unlike the real one.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
