/*
 * Checks the Unity sample overlay and the Unity host activity under Robolectric. The first test
 * loads the sample's button screens, clicks every button on the screen shown, and idles the main
 * looper so queued UI work runs. It checks that one screen replaces the other and back again, and
 * that the clicks sent Unity messages addressed to Main Camera. The second test checks that
 * starting SGUnityPlayerNativeActivity gives SGAgent a new Facebook instance and that a cancelled
 * login reaches the listener as an error.
 */
package com.calvotor.sdk.agent.unity.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.agent.unity.SGUnityPlayerNativeActivity;
import com.calvotor.sdk.lib.fb.Facebook;
import com.unity3d.player.UnityPlayer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SGUnitySampleActivityTest {

    /**
     * Collects only direct Button children; buttons nested deeper are not found.
     */
    private static List<Button> buttons(ViewGroup screen) {
        List<Button> found = new ArrayList<>();
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            if (child instanceof Button) {
                found.add((Button) child);
            }
        }
        return found;
    }

    private static ViewGroup shownScreen(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The screen shown is taken to be the last child added to the content view.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void overlayButtonsMessageUnityAndSwitchScreens() {
        Activity activity = Robolectric.setupActivity(SGUnitySampleActivity.class);
        UnityPlayer.messages().clear();
        SGUnitySampleActivity.loadContents();
        // Runs the work queued on the main looper by loadContents before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup identity = shownScreen(activity);
        List<Button> identityButtons = buttons(identity);
        for (Button button : identityButtons) {
            button.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup metrics = shownScreen(activity);
        // The identity screen is detached once the metrics screen is shown.
        assertNull(identity.getParent());
        for (Button button : buttons(metrics)) {
            button.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(identity, shownScreen(activity));
        assertNull(metrics.getParent());
        List<String> sent = UnityPlayer.messages();
        // On each screen, one click sends no message, so the count is each screen's button count
        // minus one, summed. For example, 5 and 4 buttons give 7 messages.
        assertEquals(identityButtons.size() - 1 + buttons(metrics).size() - 1, sent.size());
        assertTrue(sent.contains("Main Camera.JavadologinWithFB(FB login)"));
        assertTrue(sent.contains("Main Camera.JavadoLogEventMap(logevent - map)"));
        for (String message : sent) {
            assertTrue(message, message.startsWith("Main Camera.Java"));
        }
    }

    @Test
    public void unityHostHandsTheLoginResultToFacebook() {
        Facebook before = SGAgent.getFacebookInstance();
        Activity host = Robolectric.setupActivity(SGUnityPlayerNativeActivity.class);
        // Creating the host activity replaces the agent's Facebook instance.
        assertNotSame(before, SGAgent.getFacebookInstance());
        final List<String> heard = new ArrayList<>();
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        SGAgent.loginWithFB(host, new SGWebLoginListener() {
            @Override
            public void onLoginComplete(Bundle values) {
                heard.add("complete");
            }

            @Override
            public void onLoginError(String error) {
                heard.add("error " + error);
            }
        });
        Intent login = shadowOf(host).peekNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(login, Activity.RESULT_CANCELED, new Intent());
        // The cancel is checked without waiting, so onLoginError must have run during
        // receiveResult.
        assertEquals("[error Facebook login canceled]", heard.toString());
    }
}
