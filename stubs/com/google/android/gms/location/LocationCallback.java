/*
 * Stand-in for Google Play services' LocationCallback (a service of the device, absent here).
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    /**
     * Abstract here; the real method has an empty default.
     */
    public abstract void onLocationResult(LocationResult locationResult);
}
