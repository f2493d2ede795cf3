package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soldanor.client.android.eventsdk.EventUtils;
import com.soldanor.client.android.eventsdk.invite.model.AcceptedInvite;
import com.soldanor.client.android.eventsdk.invite.model.Campaign;
import com.soldanor.client.android.eventsdk.invite.model.Invite;
import com.soldanor.client.android.eventsdk.invite.model.InviteStatus;
import com.soldanor.client.android.eventsdk.invite.model.ReportingType;
import com.soldanor.client.android.eventsdk.invite.model.SyncResponse;
import com.soldanor.client.android.eventsdk.invite.model.SyncResponseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Opens the invite screen, caches campaigns and invites from sync, and claims rewards. The caches
 * and listener lists are read and written from onPostExecute, which AsyncTask runs on the main
 * thread; only the m_syncTask check is synchronized.
 */
public class Inviter
{
  private static final String CLASS_TAG = Inviter.class.getName();
  
  public final static String ACTION_INVITE = "com.soldanor.client.android.event.invite.INVITE";
  
  static final String EXTRA_CAMPAIGN = "com.soldanor.client.android.event.invite.CAMPAIGN";
  /**
   * Same string as ACTION_INVITE, but one is an extra key and the other an intent action, so they
   * do not collide.
   */
  static final String EXTRA_INVITE = "com.soldanor.client.android.event.invite.INVITE";
  static final String EXTRA_FRIENDSHIP = "com.soldanor.client.android.event.invite.FRIENDSHIP";
  static final String EXTRA_CONTACT = "com.soldanor.client.android.event.invite.CONTACT";

  static final String CHANNEL = "channel";
  static final String CHANNEL_FACEBOOK = "FACEBOOK";
  static final String CHANNEL_SMS = "SMS";
  static final String CHANNEL_EMAIL = "EMAIL";
  static final String CHANNEL_TWITTER = "TWITTER";

  /**
   * Both stay null until a sync returns a response; the getters then return null, not an empty
   * list.
   */
  private List<Campaign> m_campaigns = null;
  private List<Invite> m_invites = null;

  private List<SyncListener> m_syncListeners = new ArrayList<SyncListener>();
  private List<SyncListener> m_nextSyncListeners = new ArrayList<SyncListener>();
  private SyncRestAsyncTask m_syncTask;

  public void invite(Context context)
  {
    invite(context, null);
  }

  public void invite(Activity activity, int requestCode)
  {
    // start the invite activity
    Intent intent = new Intent(ACTION_INVITE, null, activity, InviteUI.class);

    // start activity and pass in the request code
    activity.startActivityForResult(intent, requestCode);
  }

  public void invite(Context context, Campaign campaign)
  {
    // start the invite activity
    Intent intent = new Intent(ACTION_INVITE, null, context, InviteUI.class);
    intent.putExtra(EXTRA_CAMPAIGN, campaign);
    context.startActivity(intent);
  }

  /**
   * Retrieves the invites that have claims available on campaigns with a {@link ReportingType} of CLIENT.
   */
  public void checkForRewards(Context context, final RewardListener listener)
  {
    // A one-off sync that leaves the cache and the sync listeners untouched. A null wrapper or
    // response means the listener is never called.
    SyncRestAsyncTask syncTask = new SyncRestAsyncTask()
    {
      @Override
      protected void onPostExecute(SyncResponseWrapper wrapper)
      {
        if (wrapper != null && wrapper.getSyncResponse() != null)
        {
          List<Invite> invites = wrapper.getSyncResponse().getInvites();
          List<Campaign> campaigns = wrapper.getSyncResponse().getCampaigns();
          checkAcceptedInvites(listener, invites, campaigns);
        }
      }
    };

    syncTask.execute();
  }

  /**
   * Accepts an invite.  Invites that are accepted will always have all their rewards accepted.
   */
  public void acceptRewards(final Invite invite)
  {
    acceptRewards(invite, (AcceptedRewardListener) null);
  }

  /**
   * Accepts an invite.  Invites that are accepted will always have all their rewards accepted.  Will also fire a listener with the result.
   */
  public void acceptRewards(final Invite invite, final AcceptedRewardListener listener)
  {
    AcceptedInvite acceptedInvite = inviteToAcceptedInvite(invite);

    AcceptRewardAsyncTask acceptRewardAsyncTask = new AcceptRewardAsyncTask()
    {
      @Override
      protected void onPostExecute(JsonSuccess result)
      {
        // A null result counts as failure; any non-null JsonSuccess counts as success.
        boolean success = result != null;
        if (listener != null)
        {
          listener.onAccept(invite, success);
        }
      }
    };
    acceptRewardAsyncTask.execute(acceptedInvite);
  }

  public void acceptRewards(final Invite invite, int claimCount)
  {
    acceptRewards(invite, claimCount, null);
  }

  public void acceptRewards(final Invite invite, int claimCount, final AcceptedRewardListener listener)
  {
    AcceptedInvite acceptedInvite = inviteToAcceptedInvite(invite);
    // Requests above the available count are clamped, so asking for 5 with 3 available claims 3.
    // Zero or negative counts pass through unchanged.
    if (claimCount > invite.getClaimAvailableCount())
    {
      Log.e(CLASS_TAG, "Tried to claim more rewards than available for an invite!");
      claimCount = invite.getClaimAvailableCount();
    }
    acceptedInvite.setClaimCount(claimCount);

    AcceptRewardAsyncTask acceptRewardAsyncTask = new AcceptRewardAsyncTask()
    {
      @Override
      protected void onPostExecute(JsonSuccess result)
      {
        boolean success = result != null;
        if (listener != null)
        {
          listener.onAccept(invite, success);
        }
      }
    };
    acceptRewardAsyncTask.execute(acceptedInvite);
  }

  /**
   * Accepts a list of invites.  Invites that are accepted will always have all their rewards accepted.
   */
  public void acceptRewards(final List<Invite> invites)
  {
    acceptRewards(invites, (AcceptedRewardListener) null);
  }

  /**
   * Accepts a list of invites.  Invites that are accepted will always have all their rewards accepted.  Will also fire a listener with the result.
   */
  public void acceptRewards(final List<Invite> invites, final AcceptedRewardListener listener)
  {
    // A null or empty list returns without calling the listener.
    if (invites == null || invites.size() == 0)
    {
      return;
    }

    // All invites go out in one task execution, so the listener fires once for the whole list.
    AcceptedInvite acceptedInvites[] = new AcceptedInvite[invites.size()];
    for (int i = 0; i < invites.size(); i++)
    {
      acceptedInvites[i] = inviteToAcceptedInvite(invites.get(i));
    }

    AcceptRewardAsyncTask acceptRewardAsyncTask = new AcceptRewardAsyncTask()
    {
      @Override
      protected void onPostExecute(JsonSuccess result)
      {
        boolean success = result != null;
        if (listener != null)
        {
          listener.onAccept(invites, success);
        }
      }
    };
    acceptRewardAsyncTask.execute(acceptedInvites);
  }

  private static AcceptedInvite inviteToAcceptedInvite(Invite invite)
  {
    AcceptedInvite acceptedInvite = new AcceptedInvite();
    acceptedInvite.setInviteId(invite.getInviteId());
    acceptedInvite.setClaimCount(invite.getClaimAvailableCount());
    return acceptedInvite;
  }

  /**
   * A convenience method to retrieve ONLY the number of rewards available.  The listener is not called if there
   * are no invites or campaigns.
   */
  void checkAcceptedInviteCount(final CountListener listener)
  {
    SyncRestAsyncTask syncTask = new SyncRestAsyncTask()
    {
      @Override
      protected void onPostExecute(SyncResponseWrapper wrapper)
      {
        if (wrapper != null && wrapper.getSyncResponse() != null)
        {
          List<Invite> invites = wrapper.getSyncResponse().getInvites();
          List<Campaign> campaigns = wrapper.getSyncResponse().getCampaigns();
          // Empty or null data skips the count listener entirely. A count of 0 is still reported
          // when data exists but no invite qualifies.
          if (invites == null || campaigns == null || invites.size() <= 0 || campaigns.size() <= 0)
          {
            return;
          }
          RewardListener rewardListener = new RewardListener()
          {
            @Override
            public void onRewards(List<Invite> invites, HashMap<String, Campaign> changedRewardMap, int totalClaimsAvailable)
            {
              listener.onCount(totalClaimsAvailable);
            }
          };
          checkAcceptedInvites(rewardListener, invites, campaigns);
        }
      }
    };

    syncTask.execute();
  }

  /**
   * An invite qualifies when its campaign is present, reports CLIENT and has claims left. onReward
   * fires once per match, then onRewards fires once. For example, qualifying invites with 2 and 3
   * claims give a total of 5. Empty or null input returns without calling the listener.
   */
  private void checkAcceptedInvites(RewardListener listener, List<Invite> invites, List<Campaign> campaigns)
  {
    if (invites == null || invites.size() == 0 || campaigns == null || campaigns.size() == 0)
    {
      return;
    }
    List<Invite> acceptedInvites = new ArrayList<Invite>();
    HashMap<String, Campaign> acceptedCampaignMap = new HashMap<String, Campaign>();
    HashMap<String, Campaign> campaignMap = new HashMap<String, Campaign>();
    for (Campaign campaign : campaigns)
    {
      campaignMap.put(campaign.getCampaignId(), campaign);
    }

    int totalClaimsAvailable = 0;
    for (Invite invite : invites)
    {
      String campaignId = invite.getCampaignId();
      Campaign campaign = campaignMap.get(campaignId);
      // confirm that this campaign has client side reporting, and that we have
      // at least one claim available
      if (campaign != null && campaign.getReportingType() == ReportingType.CLIENT && invite.getClaimAvailableCount() > 0)
      {
        acceptedInvites.add(invite);
        // Keyed by campaign id, so several invites in one campaign leave a single entry. With
        // duplicate campaign ids, the later campaign wins in campaignMap.
        acceptedCampaignMap.put(campaign.getCampaignId(), campaign);
        totalClaimsAvailable += invite.getClaimAvailableCount();
        listener.onReward(invite, campaign);
      }
    }
    listener.onRewards(acceptedInvites, acceptedCampaignMap, totalClaimsAvailable);
  }

  /**
   * Returns an unmodifiable view of the invites
   */
  public List<Invite> getInvites()
  {
    // This call starts a background sync (unless one is running) and returns right away with the
    // cache from the previous sync, or null before any sync has succeeded.
    syncIfNeeded();
    return m_invites == null ? null : Collections.unmodifiableList(m_invites);
  }

  private boolean needsSync()
  {
    return !lastSyncWasRecent() || m_invites == null || m_campaigns == null;
  }

  private boolean lastSyncWasRecent()
  {
    return false;
  }

  /**
   * Returns an unmodifiable view of the campaigns
   */
  public List<Campaign> getCampaigns()
  {
    syncIfNeeded();
    return m_campaigns == null ? null : Collections.unmodifiableList(m_campaigns);
  }

  /**
   * Sync the dashboard if we need to.
   */
  public void syncIfNeeded()
  {
    if (needsSync())
    {
      sync();
    }
  }

  /**
   * A nextSync listener will only be called once, then will be removed
   */
  public void addNextSyncListener(SyncListener listener)
  {
    m_nextSyncListeners.add(listener);
  }

  public void removeNextSyncListener(SyncListener listener)
  {
    m_nextSyncListeners.remove(listener);
  }

  public void addSyncListener(SyncListener listener)
  {
    m_syncListeners.add(listener);
  }

  public void removeSyncListener(SyncListener listener)
  {
    m_syncListeners.remove(listener);
  }

  /**
   * Forces a sync, unless one is already running
   */
  public void sync()
  {
    // A call made while a task is in flight is dropped; that caller sees the result only through
    // the registered listeners.
    synchronized (this)
    {
      if (m_syncTask != null)
      {
        // nothing to do, we already have a syncTask
        return;
      }

      m_syncTask = new SyncRestAsyncTask()
      {
        @Override
        protected void onPostExecute(SyncResponseWrapper wrapper)
        {
          // If the wrapper or response is null, the previous cache is kept, yet listeners still
          // fire.
          if (wrapper != null)
          {
            SyncResponse response = wrapper.getSyncResponse();
            if (response != null)
            {
              m_campaigns = response.getCampaigns();
              m_invites = response.getInvites();
            }
          }

          // call the sync listeners
          notifyChanged();

          // Each next-sync listener is removed right after it fires. Listeners must not add or
          // remove next-sync listeners from onSync, because the list is being iterated.
          Iterator<SyncListener> nextSyncListenersIterator = m_nextSyncListeners.iterator();
          while (nextSyncListenersIterator.hasNext())
          {
            SyncListener listener = nextSyncListenersIterator.next();
            listener.onSync();
            nextSyncListenersIterator.remove();
          }

          // allow the next sync to start
          synchronized (Inviter.this)
          {
            m_syncTask = null;
          }
        }
      };
      m_syncTask.execute();
    }
  }

  private void notifyChanged()
  {
    for (Iterator<SyncListener> listenersIterator = m_syncListeners.iterator(); listenersIterator.hasNext();)
    {
      SyncListener listener = listenersIterator.next();
      listener.onSync();
    }
  }

  public void deleteInvite(Invite invite)
  {
    // The server delete runs in the background; the local copy is dropped at once, without waiting
    // for its result.
    new DeleteInviteAsyncTask(invite.getInviteId()).execute();
    // Before the first sync there is no cache to drop it from.
    if (m_invites == null)
    {
      return;
    }
    // Each sync replaces the cached invites, so the cached one is found by its id.
    for (Invite cached : m_invites)
    {
      if (cached.getInviteId().equals(invite.getInviteId()))
      {
        invite = cached;
      }
    }
    if (m_invites.contains(invite))
    {
      m_invites.remove(invite);
      notifyChanged();
    }
  }

  boolean hasExistingInvite(String recipient)
  {
    Set<String> hashedContactIds = new HashSet<String>();

    List<Invite> invites = getInvites();
    if (invites != null)
    {
      for (Invite invite : invites)
      {
        // remove any generated invites - those are just leftovers
        if (!InviteStatus.GENERATED.equals(invite.getInviteStatus()))
        {
          hashedContactIds.add(invite.getContactId());
        }
      }
    }

    // Stored contact ids are SHA-1 hex of the recipient, so the recipient is hashed the same way
    // before lookup. Invites with GENERATED status never count.
    String hashedRecipient = EventUtils.sha1Hex(recipient);
    return hashedContactIds.contains(hashedRecipient);
  }
}
