/*
 * Stand-in for Google Play services' FusedLocationProviderClient (a service of the device, absent
 * here): hands requests on to the platform LocationManager and delivers its fixes, a batch at a
 * time, to the callback.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocationChanged(Collections.singletonList(location));
            }

            @Override
            public void onLocationChanged(List<Location> locations) {
                callback.onLocationResult(new LocationResult(locations));
            }
        };
        listeners.put(callback, listener);
        // Here a single platform provider serves each request: GPS for high accuracy, network
        // otherwise. The real client fuses its sources inside Play services.
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // The platform's quality constants share the values of the priorities.
        android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.interval)
                .setQuality(request.priority)
                .setMinUpdateIntervalMillis(request.fastestInterval)
                .setMaxUpdateDelayMillis(request.maxWaitTime)
                .setMinUpdateDistanceMeters(request.smallestDisplacement)
                .build();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        locationManager.requestLocationUpdates(provider, platformRequest, handler::post, listener);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null)
            locationManager.removeUpdates(listener);
    }
}
