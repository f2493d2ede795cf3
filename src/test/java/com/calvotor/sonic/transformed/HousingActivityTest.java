/*
 * Drives HousingActivity through Robolectric and reads the OnAdvertCallback calls that the engine
 * stub records. The start helper clears the stub, runs the activity up to resumed and idles the
 * main looper so posted work has landed before the checks. Each test compares the recorded calls
 * as one string, where an empty string argument shows as nothing between two commas.
 */
package com.calvotor.sonic.transformed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class HousingActivityTest {

    private static ActivityController<HousingActivity> start(Intent intent) {
        Engine.clear();
        ActivityController<HousingActivity> screen = Robolectric.buildActivity(HousingActivity.class, intent).setup();
        // Without this idle, callbacks the activity posts to the main thread would not yet be in
        // Engine.calls().
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void zoneAdvertIsShownAndTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HousingActivity.class).putExtra("ZoneName", "pit-stop");
        ActivityController<HousingActivity> screen = start(intent);
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        // With a ZoneName extra the screen finishes itself. By its destroy it has reported codes
        // 6, 2 and 3 in that order, each with 3 as fourth argument and the zone last.
        assertEquals("[OnAdvertCallback(6, , 0, 3, pit-stop), OnAdvertCallback(2, , 0, 3, pit-stop), "
                + "OnAdvertCallback(3, , 0, 3, pit-stop)]", Engine.calls().toString());
    }

    @Test
    public void closingWithoutAnAdvertReportsOneFailure() {
        ActivityController<HousingActivity> screen = start(new Intent(RuntimeEnvironment.getApplication(), HousingActivity.class));
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        // Without a ZoneName extra there is exactly one callback, with code 1 and a null zone. An
        // unrelated extra, checked next, gives the same.
        assertEquals("[OnAdvertCallback(1, , 0, 3, null)]", Engine.calls().toString());

        ActivityController<HousingActivity> noZone = start(new Intent(RuntimeEnvironment.getApplication(), HousingActivity.class).putExtra("Other", 1));
        assertTrue(noZone.get().isFinishing());
        noZone.destroy();
        assertEquals("[OnAdvertCallback(1, , 0, 3, null)]", Engine.calls().toString());

        Engine.clear();
        Intent leftEarly = new Intent(RuntimeEnvironment.getApplication(), HousingActivity.class).putExtra("ZoneName", "pit-stop");
        // Created and destroyed without ever being resumed, the screen still reports code 1 once,
        // now carrying the zone it was given.
        Robolectric.buildActivity(HousingActivity.class, leftEarly).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[OnAdvertCallback(1, , 0, 3, pit-stop)]", Engine.calls().toString());
    }

    @Test
    public void rewardIsFollowedByTheEndOfTheRewardSequence() {
        // The helper is a singleton, so the zone bound here is the one the reward reports. A
        // reward of 25 coins gives code 5 with both values, then code 0 with empty values.
        MoPubHelper mopub = MoPubHelper.getInstance();
        mopub.createInterstitial(Robolectric.buildActivity(HousingActivity.class).get(), "bonus");
        Engine.clear();
        mopub.onInterstitialReward(null, "coins", 25);
        assertEquals("[OnAdvertCallback(5, coins, 25, 3, bonus), OnAdvertCallback(0, , 0, 3, bonus)]", Engine.calls().toString());
    }
}
