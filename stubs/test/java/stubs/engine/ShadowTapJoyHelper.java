/*
 * Four offer-wall and points callbacks only record their arguments in Engine.
 */
package stubs.engine;

import com.calvotor.sonic.transformed.TapJoyHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native engine's side of TapJoyHelper's callbacks, recorded by {@link Engine}. */
@Implements(TapJoyHelper.class)
public class ShadowTapJoyHelper {

    @Implementation
    protected static void TapJoyHelper_OfferWallClosed() {
        Engine.receive("TapJoyHelper_OfferWallClosed");
    }

    @Implementation
    protected static void TapJoyHelper_OfferWallOpened() {
        Engine.receive("TapJoyHelper_OfferWallOpened");
    }

    @Implementation
    protected static void TapJoyHelper_PointsUpdated(int points) {
        Engine.receive("TapJoyHelper_PointsUpdated", points);
    }

    @Implementation
    protected static void TapJoyHelper_PointsConsumed(int points) {
        Engine.receive("TapJoyHelper_PointsConsumed", points);
    }
}
