/*
 * Each of the five placement callbacks only records its arguments through Engine.receive; no
 * native code runs.
 */
package stubs.engine;

import com.calvotor.sonic.transformed.PlayHavenHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the native engine's side of PlayHavenHelper's callbacks, recorded by {@link Engine}. */
@Implements(PlayHavenHelper.class)
public class ShadowPlayHavenHelper {

    @Implementation
    protected static void PlayHaven_ContentLoaded(String placementTag) {
        Engine.receive("PlayHaven_ContentLoaded", placementTag);
    }

    @Implementation
    protected static void PlayHaven_ContentFailed(String placementTag) {
        Engine.receive("PlayHaven_ContentFailed", placementTag);
    }

    @Implementation
    protected static void PlayHaven_ContentDismissed(String placementTag) {
        Engine.receive("PlayHaven_ContentDismissed", placementTag);
    }

    @Implementation
    protected static void PlayHaven_RewardCollected(String placementTag, String rewardTag, int rewardQuantity) {
        Engine.receive("PlayHaven_RewardCollected", placementTag, rewardTag, rewardQuantity);
    }

    @Implementation
    protected static void PlayHaven_PurchaseAccepted(String placementTag, String purchaseSKU) {
        Engine.receive("PlayHaven_PurchaseAccepted", placementTag, purchaseSKU);
    }
}
