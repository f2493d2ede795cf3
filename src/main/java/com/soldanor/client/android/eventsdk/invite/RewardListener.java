/*
 * Callback base whose two no-op methods let a subclass override only the reward notification it
 * needs, single or batched.
 */
package com.soldanor.client.android.eventsdk.invite;

import com.soldanor.client.android.eventsdk.invite.model.Campaign;
import com.soldanor.client.android.eventsdk.invite.model.Invite;

import java.util.HashMap;
import java.util.List;

public abstract class RewardListener {
    public void onReward(Invite invite, Campaign campaign) {}
    public void onRewards(List<Invite> invites, HashMap<String, Campaign> changedCampaignMap, int totalClaimsAvailable) {}
}
