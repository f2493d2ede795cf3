/*
 * Checks that FacebookHelper reports an open session and returns the signed-in user's id after a
 * Facebook login is driven through SGAgent inside a Robolectric activity. setUp resets the static
 * Facebook user list to a single user, Ann, with id 100, and both tests expect that id back. login
 * makes the ProxyAuth component resolvable and then answers the started login activity with
 * RESULT_OK. awaitId polls the helper because the id may not be set yet when the fetch call
 * returns.
 */
package com.Valdador.SlSocialNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sonic.transformed.NativeSubclass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {

    @Before
    public void setUp() {
        Facebook.clearUsers();
        Facebook.addUser("100", "Ann", true);
    }

    private static NativeSubclass start() {
        return Robolectric.buildActivity(NativeSubclass.class).setup().get();
    }

    private static void login(NativeSubclass game) {
        // Registers the ProxyAuth component with the shadow package manager, so an intent aimed at
        // it resolves during the login.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        SGAgent.loginWithFB(game, new SGWebLoginListener() {
            @Override
            public void onLoginComplete(Bundle values) {
            }

            @Override
            public void onLoginError(String error) {
            }
        });
        // Answers the activity the login started with RESULT_OK and an empty Intent. The listener
        // above ignores the outcome, so the tests check the helper's state instead.
        Intent login = shadowOf(game).peekNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent());
    }

    private static String awaitId(FacebookHelper helper) throws InterruptedException {
        // Stops as soon as an id appears. After 100 tries of 50 ms (about 5 s) it returns whatever
        // is there, possibly null, and the caller's assertion shows the failure.
        for (int i = 0; i < 100 && helper.GetSignedInID() == null; i++) {
            Thread.sleep(50);
        }
        return helper.GetSignedInID();
    }

    @Test
    public void signedInIdIsFetchedOnceTheSessionIsOpen() throws Exception {
        NativeSubclass game = start();
        FacebookHelper helper = new FacebookHelper();
        assertFalse(helper.IsSessionOpen());
        login(game);

        // The session is already open, but the id stays null until FetchSignedInID is called.
        assertNull(helper.GetSignedInID());
        assertTrue(helper.IsSessionOpen());
        helper.FetchSignedInID();
        assertEquals("100", awaitId(helper));
    }

    @Test
    public void helperMadeBeforeTheAgentStartsFetchesTheIdToo() throws Exception {
        // a fresh process: the agent has no Facebook instance until the game's start runs its init
        ReflectionHelpers.setStaticField(SGAgent.class, "sharedVars", null);
        ReflectionHelpers.setStaticField(SGAgent.class, "facebook", null);
        // The helper is made while the agent's static state is cleared, before start() runs init.
        // This test still expects the id without ever calling FetchSignedInID.
        FacebookHelper helper = new FacebookHelper();
        login(start());

        assertTrue(helper.IsSessionOpen());
        assertEquals("100", awaitId(helper));
    }
}
