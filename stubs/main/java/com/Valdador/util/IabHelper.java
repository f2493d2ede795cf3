package com.Valdador.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.List;

/**
 * Stand-in for the in-app billing helper (Google Play billing cannot be had). It answers unpaid:
 * setup succeeds, the store knows no product and owns nothing, a purchase flow ends at once as
 * billing unavailable when no store purchase screen is installed, else asks that screen and,
 * whatever comes back, ends without a purchase, and nothing can be consumed. Response codes are
 * the billing service's.
 */
public class IabHelper {
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private static final String[] RESPONSES = {"OK", "User Canceled", "Service Unavailable", "Billing Unavailable",
            "Item Unavailable", "Developer Error", "Error", "Item Already Owned", "Item Not Owned"};

    private final Context mContext;
    private String mTag = "IabHelper";
    private boolean mDebug;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, GooglePurchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(GooglePurchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<GooglePurchase> purchases, List<IabResult> results);
    }

    /**
     * The key is ignored here, unlike the sample billing helper, which keeps it to verify purchase
     * signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebug = enable;
        mTag = tag;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        log("setup for " + mContext.getPackageName());
        // Reports success at once, before startSetup returns; the sample helper binds to the
        // billing service first and reports only once that connection is made.
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        log("inventory of " + moreSkus + ": nothing known, nothing owned");
        return new Inventory();
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        log("purchase " + sku);
        Intent purchase = new Intent(PURCHASE_ACTION).putExtra("sku", sku);
        if (purchase.resolveActivity(activity.getPackageManager()) == null) {
            listener.onIabPurchaseFinished(new IabResult(3, null), null);
            return;
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        activity.startActivityForResult(purchase, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        int response = resultCode == Activity.RESULT_CANCELED ? 1 : 3;
        listener.onIabPurchaseFinished(new IabResult(response, "Nothing was bought."), null);
        return true;
    }

    public void consumeAsync(final GooglePurchase purchase, final OnConsumeFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(8, "Nothing is owned."));
            }
        });
    }

    /**
     * Any negative code gives Unknown here, whereas the sample helper has its own messages for its
     * negative helper error codes.
     */
    public static String getResponseDesc(int code) {
        return code >= 0 && code < RESPONSES.length ? code + ":" + RESPONSES[code] : code + ":Unknown";
    }

    private void log(String text) {
        if (mDebug) {
            Log.d(mTag, text);
        }
    }
}
