/*
 * Runs both tracking modes in turn against one simulated device, with three GPS fixes each. It
 * then makes the dialog, settings and licence calls, and ends by printing the whole
 * UnitySendMessage log. Fixes are fed one at a time and the main looper is idled after each, so
 * every printed value already includes that fix.
 */
package com.pelrolor.mhc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Plays Unity's part, and no more: starts the game's activity, grants fine location as the user
 * would, and calls the plug-in's public static methods as the game's C# does, printing each value
 * it gets back and each message that reaches NativePluginCallback. GPS fixes come from
 * Robolectric's location manager. Left out of the test run; run it with
 * mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // The activity's onCreate sets UnityPlayer.currentActivity during setup().
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(game.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) game.get().getSystemService(Context.LOCATION_SERVICE));
        // The device has Play services, so mode 2 runs the fused provider.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing this package name is all GoogleApiAvailability here looks for.
        shadowOf(game.get().getPackageManager()).installPackage(playServices);

        // One counter spans both modes: each fix adds 2000 ms first, so fixes are 2 s apart and
        // mode 2 continues where mode 1 ended.
        long time = System.currentTimeMillis();
        for (int mode = 1; mode <= 2; mode++) {
            System.out.printf("StartLocationListeners(%d, 10, 0, 1)%n", mode);
            // Mode 1's kept fix cannot block mode 2's first fix, which is 2 s newer and only 12 −
            // 6 = 6 m worse from the same provider.
            LocationProvider.StartLocationListeners(mode, 10, 0, 1);
            System.out.printf("  GetStatus() = %d%n", LocationProvider.GetStatus());
            for (int i = 0; i < 3; i++) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(48.8566 + 0.001 * i);
                fix.setLongitude(2.3522);
                fix.setAltitude(35);
                // Fix i has latitude 48.8566 + 0.001·i and accuracy 12, 9 then 6 m, so each fix is
                // newer and more accurate than the last and replaces it.
                fix.setAccuracy(12 - 3 * i);
                fix.setTime(time += 2000);
                fix.setElapsedRealtimeNanos(time * 1_000_000);
                // Without a provider argument, the fix arrives under its own provider, GPS.
                device.simulateLocation(fix);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.printf("  fix %d: GetStatus() = %d, GetLatitude() = %.4f, GetLongitude() = %.4f, GetAltitude() = %.1f, GetAccuracy() = %.1f, GetTimestamp() = %d%n",
                        i + 1, LocationProvider.GetStatus(), LocationProvider.GetLatitude(), LocationProvider.GetLongitude(),
                        LocationProvider.GetAltitude(), LocationProvider.GetAccuracy(), LocationProvider.GetTimestamp());
            }
            if (mode == 1) {
                game.pause();
                System.out.printf("  paused: %d location listeners%n", device.getLocationUpdateListeners().size());
                game.resume();
                System.out.printf("  resumed: %d location listeners%n", device.getLocationUpdateListeners().size());
            }
            // Stopping keeps the last fix, so mode 1 prints 48.8566 + 0.002 = 48.8586.
            LocationProvider.StopLocationListeners();
            System.out.printf("StopLocationListeners(): GetStatus() = %d, GetLatitude() = %.4f%n",
                    LocationProvider.GetStatus(), LocationProvider.GetLatitude());
        }

        System.out.println("TurnGPSOn()");
        // With location on this answers at once; otherwise a dialog would wait, since nothing here
        // closes it.
        LocationProvider.TurnGPSOn();
        System.out.println("OpenLocationServicesSettings()");
        LocationProvider.OpenLocationServicesSettings();
        System.out.println("  started: " + shadowOf(game.get()).getNextStartedActivity().getAction());
        System.out.println("PerformLVLCheck()");
        // The refusal arrives within this call, so its message is logged before FinishLVLCheck.
        LicenseCheck.PerformLVLCheck();
        System.out.println("FinishLVLCheck()");
        LicenseCheck.FinishLVLCheck();

        System.out.println("Messages that reached NativePluginCallback: " + UnityPlayer.sentMessages);
    }
}
