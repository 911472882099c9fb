/*
 * Each manager is started with accuracy, distance and poll settings and reports one of
 * LocationProvider's status codes.
 */
package com.pelrolor.mhc;

/**
 * What LocationProvider drives: the manual (GPS + network) or the fused location manager.
 */
interface ILocationManager {
    int getStatus();

    void start(float desiredAccuracy, float updateDistance, float pollPeriodSec);

    void stop();

    void onResume();

    void onPause();

    void onStop();

    void onGpsEnabled();
}
