/*
 * Stand-in for Unity's UnityPlayerActivity (the Unity engine, not rebuilt): the game's activity,
 * which makes itself UnityPlayer.currentActivity when created.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes no player view, unlike Unity's.
        UnityPlayer.currentActivity = this;
    }
}
