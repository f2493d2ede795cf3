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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {

    @Test
    public void signedInIdIsFetchedOnceTheSessionIsOpen() throws Exception {
        Facebook.clearUsers();
        Facebook.addUser("100", "Ann", true);
        NativeSubclass game = Robolectric.buildActivity(NativeSubclass.class).setup().get();
        FacebookHelper helper = new FacebookHelper();
        assertFalse(helper.IsSessionOpen());

        shadowOf(game.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        SGAgent.loginWithFB(game, new SGWebLoginListener() {
            @Override
            public void onLoginComplete(Bundle values) {
            }

            @Override
            public void onLoginError(String error) {
            }
        });
        Intent login = shadowOf(game).peekNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent());

        assertNull(helper.GetSignedInID());
        assertTrue(helper.IsSessionOpen());
        helper.FetchSignedInID();
        for (int i = 0; i < 100 && helper.GetSignedInID() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("100", helper.GetSignedInID());
    }
}
