/*
 * States an invite can take, as held in Invite's status field.
 */
package com.soldanor.client.android.eventsdk.invite.model;

public enum InviteStatus {
    GENERATED, PENDING, DELETED_BY_DB_SWEEPER, DELETED, CLICKED, INSTALLED, CLAIMED;
}
