/*
 * Stand-in for Unity's native player activity (see UnityPlayer): a plain activity that makes itself
 * the current activity; the real one is a NativeActivity that loads the Unity engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
