/*
 * Checks AppPurchasePlatform's billing flow under Robolectric, with IabHelper subclasses set
 * through the static mHelper field, reading results from the stub Engine's recorded calls. Each
 * test builds a game activity, initialises a new platform on it and clears Engine, so only calls
 * made during the test are asserted. The cases are a store where nothing is paid, a store that
 * owns one item and sells everything, a product query that throws, and the VIP check on install
 * time.
 */
package com.calvotor.sonic.transformed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.Valdador.util.GooglePurchase;
import com.Valdador.util.IabHelper;
import com.Valdador.util.IabResult;
import com.Valdador.util.Inventory;
import com.Valdador.util.SkuDetails;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResolveInfo;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class AppPurchasePlatformTest {

    private NativeSubclass game;
    private AppPurchasePlatform store;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(NativeSubclass.class).setup().get();
        store = new AppPurchasePlatform();
        store.Initialise(game);
        Engine.clear();
    }

    @Test
    public void billingAnswersUnpaid() {
        assertTrue(store.IsAvailable() && store.IsReady());
        store.RequestProductData(new String[] {"gold", "vip"}, game, 5);
        // Both products come back with an empty list, and the cost of gold reads 0.00.
        assertEquals("[OnUpdateProducts(true, [], 5)]", Engine.calls().toString());
        assertEquals("0.00", store.GetProductCost("gold"));

        // No activity handles IabHelper.PURCHASE_ACTION yet, so this purchase ends at once with
        // OnPurchaseItem(3, null, 7).
        store.RequestPurchase("gold", game, 7);
        assertEquals("[OnUpdateProducts(true, [], 5), OnPurchaseItem(3, null, 7)]", Engine.calls().toString());
        // With an activity registered for the purchase action, the next request starts the store
        // screen for result with request code 9.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(IabHelper.PURCHASE_ACTION),
                ShadowResolveInfo.newResolveInfo("Store", "com.android.vending", "com.android.vending.Purchase"));
        store.RequestPurchase("gold", game, 9);
        assertTrue(store.IsPurchasing());
        ShadowActivity.IntentForResult storeScreen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(IabHelper.PURCHASE_ACTION, storeScreen.intent.getAction());
        assertEquals(9, storeScreen.requestCode);
        // Cancelling the store screen makes the platform ready again and reports OnPurchaseItem(1,
        // null, 9).
        shadowOf(game).receiveResult(storeScreen.intent, Activity.RESULT_CANCELED, null);
        assertTrue(store.IsReady());
        assertEquals("[OnUpdateProducts(true, [], 5), OnPurchaseItem(3, null, 7), OnPurchaseItem(1, null, 9)]", Engine.calls().toString());
    }

    /** A store, set up by the test alone, that owns "vip" and sells everything. */
    private static class PaidStore extends IabHelper {
        PaidStore(Context context) {
            super(context, "test");
        }

        @Override
        public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
            return new Inventory() {
                @Override
                public boolean hasDetails(String sku) {
                    return true;
                }

                @Override
                public GooglePurchase getPurchase(String sku) {
                    // Only vip is owned, with order-1 and an empty payload, and every SKU has
                    // details priced 0.99.
                    return sku.equals("vip") ? new GooglePurchase("vip", "order-1", "") : null;
                }

                @Override
                public SkuDetails getSkuDetails(String sku) {
                    return new SkuDetails("0.99");
                }
            };
        }

        @Override
        public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
            // Finishes the purchase at once with response 0 and order-2, passing the extra data on
            // as the payload, without starting any activity.
            listener.onIabPurchaseFinished(new IabResult(0, null), new GooglePurchase(sku, "order-2", extraData));
        }
    }

    @Test
    public void ownedAndBoughtItemsReachTheEngineAndPlayHaven() {
        // mHelper is static, so this store serves the platform built in startGame.
        AppPurchasePlatform.mHelper = new PaidStore(game);
        store.RequestProductData(new String[] {"gold", "vip"}, game, 5);
        assertEquals("0.99", store.GetProductCost("gold"));
        store.RequestPurchase("gold", game, 9);
        store.RequestConsumePurchase("vip", game, 11);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.IsReady());
        // The owned vip is reported with 7 under the product request's code 5, before the product
        // update. The gold purchase is reported with 0 under code 9, and consuming vip with code
        // 11 adds no engine call.
        assertEquals("[OnPurchaseItem(7, vip, 5), OnUpdateProducts(true, [gold, vip], 5), OnPurchaseItem(0, gold, 9)]",
                Engine.calls().toString());
        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayHaven")) {
            tracked.add(item.msg);
        }
        // PlayHaven's log shows the owned vip tracked as Owned and the bought gold as Bought, each
        // with its order and an empty payload.
        assertEquals("[track purchase vip Owned in GooglePlay order order-1 payload , "
                + "track purchase gold Bought in GooglePlay order order-2 payload ]", tracked.toString());
    }

    @Test
    public void failedProductQueryIsReported() {
        AppPurchasePlatform.mHelper = new IabHelper(game, "test") {
            @Override
            public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
                // Every inventory query throws.
                throw new IllegalStateException("no connection");
            }
        };
        store.RequestProductData(new String[] {"gold"}, game, 5);
        // After the failure the platform is not ready. The second request, with code 6, adds no
        // engine call, so only the first failure is recorded.
        assertFalse(store.IsReady());
        store.RequestProductData(new String[] {"gold"}, game, 6);
        assertEquals("[OnUpdateProducts(false, [null], 5)]", Engine.calls().toString());
    }

    @Test
    public void vipIsForInstallsBefore28February2014() {
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        // GregorianCalendar counts months from 0, so 1 is the second month. The two install times
        // are one day apart, and only the earlier one grants VIP access.
        info.firstInstallTime = new GregorianCalendar(2014, 1, 27).getTimeInMillis();
        assertTrue(store.IsVIPAccess(game));
        info.firstInstallTime = new GregorianCalendar(2014, 1, 28).getTimeInMillis();
        assertFalse(store.IsVIPAccess(game));
    }
}
