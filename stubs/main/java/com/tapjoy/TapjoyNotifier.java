package com.tapjoy;

/** Stand-in for the Tapjoy SDK's notifier of the same name (the SDK cannot be had). */
public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
