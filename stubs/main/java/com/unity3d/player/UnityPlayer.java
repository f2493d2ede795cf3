/*
 * Stand-in for the Unity engine's player, which cannot be had: currentActivity is the activity that
 * hosts the player, and UnitySendMessage, the engine's side of a message to a scene object, prints
 * and keeps each message ("unity <- Object.Method(text)") so that a run or a test can read it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    private static final List<String> messages = new ArrayList<String>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        String text = gameObject + "." + method + "(" + message + ")";
        System.out.println("unity <- " + text);
        messages.add(text);
    }

    /** The messages received so far; clear() on the returned list forgets them. */
    public static synchronized List<String> messages() {
        return messages;
    }
}
