package com.soldanor.client.android.eventsdk.invite.model;

/**
 * Action a campaign rewards. INSTALL is currently the only one.
 */
public enum ActionType
{
    INSTALL; //Add other action types here as more are introduced
}
