/*
 * Drives LocationProvider's static Unity entry points inside a Robolectric MainActivity, with the
 * shadow LocationManager supplying provider state and GPS fixes, and UnityPlayer recording
 * callbacks. LocationProvider keeps its state in statics, so setUp clears currentLocation and the
 * message log, and tearDown stops the listeners; this keeps one test's fixes and registrations out
 * of the next. The getBetterLocation test states the ranking rules that the other tests' numbers
 * rely on.
 */
package com.pelrolor.mhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    private ActivityController<MainActivity> game;
    private MainActivity activity;
    private ShadowLocationManager locations;

    /**
     * setup() takes the activity through resume. Every test then starts with the network provider
     * on and fine location granted, unless the test itself takes them away.
     */
    @Before
    public void setUp() {
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationProvider.currentLocation = null;
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() {
        LocationProvider.StopLocationListeners();
    }

    /**
     * Longitude is the negated latitude, so one number marks a fix in both coordinates. The
     * millisecond time is also used for elapsed realtime, so both clocks give the same gap: 1,000
     * ms apart is 1,000,000,000 ns apart.
     */
    static Location fix(String provider, double latitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(-latitude);
        location.setAltitude(100);
        location.setAccuracy(accuracy);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1_000_000);
        return location;
    }

    /**
     * Every fix goes to the GPS provider, and several passed together arrive as one batch. Idling
     * the main looper runs the callbacks queued there before the test reads the getters.
     */
    private void deliver(Location... batch) {
        locations.simulateLocation(LocationManager.GPS_PROVIDER, batch);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void manualTrackingReportsTheBetterFixAndKeepsItAfterStop() {
        assertEquals(0, LocationProvider.GetLatitude(), 0);
        // Mode 1 is manual tracking; the other three arguments match those the registration test
        // passes straight to a manager's start.
        LocationProvider.StartLocationListeners(1, 10, 0, 1);
        assertEquals(LocationProvider.Status_Initializing, LocationProvider.GetStatus());

        deliver(fix(LocationManager.GPS_PROVIDER, 51.5, 5, 10_000));
        assertEquals(LocationProvider.Status_Running, LocationProvider.GetStatus());
        // Newer by a second but 295 m less accurate: the earlier fix stays.
        deliver(fix(LocationManager.GPS_PROVIDER, 40.0, 300, 11_000));
        assertEquals(51.5, LocationProvider.GetLatitude(), 0);
        assertEquals(-51.5, LocationProvider.GetLongitude(), 0);
        assertEquals(100, LocationProvider.GetAltitude(), 0);
        assertEquals(5, LocationProvider.GetAccuracy(), 0);
        assertEquals(10_000, LocationProvider.GetTimestamp());
        // Compared with the 5 m fix still held, this one is 3 s newer and 195 m worse from the
        // same provider. That is within the 200 m that getBetterLocation allows, so it replaces
        // the held fix.
        deliver(fix(LocationManager.GPS_PROVIDER, 53.0, 200, 13_000));
        assertEquals("newer, less accurate by 195 m, same provider", 53.0, LocationProvider.GetLatitude(), 0);

        LocationProvider.StopLocationListeners();
        assertEquals(LocationProvider.Status_Stopped, LocationProvider.GetStatus());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertEquals(53.0, LocationProvider.GetLatitude(), 0);
    }

    @Test
    public void locationUpdatesAreRegisteredOnceAndRemovedOnPauseOrStop() {
        LocationProvider.StartLocationListeners(1, 10, 0, 1);
        // A second start must not add a second listener for any provider.
        LocationProvider.StartLocationListeners(1, 10, 0, 1);
        game.pause();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        game.resume();
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        LocationProvider.StopLocationListeners();

        // Built directly, without LocationProvider, the manual manager keeps the same rule against
        // duplicates, and its own stop empties the listener list and sets Stopped.
        ILocationManager manager = new LocationManager_Manual(activity);
        manager.start(10, 0, 1);
        manager.start(10, 0, 1);
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        manager.stop();
        assertEquals(LocationProvider.Status_Stopped, manager.getStatus());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    private void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    @Test
    public void fusedModeFoldsBatchesAndFallsBackWithoutPlayServices() {
        // Without the Play services package, GoogleApiAvailability here reports SERVICE_MISSING,
        // and mode 2 falls back to manual tracking, which shows in its network listener.
        LocationProvider.StartLocationListeners(2, 10, 0, 1);
        assertEquals("no Play services: manual, with the network provider too",
                1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        LocationProvider.StopLocationListeners();

        // Mode 7 starts nothing: no listener is registered and status stays Stopped.
        LocationProvider.StartLocationListeners(7, 10, 0, 1);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertEquals(LocationProvider.Status_Stopped, LocationProvider.GetStatus());

        installPlayServices();
        // With the package installed, mode 2 goes through the fused client, which listens on GPS
        // alone for a high-accuracy request. An empty network list therefore shows that the fused
        // path is in use.
        LocationProvider.StartLocationListeners(2, 10, 0, 1);
        assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertEquals(LocationProvider.Status_Initializing, LocationProvider.GetStatus());
        // One batch: the accurate fix beats a newer one that is far less accurate.
        deliver(fix(LocationManager.GPS_PROVIDER, 51.5, 5, 10_000), fix(LocationManager.GPS_PROVIDER, 40.0, 300, 11_000));
        // The second fix is 1 s newer but 300 − 5 = 295 m worse, past the 200 m allowance, so the
        // 51.5 fix wins inside the batch; that first batch also turns the status to Running.
        assertEquals(51.5, LocationProvider.GetLatitude(), 0);
        assertEquals(LocationProvider.Status_Running, LocationProvider.GetStatus());
    }

    @Test
    public void statusFollowsPermissionAndDeviceLocation() {
        installPlayServices();
        for (int mode : new int[] {1, 2}) {
            LocationProvider.StartLocationListeners(mode, 10, 0, 1);
            assertEquals(LocationProvider.Status_Initializing, LocationProvider.GetStatus());

            // The device switch alone, with no call to LocationProvider, changes both the status
            // and the listeners. Off gives Stopped and removes every listener; on again restores
            // Initializing and one GPS listener.
            locations.setLocationEnabled(false);
            assertEquals(LocationProvider.Status_Stopped, LocationProvider.GetStatus());
            assertTrue(locations.getLocationUpdateListeners().isEmpty());

            locations.setLocationEnabled(true);
            assertEquals(LocationProvider.Status_Initializing, LocationProvider.GetStatus());
            assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

            shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            assertEquals(LocationProvider.Status_Failed, LocationProvider.GetStatus());
            LocationProvider.StopLocationListeners();
            // The permission is granted back only after stopping, so the next mode starts with it.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Test
    public void manualFallsBackToTheLastKnownLocationAfterTenSeconds() throws InterruptedException {
        // Both last-known fixes share a timestamp, so accuracy decides: the network fix at 10 m
        // beats GPS at 50 m, and that very object must be kept.
        Location gps = fix(LocationManager.GPS_PROVIDER, 51.5, 50, 10_000);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 40.0, 10, 10_000);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        LocationProvider.StartLocationListeners(1, 10, 0, 1);
        // The test thread sleeps in real time and never idles the main looper. Nothing may appear
        // by 9 s; the loop then waits up to 40 × 100 ms = 4 s more, so the fallback must land
        // between 9 s and about 13 s.
        Thread.sleep(9_000);
        assertNull(LocationProvider.currentLocation);
        for (int i = 0; i < 40 && LocationProvider.currentLocation == null; i++)
            Thread.sleep(100);
        assertSame(network, LocationProvider.currentLocation);
    }

    @Test
    public void turnGpsOnReportsAtOnceOrWhenTheDialogCloses() {
        // Location is on here, so the answer is sent before TurnGPSOn returns, and no dialog is
        // shown.
        LocationProvider.TurnGPSOn();
        assertEquals("NativePluginCallback.DoGPSDialogClosed({\"isGPSEnabled\": \"true\"})", UnityPlayer.sentMessages.get(0));

        locations.setLocationEnabled(false);
        LocationProvider.TurnGPSOn();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Still only one message, because the report waits for the dialog to close.
        assertEquals(1, UnityPlayer.sentMessages.size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog dismissal reaches its listener through a queued message, so the looper must run
        // before the second report appears. The report says false because the shadow's location is
        // still off.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("NativePluginCallback.DoGPSDialogClosed({\"isGPSEnabled\": \"false\"})", UnityPlayer.sentMessages.get(1));
    }

    @Test
    public void openLocationServicesSettingsStartsTheSettingsScreen() {
        LocationProvider.OpenLocationServicesSettings();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void getBetterLocationPrefersNewerAndMoreAccurateFixes() {
        String gps = LocationManager.GPS_PROVIDER, net = LocationManager.NETWORK_PROVIDER;
        // Reference fix: GPS, 50 m, time 1,000,000 ms. With a null current, the candidate is
        // returned.
        Location current = fix(gps, 1, 50, 1_000_000);
        Location better;
        assertSame(current, LocationProvider.getBetterLocation(current, null));
        // Fixes 121 s apart are decided by age alone: the newer one wins even at 500 m, and the
        // older loses even at 1 m.
        better = fix(gps, 2, 500, 1_000_000 + 121_000);
        assertSame("significantly newer", better, LocationProvider.getBetterLocation(better, current));
        assertSame("significantly older", current, LocationProvider.getBetterLocation(fix(gps, 2, 1, 1_000_000 - 121_000), current));
        // Within that window, a smaller accuracy number wins whatever the provider or age: 49 m
        // beats 50 m even though it is 1 s older.
        better = fix(net, 2, 49, 1_000_000 - 1_000);
        assertSame("more accurate", better, LocationProvider.getBetterLocation(better, current));
        better = fix(net, 2, 50, 1_000_000 + 1_000);
        assertSame("newer, as accurate", better, LocationProvider.getBetterLocation(better, current));
        // A newer fix worse by 250 − 50 = 200 m is still taken from the same provider, but not
        // from another provider, and one 201 m worse is refused.
        better = fix(gps, 2, 250, 1_000_000 + 1_000);
        assertSame("newer, a little less accurate, same provider", better, LocationProvider.getBetterLocation(better, current));
        assertSame("newer, less accurate, other provider", current, LocationProvider.getBetterLocation(fix(net, 2, 250, 1_000_000 + 1_000), current));
        assertSame("newer, far less accurate", current, LocationProvider.getBetterLocation(fix(gps, 2, 251, 1_000_000 + 1_000), current));
        assertSame("older, less accurate", current, LocationProvider.getBetterLocation(fix(gps, 2, 60, 1_000_000 - 1_000), current));
    }
}
