/*
 * Stand-in for the Play licensing library's ServerManagedPolicy (library not served here): the
 * policy the licence server's answers go through.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    final Context context;
    final AESObfuscator obfuscator;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
