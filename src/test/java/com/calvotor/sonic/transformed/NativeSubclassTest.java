/*
 * Checks that the package's launcher intent opens NativeSubclass, and that its static callbacks
 * reach the engine stub with their arguments, in call order.
 */
package com.calvotor.sonic.transformed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class NativeSubclassTest {

    @Test
    public void launcherStartsTheGameAndCallbacksReachTheEngine() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent is resolved by the package manager from the manifest's launcher entry.
        assertEquals(NativeSubclass.class.getName(), launch.getComponent().getClassName());

        ActivityController<NativeSubclass> game = Robolectric.buildActivity(NativeSubclass.class, launch).setup();
        assertTrue(game.get().hasWindowFocus() || !game.get().isFinishing());

        // Clearing after setup drops whatever the start itself sent to the engine, leaving only
        // the two calls below.
        Engine.clear();
        NativeSubclass.OnAdvertCallback(5, "coins", 10, 1, "zone");
        NativeSubclass.OnMedioRewards(3);
        assertEquals("[OnAdvertCallback(5, coins, 10, 1, zone), OnMedioRewards(3)]", Engine.calls().toString());
    }
}
