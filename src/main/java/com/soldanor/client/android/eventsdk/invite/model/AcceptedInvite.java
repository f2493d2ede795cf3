/*
 * Serializable holder pairing an invite ID and a claim count with the Invite they refer to; each
 * getter returns the stored value and each setter replaces it.
 */
package com.soldanor.client.android.eventsdk.invite.model;

import java.io.Serializable;

public class AcceptedInvite implements Serializable {

    /**
     * Must stay unchanged for earlier serialized forms of this class to keep deserializing.
     */
    private static final long serialVersionUID = 1550063963822920564L;
    
    private String _inviteId;
    private int _claimCount;
    private Invite _invite;
    
    public String getInviteId()
    {
        return _inviteId;
    }
    public void setInviteId(String inviteId)
    {
        _inviteId = inviteId;
    }
    public int getClaimCount()
    {
        return _claimCount;
    }
    public void setClaimCount(int claimCount)
    {
        _claimCount = claimCount;
    }
    public Invite getInvite()
    {
        return _invite;
    }
    public void setInvite(Invite invite)
    {
        _invite = invite;
    }
    
    

}
