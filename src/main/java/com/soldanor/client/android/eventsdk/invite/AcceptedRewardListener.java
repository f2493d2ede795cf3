/*
 * Callback for the outcome of accepting invites, with one overload for a single invite and one for
 * a list, each reporting success.
 */
package com.soldanor.client.android.eventsdk.invite;

import com.soldanor.client.android.eventsdk.invite.model.Invite;

import java.util.List;

public abstract class AcceptedRewardListener {

	/**
	 * Accepted a single invite.
	 */
	abstract public void onAccept(Invite invite, boolean success);

	/**
	 * Accepted multiple invites.
	 */
	abstract public void onAccept(List<Invite> invites, boolean success);

}
