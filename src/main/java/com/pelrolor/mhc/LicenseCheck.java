/*
 * Runs a Google Play licensing check for the Unity player's current activity and reports the
 * result to Unity as messages to the NativePluginCallback object. PerformLVLCheck builds the
 * checker with a server-managed policy and starts the check, and the answer arrives later through
 * the callback. FinishLVLCheck destroys the checker and drops both references.
 */
package com.pelrolor.mhc;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.unity3d.player.UnityPlayer;

public class LicenseCheck {
    //Application public key
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Kept in static fields so FinishLVLCheck can release the checker created by the most recent
     * PerformLVLCheck.
     */
    private static LicenseChecker lvlChecker;
    private static LicenseCheckerCallback lvlCheckerCallback;

    /**
     * Deny and error reason codes go to Unity as decimal strings, while allow sends an empty
     * message.
     */
    private static class CustomLicenseCheckerCallback implements LicenseCheckerCallback
    {
        @Override
        public void allow( int reason )
        {
            UnityPlayer.UnitySendMessage("NativePluginCallback","OnLicenseAccepted","");
        }

        @Override
        public void dontAllow( int reason )
        {
            UnityPlayer.UnitySendMessage("NativePluginCallback","OnLicenseDenied", Integer.toString(reason));
        }

        @Override
        public void applicationError( int reason )
        {
            UnityPlayer.UnitySendMessage("NativePluginCallback","OnLicenceCheckError", Integer.toString(reason));
        }
    }

    public static void PerformLVLCheck() {
        Activity mActivity = UnityPlayer.currentActivity;
        lvlCheckerCallback = new CustomLicenseCheckerCallback();

        String androidID = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        lvlChecker = new LicenseChecker(
                mActivity.getApplicationContext(),
                new ServerManagedPolicy(
                        mActivity,
                        new AESObfuscator(SALT, mActivity.getPackageName(), androidID)
                ),
                BASE64_PUBLIC_KEY
        );

        // Returns at once, and the result comes back through the callback.
        lvlChecker.checkAccess( lvlCheckerCallback );
    }

    public static void FinishLVLCheck() {
        // The null check lets this run before any check, or more than once, without failing.
        if( lvlChecker != null )
        {
            lvlChecker.onDestroy();
            lvlChecker = null;
        }

        lvlCheckerCallback = null;
    }

}
