/*
 * Runs one licence check against a LicenseChecker that refuses every check at once. It expects
 * exactly one OnLicenseDenied message, carrying the not-licensed code that checker sends.
 * FinishLVLCheck is then called twice in a row, so a second finish must not throw.
 */
package com.pelrolor.mhc;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {
    @Test
    public void licenceCheckReportsTheServersRefusalAndFinishesTwice() {
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityPlayer.sentMessages.clear();
        LicenseCheck.PerformLVLCheck();
        assertEquals(List.of("NativePluginCallback.OnLicenseDenied(561)"), UnityPlayer.sentMessages);
        LicenseCheck.FinishLVLCheck();
        LicenseCheck.FinishLVLCheck();
    }
}
