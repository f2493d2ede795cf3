package com.soldanor.client.android.eventsdk.invite;

/**
 * The person an invite is registered for: the id sent as contact_id (the SHA-1 hex of the address)
 * and the name sent as invitee_name.
 */
public class Invitee {
    private String m_inviteeId;
    private String m_inviteeName;

    public String getInviteeId() {
        return m_inviteeId;
    }

    public void setInviteeId(String inviteeId) {
        m_inviteeId = inviteeId;
    }

    public String getInviteeName() {
        return m_inviteeName;
    }

    public void setInviteeName(String inviteeName) {
        m_inviteeName = inviteeName;
    }
}
