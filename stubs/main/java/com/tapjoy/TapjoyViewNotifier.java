package com.tapjoy;

/** Stand-in for the Tapjoy SDK's notifier of the same name (the SDK cannot be had). */
public interface TapjoyViewNotifier {
    void viewDidClose(int viewType);

    void viewDidOpen(int viewType);

    void viewWillClose(int viewType);

    void viewWillOpen(int viewType);
}
