package com.tapjoy;

/** Stand-in for the Tapjoy SDK's notifier of the same name (the SDK cannot be had). */
public interface TapjoyEarnedPointsNotifier {
    void earnedTapPoints(int amount);
}
