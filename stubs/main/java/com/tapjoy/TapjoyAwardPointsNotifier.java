package com.tapjoy;

/** Stand-in for the Tapjoy SDK's notifier of the same name (the SDK cannot be had). */
public interface TapjoyAwardPointsNotifier {
    void getAwardPointsResponse(String currencyName, int pointTotal);

    void getAwardPointsResponseFailed(String error);
}
