/*
 * An ArrayList of Invite objects under its own type name, with a fixed serialVersionUID for
 * serialization.
 */
package com.soldanor.client.android.eventsdk.invite;

import com.soldanor.client.android.eventsdk.invite.model.Invite;

import java.io.Serializable;
import java.util.ArrayList;

public class InviteList extends ArrayList<Invite> implements Serializable
{

    private static final long serialVersionUID = -6211546895611191582L;
    
}
