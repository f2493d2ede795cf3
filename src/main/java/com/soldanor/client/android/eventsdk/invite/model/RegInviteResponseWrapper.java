/*
 * Serializable wrapper holding a single Invite, which is null until setInvite is called.
 */
package com.soldanor.client.android.eventsdk.invite.model;

import java.io.Serializable;

public class RegInviteResponseWrapper implements Serializable {

    private static final long serialVersionUID = -766225726543907428L;
    
    private Invite _invite;
    
    public Invite getInvite()
    {
        return _invite;
    }
    public void setInvite(Invite invite)
    {
        _invite = invite;
    }

}
