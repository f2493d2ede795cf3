package com.Valdador.util;

/** Stand-in for the in-app billing helper's purchase (billing cannot be had). */
public class GooglePurchase {
    private final String mSku;
    private final String mOrderId;
    private final String mDeveloperPayload;

    public GooglePurchase(String sku, String orderId, String developerPayload) {
        mSku = sku;
        mOrderId = orderId;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "GooglePurchase " + mSku + " order " + mOrderId;
    }
}
