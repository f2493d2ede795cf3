/*
 * Channels an invite can be delivered through, held by Invite.
 */
package com.soldanor.client.android.eventsdk.invite.model;

public enum DeliveryType {
    FACEBOOK,SMS,TWITTER,EMAIL;
}
