/*
 * Serializable description of one campaign: its ID, title, body, image URL, reward name and
 * quantity, action and reporting types, the channel names it may use, a secret key and a callback
 * URI. It holds state only; each getter returns the stored value and each setter replaces it, with
 * no checks, copies or defaults beyond Java's null and zero.
 */
package com.soldanor.client.android.eventsdk.invite.model;

import java.io.Serializable;
import java.util.List;

public class Campaign implements Serializable {

    /**
     * Must stay unchanged for earlier serialized forms of this class to keep deserializing.
     */
    private static final long serialVersionUID = 4526214440841195153L;
    
    private String _campaignId;
    private String _rewardName;
    private ReportingType _reportingType;
    /**
     * Stored and returned by reference, so a caller holding this list can change the campaign's
     * channels.
     */
    private List<String> _channels;
    private String _campaignBody;
    /**
     * Zero until set; the setter accepts any int, negative included.
     */
    private int _rewardQuantity;
    private ActionType _actionType;
    private String _campaignImageUrl;
    private String _campaignTitle;
    private String _secretKey;
    private String _callbackUri;
    
    public String getCampaignId() {
        return _campaignId;
    }
    public void setCampaignId(String campaignId) {
        _campaignId = campaignId;
    }
    public String getRewardName() {
        return _rewardName;
    }
    public void setRewardName(String rewardName) {
        _rewardName = rewardName;
    }
    public ReportingType getReportingType() {
        return _reportingType;
    }
    public void setReportingType(ReportingType reportingType) {
        _reportingType = reportingType;
    }
    /**
     * Returns null if setChannels was never called.
     */
    public List<String> getChannels() {
        return _channels;
    }
    public void setChannels(List<String> channels) {
        _channels = channels;
    }
    public String getCampaignBody() {
        return _campaignBody;
    }
    public void setCampaignBody(String campaignBody) {
        _campaignBody = campaignBody;
    }
    public int getRewardQuantity() {
        return _rewardQuantity;
    }
    public void setRewardQuantity(int rewardQuantity) {
        _rewardQuantity = rewardQuantity;
    }
	/**
	 * Null until set, like the other object fields.
	 */
	public ActionType getActionType()
	{
		return _actionType;
	}
	public void setActionType(ActionType actionType)
	{
		this._actionType = actionType;
	}
	public String getCampaignImageUrl()
	{
		return _campaignImageUrl;
	}
	public void setCampaignImageUrl(String campaignImageUrl)
	{
		this._campaignImageUrl = campaignImageUrl;
	}
	public String getCampaignTitle()
	{
		return _campaignTitle;
	}
	public void setCampaignTitle(String campaignTitle)
	{
		this._campaignTitle = campaignTitle;
	}
	public String getSecretKey()
	{
		return _secretKey;
	}
	public void setSecretKey(String secretKey)
	{
		this._secretKey = secretKey;
	}
	public String getCallbackUri()
	{
		return _callbackUri;
	}
	public void setCallbackUri(String callbackUri)
	{
		this._callbackUri = callbackUri;
	}
    
}
