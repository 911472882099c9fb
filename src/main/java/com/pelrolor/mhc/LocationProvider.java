package com.pelrolor.mhc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

/**
 * Static entry points called from Unity. Holds the single active manager and the current location
 * that both managers write.
 */
public class LocationProvider {

    // Status
    static final int Status_Stopped = 0;
    static final int Status_Initializing = 1;
    static final int Status_Running = 2;
    static final int Status_Failed = 3;

    //Managers creation modes
    private static final int LocationManager_Manual = 1;
    private static final int LocationManager_Fused = 2;

    // Age difference after which a location counts as significantly newer or older
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    // The last known location. This will be used by all the result methods
    static Location currentLocation;

    private static ILocationManager locationManager;

    /**
     * Reports Status_Stopped before StartLocationListeners and after StopLocationListeners.
     */
    public static int GetStatus() {
        if (locationManager == null)
            return LocationProvider.Status_Stopped;
        return locationManager.getStatus();
    }

    /**
     * Each getter returns 0 while no fix exists. Use GetStatus or GetTimestamp to tell that apart
     * from a real zero value.
     */
    public static double GetLatitude() {
        return currentLocation != null ? currentLocation.getLatitude() : 0;
    }

    public static double GetLongitude() {
        return currentLocation != null ? currentLocation.getLongitude() : 0;
    }

    public static double GetAltitude() {
        return currentLocation != null ? currentLocation.getAltitude() : 0;
    }

    public static float GetAccuracy() {
        return currentLocation != null ? currentLocation.getAccuracy() : 0;
    }

    public static long GetTimestamp() {
        return currentLocation != null ? currentLocation.getTime() : 0;
    }

    /**
     * Fused mode falls back to manual when Play services report anything but SUCCESS. An unknown
     * mode logs and returns, leaving any previous manager in place. A new manager stops the one
     * before it.
     */
    public static void StartLocationListeners(int managerMode, float desiredAccuracy, float updateDistance, float pollPeriodSec) {
        // Check availability of google play services
        if (managerMode == LocationManager_Fused) {
            int googlePlayServicesAvailabilityCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
            //Success
            if (googlePlayServicesAvailabilityCheck != ConnectionResult.SUCCESS) {
                // Fallback to manual location provider
                managerMode = LocationManager_Manual;
                Log.w("UnityNative", String.format("isGooglePlayServicesAvailable returns %s,  switching to LocationManager_Manual", googlePlayServicesAvailabilityCheck));
            }
        }

        // Create location manager
        if (managerMode == LocationManager_Manual) {
            StopLocationListeners();
            locationManager = new LocationManager_Manual(UnityPlayer.currentActivity);
        } else if (managerMode == LocationManager_Fused) {
            StopLocationListeners();
            locationManager = new LocationManager_Fused(UnityPlayer.currentActivity);
        } else {
            Log.e("UnityNative", String.format("Unknown StartLocationListeners mode: %s", managerMode));
            return;
        }

        Log.i("UnityNative", String.format("Starting GPS: desiredAccuracy=%s updateDistance=%s pollPeriodSec=%s", desiredAccuracy, updateDistance, pollPeriodSec));
        // Start gps listeners
        locationManager.start(desiredAccuracy, updateDistance, pollPeriodSec);
    }

    static void onResume() {
        if (locationManager != null)
            locationManager.onResume();
    }

    static void onPause() {
        if (locationManager != null)
            locationManager.onPause();
    }

    static void onStop() {
        if (locationManager != null)
            locationManager.onStop();
    }

    public static void StopLocationListeners() {
        // Lifecycle calls become no-ops afterwards. currentLocation is kept, so the getters still
        // return the last fix.
        if (locationManager != null) {
            locationManager.stop();
            locationManager = null;
        }
    }

    static boolean checkGPSPermissions() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        if (context == null)
            return false;
        // Only fine location counts. Coarse permission alone reports Status_Failed.
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    public static void TurnGPSOn() {
        new GpsLocationDialog(UnityPlayer.currentActivity).turnGPSOn(new GpsLocationDialog.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnabled) {
                onGpsEnabled(isGPSEnabled);
            }
        });
    }

    static void onGpsEnabled(boolean isEnabled) {
        // The boolean is sent quoted inside JSON, e.g. {"isGPSEnabled": "true"}.
        UnityPlayer.UnitySendMessage("NativePluginCallback", "DoGPSDialogClosed", String.format("{\"isGPSEnabled\": \"%b\"}", isEnabled));
        if (isEnabled && locationManager != null)
            locationManager.onGpsEnabled();
    }

    public static void OpenLocationServicesSettings() {
        UnityPlayer.currentActivity.startActivityForResult(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                0);
    }

    /**
     * Two null providers count as the same provider.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    static Location getBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return location;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return location;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return currentBestLocation;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return location;
        } else if (isNewer && !isLessAccurate) {
            return location;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return location;
        }
        return currentBestLocation;
    }

    /**
     * A missing setting reads as location off.
     */
    static boolean isHardwareLocationEnabled() {
        try {
            int locationMode = Settings.Secure.getInt(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
