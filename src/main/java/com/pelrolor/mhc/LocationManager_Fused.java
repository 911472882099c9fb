/*
 * Supplies locations through Google Play's fused location provider and keeps the shared
 * LocationProvider.currentLocation up to date. start builds a high-accuracy request and marks the
 * service as required, resumeLocationService registers the callback, and stopLocationService
 * unregisters it. Two flags separate intent from actual state: isServiceRequired is set by start
 * and cleared by stop, while isServiceStarted tracks whether updates are registered. Pause, resume
 * and GPS-enabled events only toggle registration, and each getStatus call lines registration up
 * with whether location is switched on in settings.
 */
package com.pelrolor.mhc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Class to manage location based on Google Fused Location Provider
 */
class LocationManager_Fused implements ILocationManager {

    //class data
    private LocationManager myLocationManager;
    /**
     * True from start until stop, and resume calls do nothing while it is false.
     */
    private boolean isServiceRequired = false;
    /**
     * True only while the callback is registered with the fused client, so repeated stop or pause
     * calls never remove it twice.
     */
    private boolean isServiceStarted = false;
    private LocationCallback locationCallback;

    private LocationRequest locationRequest;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * ctor
     */
    public LocationManager_Fused(Activity activity) {
        Log.i("UnityNative", "Using Fused location provider");
        this.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);

        // Created once per instance so the same object can later be passed to
        // removeLocationUpdates.
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // Folds the batch into the shared fix, starting from the current location and
                // comparing each non-null result with the best so far, so an older or less
                // accurate entry can leave the current fix in place.
                Location newLocation = LocationProvider.currentLocation;
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        if (newLocation == null)
                            newLocation = location;
                        else
                            newLocation = LocationProvider.getBetterLocation(location, newLocation);
                    }
                }
                LocationProvider.currentLocation = newLocation;
            }
        };
    }

    /**
     * Order matters: missing permission gives Failed, location off or updates not registered gives
     * Stopped, no fix yet gives Initializing, and anything else gives Running.
     */
    public int getStatus() {
        if (!LocationProvider.checkGPSPermissions())
            return LocationProvider.Status_Failed;

        boolean isGPSEnabled = this.checkGPSStatus();
        if (!isGPSEnabled)
            return LocationProvider.Status_Stopped;

        if (LocationProvider.currentLocation == null)
            return LocationProvider.Status_Initializing;

        return LocationProvider.Status_Running;
    }

    /**
     * Has side effects: it registers updates when location is required and switched on in
     * settings, and unregisters them otherwise. An exception while reading the setting counts as
     * off. It returns whether updates are registered afterwards.
     */
    private boolean checkGPSStatus() {
        // Service should run only while required and location hardware is enabled
        boolean shouldServiceRun = false;
        if (this.isServiceRequired) {
            try {
                shouldServiceRun = LocationProvider.isHardwareLocationEnabled();
            } catch (Exception ignored) {

            }
        }

        if (shouldServiceRun != this.isServiceStarted) {
            if (this.isServiceStarted)
                this.stopLocationService();
            else
                this.resumeLocationService();
        }

        if (this.isServiceStarted)
            return true;

        return false;
    }

    public void start(float desiredAccuracy, float updateDistance, float pollPeriodSec) {
        // Drops any earlier registration so the callback is not left registered with an old
        // request.
        this.stop();

        // Negative periods clamp to 0 ms, and 0.5 s becomes 500 ms. The same value serves as
        // interval, fastest interval and max wait, so fixes are not held back for batching.
        long pollPeriodMs = Math.max(0, (long) (1000 * pollPeriodSec));

        this.locationRequest = LocationRequest.create();
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationRequest.setSmallestDisplacement(updateDistance);
        this.locationRequest.setInterval(pollPeriodMs);
        this.locationRequest.setFastestInterval(pollPeriodMs);
        this.locationRequest.setMaxWaitTime(pollPeriodMs);

        this.isServiceRequired = true;
        this.resumeLocationService();
    }

    @SuppressLint("MissingPermission")
    void resumeLocationService() {
        // Does nothing before start, because locationRequest is only built there, or when updates
        // are already registered.
        if (!this.isServiceRequired || this.isServiceStarted)
            return;
        if (!LocationProvider.checkGPSPermissions())
            return;

        // A null looper delivers callbacks on the calling thread's looper, so the caller must be
        // on a thread that has one.
        this.mFusedLocationClient.requestLocationUpdates(
                this.locationRequest,
                this.locationCallback,
                null
        );
        this.isServiceStarted = true;
    }

    void stopLocationService() {
        if (!this.isServiceStarted)
            return;

        if (this.mFusedLocationClient != null)
            this.mFusedLocationClient.removeLocationUpdates(this.locationCallback);
        this.isServiceStarted = false;
    }

    /**
     * Clears the required flag first, so later resume, GPS or status calls do not register again.
     */
    public void stop() {
        this.isServiceRequired = false;
        this.stopLocationService();
    }

    public void onResume() {
        this.resumeLocationService();
    }

    /**
     * Keeps isServiceRequired, so onResume or the next status check registers again.
     */
    public void onPause() {
        this.stopLocationService();
    }

    @Override
    public void onGpsEnabled() {
        this.resumeLocationService();
    }

    //not needed
    public void onStop() {
    }

}
