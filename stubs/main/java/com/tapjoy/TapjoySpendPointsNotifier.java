package com.tapjoy;

/** Stand-in for the Tapjoy SDK's notifier of the same name (the SDK cannot be had). */
public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
