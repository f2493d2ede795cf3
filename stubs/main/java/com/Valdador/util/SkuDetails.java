package com.Valdador.util;

/** Stand-in for the in-app billing helper's product details (billing cannot be had): a price. */
public class SkuDetails {
    private final String mPrice;

    public SkuDetails(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
