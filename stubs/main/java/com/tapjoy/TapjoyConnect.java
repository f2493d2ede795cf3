package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK's connection (the SDK and its server cannot be had). It keeps the
 * user's Tap Points balance in memory: awards add to it, spends take from it and fail when it is
 * too low. Its offer wall is an empty placeholder that opens and is closed by the user. Answers
 * come on the main thread. The instance exists before a connect, as the game spends points
 * without one.
 */
public class TapjoyConnect {
    private static final String CURRENCY = "Tap Points";
    private static TapjoyConnect instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private int points;
    private TapjoyEarnedPointsNotifier earnedNotifier;
    private TapjoyViewNotifier viewNotifier;

    public static TapjoyConnect getTapjoyConnectInstance() {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
        return instance;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, String> flags, final TapjoyConnectNotifier notifier) {
        final boolean connected = appId != null && secretKey != null;
        Log.i("Tapjoy", "connect " + appId + " " + flags);
        getTapjoyConnectInstance().main.post(new Runnable() {
            public void run() {
                if (connected) {
                    notifier.connectSuccess();
                } else {
                    notifier.connectFail();
                }
            }
        });
    }

    public void enableDisplayAdAutoRefresh(boolean enable) {
        Log.i("Tapjoy", "display ad auto refresh " + enable);
    }

    public void appPause() {
        Log.i("Tapjoy", "pause");
    }

    public void appResume() {
        Log.i("Tapjoy", "resume");
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        earnedNotifier = notifier;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        viewNotifier = notifier;
    }

    public void getTapPoints(final TapjoyNotifier notifier) {
        main.post(new Runnable() {
            public void run() {
                notifier.getUpdatePoints(CURRENCY, points);
            }
        });
    }

    public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier) {
        main.post(new Runnable() {
            public void run() {
                if (amount < 0 || amount > points) {
                    notifier.getSpendPointsResponseFailed("Balance too low: " + points + " " + CURRENCY);
                } else {
                    points -= amount;
                    notifier.getSpendPointsResponse(CURRENCY, points);
                }
            }
        });
    }

    public void awardTapPoints(final int amount, final TapjoyAwardPointsNotifier notifier) {
        main.post(new Runnable() {
            public void run() {
                if (amount < 0) {
                    notifier.getAwardPointsResponseFailed("Amount below zero: " + amount);
                } else {
                    points += amount;
                    notifier.getAwardPointsResponse(CURRENCY, points);
                    if (earnedNotifier != null) {
                        earnedNotifier.earnedTapPoints(amount);
                    }
                }
            }
        });
    }

    public void showOffers(final TapjoyOffersNotifier notifier) {
        main.post(new Runnable() {
            public void run() {
                notifier.getOffersResponse();
                if (viewNotifier != null) {
                    viewNotifier.viewWillOpen(0);
                    viewNotifier.viewDidOpen(0);
                    viewNotifier.viewWillClose(0);
                    viewNotifier.viewDidClose(0);
                }
            }
        });
    }
}
