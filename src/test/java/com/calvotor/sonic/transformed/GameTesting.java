package com.calvotor.sonic.transformed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.List;
import org.junit.Before;
import org.robolectric.Robolectric;
import stubs.engine.Engine;

/** The game started for each test, the engine's calls of the start left out. */
public abstract class GameTesting {

    protected NativeSubclass game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(NativeSubclass.class).setup().get();
        Engine.clear();
    }

    /** The engine's calls once the main looper has run; they are cleared after. */
    static List<String> engineAfterIdle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = Engine.calls();
        Engine.clear();
        return calls;
    }
}
