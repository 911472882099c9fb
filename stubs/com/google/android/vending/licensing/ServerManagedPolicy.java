/*
 * Stand-in for the Play licensing library's ServerManagedPolicy (library not served here). It keeps
 * no answers: the licence server here answers every check afresh.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    /**
     * Stores nothing, unlike the real policy.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
