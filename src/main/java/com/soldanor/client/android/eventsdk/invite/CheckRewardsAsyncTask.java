/*
 * Background task that finds invites with claims still available and reports them to a
 * RewardListener. It first indexes the campaigns by campaign ID, then walks the invites. It calls
 * onReward once for each invite with claims left, then calls onRewards once with those invites,
 * their campaigns keyed by ID and the summed claim count. Both callbacks run on the background
 * thread.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.os.AsyncTask;

import com.soldanor.client.android.eventsdk.invite.model.Campaign;
import com.soldanor.client.android.eventsdk.invite.model.Invite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CheckRewardsAsyncTask extends AsyncTask<Void, Void, Void> {
	private List<Invite> m_invites;
	private List<Campaign> m_campaigns;
	private RewardListener m_listener;

	public CheckRewardsAsyncTask(List<Invite> invites,
			List<Campaign> campaigns, RewardListener listener) {
		m_invites = invites;
		m_campaigns = campaigns;
		m_listener = listener;
	}

	@Override
	protected Void doInBackground(Void... args) {
		List<Invite> acceptedInvites = new ArrayList<Invite>();
		Map<String, Campaign> campaignMap = new HashMap<String, Campaign>();
		HashMap<String, Campaign> acceptedCampaignMap = new HashMap<String, Campaign>();
		for (Campaign campaign : m_campaigns) {
			campaignMap.put(campaign.getCampaignId(), campaign);
		}

		int totalClaimsAvailable = 0;

		for (Invite invite : m_invites) {
			String campaignId = invite.getCampaignId();
			Campaign campaign = campaignMap.get(campaignId);

			int claimAvailableCount = invite.getClaimAvailableCount();
			if (claimAvailableCount > 0) {
				acceptedInvites.add(invite);
				// Campaign is null when no campaign has this invite's ID, and the map stores that
				// null. Example: claim counts 2, 0, 3 give two accepted invites and a total of 5.
				acceptedCampaignMap.put(campaignId, campaign);
				m_listener.onReward(invite, campaign);
				totalClaimsAvailable += claimAvailableCount;
			}
		}

		m_listener.onRewards(acceptedInvites, acceptedCampaignMap,
				totalClaimsAvailable);

		return null;
	}
}
