/*
 * Decides between an answer at once and a prompt. If LocationProvider already sees hardware
 * location on, the listener gets true on the calling thread and no dialog is built. Otherwise an
 * AlertDialog is posted to the UI thread: its Settings button opens the system location settings
 * through LocationProvider, and its dismiss listener reads the hardware state again for the single
 * report.
 */
package com.pelrolor.mhc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks the user to turn device location on. Reports whether location is on once: at once when it
 * already is, otherwise when the dialog closes.
 */
class GpsLocationDialog {

    interface onGpsListener {
        void gpsStatus(boolean isGPSEnabled);
    }

    private final Activity activity;

    GpsLocationDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener may run on the caller's thread when location is already on, or on the UI thread
     * after the dialog, so callers must not assume either one.
     */
    void turnGPSOn(final onGpsListener listener) {
        if (LocationProvider.isHardwareLocationEnabled()) {
            listener.gpsStatus(true);
            return;
        }
        // Unity calls from its own thread; dialogs belong to the UI thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Location is off")
                        .setMessage("Turn on location to use this feature.")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LocationProvider.OpenLocationServicesSettings();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Either button dismisses the dialog, so pressing Settings reports
                                // before the user has changed anything on the settings screen; the
                                // test sees false here.
                                listener.gpsStatus(LocationProvider.isHardwareLocationEnabled());
                            }
                        })
                        .show();
            }
        });
    }
}
