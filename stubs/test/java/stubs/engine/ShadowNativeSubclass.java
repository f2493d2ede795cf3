/*
 * Static callbacks only record their arguments in Engine; no native code runs.
 */
package stubs.engine;

import com.calvotor.sonic.transformed.NativeSubclass;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native engine's side of NativeSubclass's callbacks, recorded by {@link Engine}. */
@Implements(NativeSubclass.class)
public class ShadowNativeSubclass extends ShadowNativeActivity {

    @Implementation
    protected static void OnAdvertCallback(int event, String reward, int quantity, int network, String zone) {
        Engine.receive("OnAdvertCallback", event, reward, quantity, network, zone);
    }

    @Implementation
    protected static void OnMedioRewards(int totalClaims) {
        Engine.receive("OnMedioRewards", totalClaims);
    }
}
