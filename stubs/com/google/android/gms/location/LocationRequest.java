/*
 * Stand-in for Google Play services' LocationRequest (a service of the device, absent here): what
 * FusedLocationProviderClient asks of the platform location manager.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Defaults here are high accuracy and zero intervals; the real create() defaults to balanced
     * power, hourly.
     */
    int priority = PRIORITY_HIGH_ACCURACY;
    long interval;
    long fastestInterval;
    long maxWaitTime;
    float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        this.maxWaitTime = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }
}
