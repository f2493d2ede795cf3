package com.soldanor.client.android.eventsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's com.android.vending.INSTALL_REFERRER broadcast and stores its referrer,
 * which the next flush logs once.
 */
public final class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventUtils.setReferrer(context, intent.getStringExtra("referrer"));
    }
}
