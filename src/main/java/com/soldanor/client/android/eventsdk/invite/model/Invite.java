/*
 * Serializable record of one invite: its ID and URL, status, invitee name, creation time, subject
 * and message, campaign ID, delivery channel, contact ID, platform, and counts of available
 * claims, installs and test installs. Each getter returns the stored field and each setter
 * replaces it, without validation.
 */
package com.soldanor.client.android.eventsdk.invite.model;

import java.io.Serializable;

public class Invite implements Serializable {

    /**
     * Must stay unchanged for earlier serialized forms of this class to keep deserializing.
     */
    private static final long serialVersionUID = 6865631459467186261L;
    
    private String m_inviteId;
    private String m_inviteUrl;
    private InviteStatus m_inviteStatus;
    private String m_inviteeName;
    /**
     * A boxed Long, so it reads null when no time was set, unlike the int counts which read 0.
     */
    private Long m_inviteCreatedTime;
    private String m_inviteSubject;
    private String m_inviteMessage;
    /**
     * Holds the campaign's ID as text rather than a Campaign object.
     */
    private String m_campaignId;
    /**
     * Typed as DeliveryType although named channel.
     */
    private DeliveryType m_channel;
    private String m_contactId;
    private Platform m_platform;
    /**
     * The three counts read 0 until set, and their setters accept any int, negative included.
     */
    private int m_claimAvailableCount;
    private int m_installCount;
    private int m_testInstallCount;    
    
    public String getInviteId() {
        return m_inviteId;
    }
    
    public void setInviteId(String inviteId) {
        m_inviteId = inviteId;
    }
    
    public String getInviteUrl() {
        return m_inviteUrl;
    }
    
    public void setInviteUrl(String inviteUrl) {
        m_inviteUrl = inviteUrl;
    }
    
    public InviteStatus getInviteStatus() {
        return m_inviteStatus;
    }
    
    public void setInviteStatus(InviteStatus inviteStatus) {
        m_inviteStatus = inviteStatus;
    }
    
    public String getInviteeName() {
        return m_inviteeName;
    }
    
    public void setInviteeName(String inviteeName) {
        m_inviteeName = inviteeName;
    }
    
    /**
     * May return null; unboxing it into a long would then throw.
     */
    public Long getInviteCreatedTime() {
        return m_inviteCreatedTime;
    }
    
    public void setInviteCreatedTime(Long inviteCreatedTime) {
        m_inviteCreatedTime = inviteCreatedTime;
    }

    public String getInviteSubject() {
        return m_inviteSubject;
    }

    public void setInviteSubject(String inviteSubject) {
        m_inviteSubject = inviteSubject;
    }
    
    public String getInviteMessage() {
        return m_inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        m_inviteMessage = inviteMessage;
    }

    public String getCampaignId() {
        return m_campaignId;
    }
    
    public void setCampaignId(String campaignId) {
        m_campaignId = campaignId;
    }
    
    public DeliveryType getChannel() {
        return m_channel;
    }
    
    public void setChannel(DeliveryType channel) {
        m_channel = channel;
    }
    
    public String getContactId() {
        return m_contactId;
    }
    
    public void setContactId(String contactId) {
        m_contactId = contactId;
    }

    public Platform getPlatform() {
        return m_platform;
    }

    public void setPlatform(Platform platform) {
        m_platform = platform;
    }

    public int getClaimAvailableCount() {
        return m_claimAvailableCount;
    }

    public void setClaimAvailableCount(int claimAvailableCount) {
        m_claimAvailableCount = claimAvailableCount;
    }

    public int getInstallCount() {
        return m_installCount;
    }

    public void setInstallCount(int installCount) {
        m_installCount = installCount;
    }

    public int getTestInstallCount() {
        return m_testInstallCount;
    }

    public void setTestInstallCount(int testInstallCount) {
        m_testInstallCount = testInstallCount;
    }
    
}
