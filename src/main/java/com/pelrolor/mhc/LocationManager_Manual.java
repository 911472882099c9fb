/*
 * Supplies locations through the platform LocationManager, using the GPS provider and, once
 * started, the network provider, and writes the better fix into the shared
 * LocationProvider.currentLocation. start stores the distance and period, builds both listeners
 * and registers them through startLocationListeners. stopLocationListeners removes them and
 * cancels a fallback timer. The system manager and both provider flags are static, so every
 * instance and the timer task share them. If no fix arrives within ten seconds of registration,
 * the timer task takes the best last known location, and any listener fix cancels that timer
 * first.
 */
package com.pelrolor.mhc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to manage location based on network provider + gps provider + simple timer (10 seconds).
 */
public class LocationManager_Manual implements ILocationManager {

    //class data
    private static LocationManager myLocationManager;
    private LocationListener gpsLocationListener;
    private LocationListener networkLocationListener;
    /**
     * True only while GPS updates are registered here. stopLocationListeners uses it to decide
     * what to remove, and getStatus reports Stopped when it is false.
     */
    private static boolean gps_enabled;
    private static boolean network_enabled;
    private Activity myActivity;

    /**
     * Non-null while a fallback is pending, which keeps startLocationListeners from scheduling a
     * second one.
     */
    private Timer worstCaseScenarioTimer;

    /**
     * Stays false until start, so a registration before start skips the network provider and the
     * fallback timer.
     */
    private boolean allowNetworkProvider = false;
    /**
     * Set by start and cleared by stop, so a status check after stop registers nothing.
     */
    private boolean isServiceRequired = false;


    /**
     * Defaults used until start replaces them.
     */
    private float updateDistance = 1.0f;
    private long pollPeriodMs = 1000;

    /**
     * ctor
     */
    public LocationManager_Manual(Activity myActivity) {
        Log.i("UnityNative", "Using Manual location provider");
        this.myActivity = myActivity;
    }

    /**
     * Start gps+network providers
     */
    @SuppressLint("MissingPermission") // prechecked
    public void startLocationListeners() {
        // Cleared first so that a missing permission or a failed provider query leaves nothing
        // recorded as registered.
        network_enabled = false;
        gps_enabled = false;

        if (!LocationProvider.checkGPSPermissions())
            return;

        if (this.allowNetworkProvider) {
            try {
                // An exception from the provider query leaves the flag false, and that provider is
                // skipped.
                network_enabled = myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ignored) {
            }
            if (network_enabled)
                myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.pollPeriodMs, this.updateDistance, this.networkLocationListener);
        }

        try {
            gps_enabled = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        if (gps_enabled)
            myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.pollPeriodMs, this.updateDistance, this.gpsLocationListener);

        // Worst case scenario: if no location updates in 10 seconds - take the last known location
        if (this.allowNetworkProvider && LocationProvider.currentLocation == null && this.worstCaseScenarioTimer == null) {
            // Scheduled only after start, only while there is no fix and only if none is pending,
            // and it fires after 1000 * 10 = 10000 ms on the Timer's own thread.
            this.worstCaseScenarioTimer = new Timer();
            this.worstCaseScenarioTimer.schedule(new GetLastKnowLocation(), 1000 * 10);
        }

    }

    /**
     * stop gps+network providers
     */
    public void stopLocationListeners() {
        // Only providers flagged as registered are removed, and both flags are then cleared either
        // way.
        if (network_enabled)
            myLocationManager.removeUpdates(this.networkLocationListener);
        if (gps_enabled)
            myLocationManager.removeUpdates(this.gpsLocationListener);

        network_enabled = false;
        gps_enabled = false;
        cancelTimer(); // Worst case scenario timer
    }

    /**
     * Also called from the listeners once a real fix arrives. Nulling the field lets a later
     * registration schedule a new fallback.
     */
    public void cancelTimer() {
        if (this.worstCaseScenarioTimer != null) {
            this.worstCaseScenarioTimer.cancel();
            this.worstCaseScenarioTimer = null;
        }
    }

    private boolean checkGPSStatus() {
        // Compares the live GPS setting with the registered flag. If they differ while the service
        // is required, both providers are re-registered. For example, GPS registered as true and
        // then switched off gives false, so the restart leaves gps_enabled false and the method
        // returns false. If the query throws, the old flag is kept and nothing changes.
        boolean gps_tmp = gps_enabled;
        try {
            gps_tmp = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        if (this.isServiceRequired && gps_tmp != gps_enabled){
            this.stopLocationListeners();
            this.startLocationListeners();
        }
        return gps_enabled;
    }

    public int getStatus() {
        if (!LocationProvider.checkGPSPermissions())
            return LocationProvider.Status_Failed;

        boolean isGPSEnabled = this.checkGPSStatus();
        if (!isGPSEnabled)
            return LocationProvider.Status_Stopped;

        if (!gps_enabled && !network_enabled)
            return LocationProvider.Status_Stopped;
        if (LocationProvider.currentLocation == null)
            return LocationProvider.Status_Initializing;
        return LocationProvider.Status_Running;
    }

    public void start(float desiredAccuracy, float updateDistance, float pollPeriodSec) {
        this.updateDistance = updateDistance;
        // Periods under one second clamp to 1000 ms, and 2.5 s becomes 2500 ms.
        this.pollPeriodMs = Math.max(1000, (long) (1000 * pollPeriodSec));
        // Acquire a reference to the system Location Manager
        myLocationManager = (LocationManager) myActivity.getSystemService(Context.LOCATION_SERVICE);
        // Removes the listeners of an earlier start, clears both flags and any pending timer.
        this.stopLocationListeners();

        // Define a listener that responds to location updates
        gpsLocationListener = new LocationListener() {
            // A fix replaces the shared location only if getBetterLocation prefers it, and it ends
            // the fallback wait in either case. The network listener below does the same.
            public void onLocationChanged(Location location) {
                LocationProvider.currentLocation = LocationProvider.getBetterLocation(location, LocationProvider.currentLocation);
                cancelTimer();
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        // Define a listener that responds to location updates
        networkLocationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                LocationProvider.currentLocation = LocationProvider.getBetterLocation(location, LocationProvider.currentLocation);
                cancelTimer();
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        // Allow network provider on manual mode
        this.allowNetworkProvider = true;

        // Set before registering so that later GPS status checks may re-register.
        this.isServiceRequired = true;
        this.startLocationListeners();
    }

    public void stop() {
        // Clears the required flag first so status checks stop re-registering. A failure while
        // removing listeners is logged, not thrown.
        this.isServiceRequired = false;
        try {
            stopLocationListeners();
        } catch (Exception e) {
            Log.e("UnityNative", "Error in stopLocationListeners", e);
        }
    }

    public void onResume() {
        // Registers again with the stored period and distance.
        this.startLocationListeners();
    }

    public void onPause() {
        // Removes the listeners but keeps isServiceRequired.
        try {
            stopLocationListeners();
        } catch (Exception e) {
            Log.e("UnityNative", "Error in stopLocationListeners", e);
        }
    }

    @Override
    public void onGpsEnabled() {
        // Re-registers only if the GPS setting now differs from what is registered.
        this.checkGPSStatus();
    }

    public void onStop() {
        try {
            stopLocationListeners();
        } catch (Exception e) {
            Log.e("UnityNative", "Error in stopLocationListeners", e);
        }

    }

    /**
     * Reads the static flags at run time, so only providers that are still registered are queried.
     */
    static class GetLastKnowLocation extends TimerTask {
        @Override
        @SuppressLint("MissingPermission")
        public void run() {

            Location net_loc = null, gps_loc = null;
            if (gps_enabled)
                gps_loc = myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (network_enabled)
                net_loc = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            //if there are last known locations, use the better one
            if (gps_loc != null && net_loc != null) {
                LocationProvider.currentLocation = LocationProvider.getBetterLocation(net_loc, gps_loc);
                return;
            } else if (gps_loc != null) {
                LocationProvider.currentLocation = gps_loc;
                return;
            } else if (net_loc != null) {
                LocationProvider.currentLocation = net_loc;
                return;
            }
        }
    }
}
