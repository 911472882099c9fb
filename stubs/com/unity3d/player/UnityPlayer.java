/*
 * Stand-in for Unity's UnityPlayer (the Unity engine, not rebuilt): holds the game's activity and
 * keeps, in order, each message sent to a game object, printing it as it goes.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as "gameObject.methodName(message)", oldest first. */
    public static final List<String> sentMessages = new ArrayList<>();

    /**
     * Records only; the real one forwards to the Unity engine natively.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
