package com.soldanor.client.android.eventsdk.invite;

/**
 * Receives the number of reward claims available (Inviter.checkAcceptedInviteCount).
 */
interface CountListener {
    void onCount(int totalClaimsAvailable);
}
