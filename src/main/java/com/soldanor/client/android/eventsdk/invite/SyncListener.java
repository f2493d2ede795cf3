package com.soldanor.client.android.eventsdk.invite;

/**
 * Told by Inviter when a sync has finished, whether or not it brought new data.
 */
public interface SyncListener {
    void onSync();
}
