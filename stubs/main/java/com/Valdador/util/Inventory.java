package com.Valdador.util;

/** Stand-in for the in-app billing helper's inventory (billing cannot be had): empty, as nothing is owned. */
public class Inventory {
    public boolean hasDetails(String sku) {
        return false;
    }

    public GooglePurchase getPurchase(String sku) {
        return null;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
