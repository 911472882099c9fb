/*
 * Each hook lets the Unity activity finish its own handling first, then tells LocationProvider,
 * whose static hooks take no arguments.
 */
package com.pelrolor.mhc;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: forwards its lifecycle to LocationProvider, so location updates stop while
 * the game is paused and start again when it resumes.
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // Resume registers again what pause removed: the tests find exactly one listener per
        // provider afterwards.
        LocationProvider.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocationProvider.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationProvider.onStop();
    }
}
