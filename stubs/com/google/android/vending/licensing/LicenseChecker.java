/*
 * Stand-in for the Play licensing library's LicenseChecker and the licence server behind it
 * (neither can be had here). The server always refuses: every check answers dontAllow with the
 * not-licensed reason.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** The server's not-licensed response code. */
    static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // Refuses at once; the real one asks the licensing service.
        callback.dontAllow(NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
