/*
 * Serializable pair of lists, campaigns and invites; either reads null until its setter is called.
 */
package com.soldanor.client.android.eventsdk.invite.model;

import java.io.Serializable;
import java.util.List;

public class SyncResponse implements Serializable
{
    private static final long serialVersionUID = -8071820119931867156L;
    
    /**
     * No copies are made, so later changes to a list passed in show through the getters.
     */
    private List<Campaign> _campaigns;
    private List<Invite> _invites;
    
    public List<Campaign> getCampaigns()
    {
        return _campaigns;
    }
    
    public void setCampaigns(List<Campaign> campaigns)
    {
        this._campaigns = campaigns;
    }
    
    public List<Invite> getInvites()
    {
        return _invites;
    }
    
    public void setInvites(List<Invite> invites)
    {
        this._invites = invites;
    }
}
