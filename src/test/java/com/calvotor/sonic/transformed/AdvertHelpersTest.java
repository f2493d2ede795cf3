/*
 * Checks that each advert helper turns its SDK's events into calls on the stub Engine, asserting
 * those calls as strings. The tests use the game activity and engineAfterIdle from GameTesting;
 * each engineAfterIdle result holds only the calls made since the previous one. Engine.calls is
 * read directly where a callback is invoked on the test thread. Within one helper, the fourth
 * OnAdvertCallback argument is always the same, and the last one is the placement or zone.
 */
package com.calvotor.sonic.transformed;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import com.burstly.lib.conveniencelayer.Burstly;
import com.burstly.lib.conveniencelayer.BurstlyInterstitial;
import com.burstly.lib.conveniencelayer.events.AdClickEvent;
import com.burstly.lib.conveniencelayer.events.AdFailEvent;
import com.playhaven.android.Placement;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.view.PlayHavenView.DismissType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class AdvertHelpersTest extends GameTesting {

    @Test
    public void tapJoyPointsAndOfferWallReachTheEngine() {
        TapJoyHelper tapJoy = TapJoyHelper.getInstance();
        tapJoy.Configure(game, "tapjoy-app", "tapjoy-secret");
        String updated = engineAfterIdle().get(0);
        // The starting balance is not known, so it is read from the first update by stripping
        // non-digits; "TapJoyHelper_PointsUpdated(75)" gives 75. Later totals are checked relative
        // to it.
        int balance = Integer.parseInt(updated.replaceAll("\\D", ""));
        assertEquals("TapJoyHelper_PointsUpdated(" + balance + ")", updated);

        tapJoy.awardPoints(30);
        // Awarding 30 gives balance + 30, and spending 10 then leaves balance + 20.
        assertEquals("[TapJoyHelper_PointsUpdated(" + (balance + 30) + ")]", engineAfterIdle().toString());
        tapJoy.spendPoints(10);
        assertEquals("[TapJoyHelper_PointsConsumed(" + (balance + 20) + ")]", engineAfterIdle().toString());

        tapJoy.requestOfferWall();
        // Opening and closing the offer wall each send a helper call and an OnAdvertCallback, and
        // then the points are refreshed unchanged.
        assertEquals("[TapJoyHelper_OfferWallOpened(), OnAdvertCallback(2, , 0, 2, ), TapJoyHelper_OfferWallClosed(), "
                + "OnAdvertCallback(3, , 0, 2, ), TapJoyHelper_PointsUpdated(" + (balance + 20) + ")]",
                engineAfterIdle().toString());

        tapJoy.onPause();
        tapJoy.onResume();
        // Pausing and resuming fetches the points again, still balance + 20.
        assertEquals("[TapJoyHelper_PointsUpdated(" + (balance + 20) + ")]", engineAfterIdle().toString());
    }

    @Test
    public void playHavenContentIsPreloadedAndShownThroughTheGame() {
        PlayHavenHelper playHaven = PlayHavenHelper.getInstance();
        playHaven.Configure(game, "ph-token", "ph-secret", "ph-project");
        playHaven.OpenRequest();
        playHaven.PreLoadPlacement("more_games");
        // Preloading reports content loaded for that placement only, with no dismissal.
        assertEquals("[PlayHaven_ContentLoaded(more_games)]", engineAfterIdle().toString());

        playHaven.RequestPlacement("gamelaunch");
        // Requesting a placement shows it through the game, so it is reported loaded and then
        // dismissed.
        assertEquals("[PlayHaven_ContentLoaded(gamelaunch), PlayHaven_ContentDismissed(gamelaunch)]",
                engineAfterIdle().toString());
    }

    @Test
    public void playHavenDismissalsReportEachRewardAndPurchase() {
        PlayHavenHelper playHaven = PlayHavenHelper.getInstance();
        Placement placement = new Placement("shop");
        Bundle rewards = new Bundle();
        rewards.putParcelableArrayList("data.reward", new ArrayList<>(Arrays.asList(new Reward("coins", 50), new Reward("gems", 2))));
        Bundle purchases = new Bundle();
        purchases.putParcelableArrayList("data.purchase", new ArrayList<>(Arrays.asList(new Purchase("car_red", "Red car"))));

        // A Reward dismissal reports every reward in data.reward, and with a null bundle it
        // reports None and -1. Purchase works the same way with data.purchase and None. Closed
        // ignores the bundle and reports a plain dismissal.
        playHaven.contentDismissed(placement, DismissType.Reward, rewards);
        playHaven.contentDismissed(placement, DismissType.Reward, null);
        playHaven.contentDismissed(placement, DismissType.Purchase, purchases);
        playHaven.contentDismissed(placement, DismissType.Purchase, null);
        playHaven.contentDismissed(placement, DismissType.Closed, rewards);
        // A content failure is reported with the placement name only.
        playHaven.contentFailed(placement, new PlayHavenException("no content"));
        assertEquals("[PlayHaven_RewardCollected(shop, coins, 50), PlayHaven_RewardCollected(shop, gems, 2), "
                + "PlayHaven_RewardCollected(shop, None, -1), PlayHaven_PurchaseAccepted(shop, car_red), "
                + "PlayHaven_PurchaseAccepted(shop, None), PlayHaven_ContentDismissed(shop), PlayHaven_ContentFailed(shop)]",
                Engine.calls().toString());
    }

    @Test
    public void applifierVideoIsShownWhenCampaignsArrive() {
        ApplifierHelper applifier = ApplifierHelper.getInstance();
        applifier.Configure("applifier-game");
        applifier.RequestVideo(game, "video-zone");
        applifier.OnResume(game);
        assertEquals("[OnAdvertCallback(6, , 0, 4, video-zone), OnAdvertCallback(2, , 0, 4, video-zone), "
                + "OnAdvertCallback(3, , 0, 4, video-zone)]", engineAfterIdle().toString());
    }

    @Test
    public void applifierRewardKeyIsRewardColonQuantity() {
        ApplifierHelper applifier = ApplifierHelper.getInstance();
        applifier.RequestVideo(game, "video-zone");
        Engine.clear();
        // Key "Coins:5" with false is split into reward Coins and quantity 5, giving event 5. The
        // same key with true gives event 0. A key with no colon, with two colons, or null gives
        // event 1 with an empty reward, as does a failed campaign fetch.
        applifier.onVideoCompleted("Coins:5", false);
        applifier.onVideoCompleted("Coins:5", true);
        applifier.onVideoCompleted("Coins", false);
        applifier.onVideoCompleted("a:b:c", false);
        applifier.onVideoCompleted(null, false);
        applifier.onCampaignsFetchFailed();
        assertEquals("[OnAdvertCallback(5, Coins, 5, 4, video-zone), OnAdvertCallback(0, , 0, 4, video-zone), "
                + "OnAdvertCallback(1, , 0, 4, video-zone), OnAdvertCallback(1, , 0, 4, video-zone), "
                + "OnAdvertCallback(1, , 0, 4, video-zone), OnAdvertCallback(1, , 0, 4, video-zone)]",
                Engine.calls().toString());
    }

    @Test
    public void everyplayMetadataIsMergedWhenARecordingStops() {
        EveryplayHelper everyplay = EveryplayHelper.getInstance();
        everyplay.Configure(game, "everyplay-app", "everyplay-secret", "https://everyplay.example/");
        everyplay.AddMetaData("track", "harbour");
        everyplay.AddMetaData("track", "hills");
        // Adding "track" twice keeps the last value, hills. After ClearMetaData, the second stop
        // logs no developer data line.
        everyplay.onEveryplayRecordingStopped();
        everyplay.ClearMetaData();
        everyplay.onEveryplayRecordingStopped();

        List<String> merged = new ArrayList<>();
        // Keeps only the "session developer data" lines from the Everyplay log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Everyplay")) {
            if (item.msg.startsWith("session developer data")) {
                merged.add(item.msg);
            }
        }
        assertEquals("[session developer data {track=hills}]", merged.toString());
    }

    @Test
    public void burstlyInterstitialEventsReachTheEngine() {
        Burstly.init(game, "burstly-app");
        BurstlyInterstitial interstitial = new BurstlyInterstitial(game, "race-end", "BL-Interstitial-0", false);
        MyBurstlyListener listener = new MyBurstlyListener();
        interstitial.addBurstlyListener(listener);
        interstitial.cacheAd();
        interstitial.showAd();
        assertEquals("[OnAdvertCallback(2, , 0, 1, race-end), OnAdvertCallback(2, , 0, 1, race-end), "
                + "OnAdvertCallback(3, , 0, 1, race-end)]", engineAfterIdle().toString());

        // These listener methods are called directly on the test thread, so Engine.calls is read
        // without idling. The two events together add a single callback.
        listener.onClick(interstitial, new AdClickEvent());
        listener.onFail(interstitial, new AdFailEvent());
        assertEquals("[OnAdvertCallback(1, , 0, 1, race-end)]", Engine.calls().toString());
    }
}
