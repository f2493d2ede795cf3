/*
 * Turns invite-service JSON from a Jackson streaming parser into Invite, Campaign, sync and
 * registration model objects. Every public parse method and its private helpers share the one
 * m_parser cursor. They pull tokens with nextToken and step from a field name to its value with
 * nextValue, so each helper must leave the cursor on the closing token of what it read for its
 * caller to carry on. A sync wrapper is read by descending from the wrapper to syncResponse, then
 * to the invites and campaigns arrays, then to each invite or campaign, then to channels, with
 * each level stopping at its own END_OBJECT or END_ARRAY. Field names are matched against fixed
 * constants, and tokens matching no known field are ignored.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.soldanor.client.android.eventsdk.invite.model.ActionType;
import com.soldanor.client.android.eventsdk.invite.model.Campaign;
import com.soldanor.client.android.eventsdk.invite.model.Invite;
import com.soldanor.client.android.eventsdk.invite.model.InviteStatus;
import com.soldanor.client.android.eventsdk.invite.model.RegInviteResponseWrapper;
import com.soldanor.client.android.eventsdk.invite.model.ReportingType;
import com.soldanor.client.android.eventsdk.invite.model.SyncResponse;
import com.soldanor.client.android.eventsdk.invite.model.SyncResponseWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one parser for its whole life, and every method advances that same stream, so successive
 * calls on one instance read successive parts of one document in order.
 */
class SpitfireJsonParser {
    private static final String CLASS_TAG = SpitfireJsonParser.class.getSimpleName();
    /**
     * Static final, so it is evaluated once when the class loads, and later changes to this tag's
     * log level are not seen by this class.
     */
    private static final boolean debugEnabled = Log.isLoggable(CLASS_TAG, Log.DEBUG);
    private JsonParser m_parser;

    public SpitfireJsonParser(JsonParser parser) {
        m_parser = parser;
    }

    /**
     * Reads fields into a new Invite until the first END_OBJECT, which it consumes. It works
     * whether the cursor sits before the object's START_OBJECT (as from
     * parseRegInviteResponseWrapper at the start of a document) or on it (as from parseInvites),
     * because that token is neither a field name nor END_OBJECT and is simply skipped. Fields
     * absent from the JSON keep whatever the Invite constructor gives them.
     */
    public Invite parseInvite() throws IOException, JsonParseException {
        if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite");
        Invite invite = new Invite();
        while (m_parser.nextToken() != null) {
            // Process fields
            if (JsonToken.FIELD_NAME.equals(m_parser.getCurrentToken())) {
                if (INVITE_STATUS.equals(m_parser.getText())) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite status");
                    // nextValue moves from the field name onto its value, so the getter below
                    // reads the value rather than the name; every branch needs this step.
                    m_parser.nextValue();
                    String inviteStatusString = m_parser.getValueAsString();
                    InviteStatus inviteStatus = null;
                    if (inviteStatusString != null) {
                        try {
                            // Enum.valueOf needs the exact constant name, case included. An
                            // unknown string throws IllegalArgumentException, which is swallowed
                            // so the status is set to null instead of failing the whole parse; a
                            // JSON null skips the lookup and also gives null.
                            inviteStatus = InviteStatus.valueOf(InviteStatus.class, inviteStatusString);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite status (setting)");
                    invite.setInviteStatus(inviteStatus);
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite status (set)");
                } else if (m_parser.getText().equals(INVITE_TIME)) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite time");
                    m_parser.nextValue();
                    // getValueAsLong(0) falls back to 0 when the value cannot be converted, such
                    // as a JSON null or a non-numeric string, so a bad time reads as 0 instead of
                    // throwing.
                    long inviteTime = m_parser.getValueAsLong(0);
                    invite.setInviteCreatedTime(inviteTime);
                } else if (m_parser.getText().equals(INVITE_INVITEE_NAME)) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite invitee name");
                    m_parser.nextValue();
                    String inviteeName = m_parser.getValueAsString();
                    invite.setInviteeName(inviteeName);
                } else if (m_parser.getText().equals(INVITE_ID)) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite id");
                    m_parser.nextValue();
                    String inviteId = m_parser.getValueAsString();
                    invite.setInviteId(inviteId);
                } else if (m_parser.getText().equals(INVITE_MESSAGE)) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite message");
                    m_parser.nextValue();
                    String inviteMessage = m_parser.getValueAsString();
                    invite.setInviteMessage(inviteMessage);
                } else if (m_parser.getText().equals(INVITE_SUBJECT)) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite subject");
                    m_parser.nextValue();
                    String inviteSubject = m_parser.getValueAsString();
                    invite.setInviteSubject(inviteSubject);
                } else if (m_parser.getText().equals(INVITE_URL)) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite url");
                    m_parser.nextValue();
                    String inviteUrl = m_parser.getValueAsString();
                    invite.setInviteUrl(inviteUrl);
                } else if (m_parser.getText().equals(INVITE_INSTALL_COUNT)) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite install count");
                    m_parser.nextValue();
                    // Unlike the lenient getters above, getIntValue throws a JsonParseException
                    // when the current value is not a number, so a null or quoted count ends the
                    // whole parse with an exception; the same holds for the claim-available and
                    // test-install counts.
                    int installCount = m_parser.getIntValue();
                    invite.setInstallCount(installCount);
                } else if (m_parser.getText().equals(INVITE_CLAIM_AVAILABLE_COUNT)) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite claim available count");
                    m_parser.nextValue();
                    int claimAvailableCount = m_parser.getIntValue();
                    invite.setClaimAvailableCount(claimAvailableCount);
                } else if (m_parser.getText().equals(INVITE_TEST_INSTALL_COUNT)) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite test install count");
                    m_parser.nextValue();
                    int testInstallCount = m_parser.getIntValue();
                    invite.setTestInstallCount(testInstallCount);
                } else if (m_parser.getText().equals(INVITE_CAMPAIGN_ID)) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing invite reward ID");
                    m_parser.nextValue();
                    String campaignId = m_parser.getValueAsString();
                    invite.setCampaignId(campaignId);
                } else if (m_parser.getText().equals(INVITE_CONTACT_ID)) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Parsing contact ID");
                    m_parser.nextValue();
                    String contactId = m_parser.getValueAsString();
                    invite.setContactId(contactId);
                }
            } else if (m_parser.getCurrentToken() == JsonToken.END_OBJECT) {
                if (debugEnabled) {
                    Log.d(CLASS_TAG, "Invite Status: " + invite.getInviteStatus());
                    Log.d(CLASS_TAG, "Invite Time: " + invite.getInviteCreatedTime());
                    Log.d(CLASS_TAG, "Invite ID: " + invite.getInviteId());
                    Log.d(CLASS_TAG, "Invite Message: " + invite.getInviteMessage());
                    Log.d(CLASS_TAG, "Invite URL: " + invite.getInviteUrl());
                }
                break;
            }
        }
        // Never null: if the stream ends before END_OBJECT, the partly filled invite is returned.
        return invite;
    }
    /**
     * Keys for the sync wrapper and its response object, compared with field names by exact,
     * case-sensitive equals.
     */
    private static final String SYNC_RESPONSE_FIELD_NAME = "syncResponse";
    private static final String SYNC_RESPONSE_INVITES_FIELD_NAME = "invites";
    private static final String SYNC_RESPONSE_CAMPAIGNS_FIELD_NAME = "campaigns";
    /**
     * Entered with the cursor on the syncResponse field name, so the first nextToken lands on the
     * object's START_OBJECT, which is neither a field nor the end and is skipped. The helpers read
     * the nested arrays through to their END_ARRAY, so the END_OBJECT that stops this loop is
     * normally this object's own.
     */
    public SyncResponse parseSyncResponse() throws JsonParseException, IOException {
        SyncResponse syncResponse = new SyncResponse();
        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_OBJECT) {
            if (m_parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                // The campaigns branch hands over while still on the field name, and
                // parseCampaigns then skips START_ARRAY as a non-object token. The invites branch
                // first steps onto START_ARRAY with nextValue. Both reach the first element.
                if (SYNC_RESPONSE_CAMPAIGNS_FIELD_NAME.equals(m_parser.getText())) {
                    List<Campaign> campaigns = parseCampaigns();
                    syncResponse.setCampaigns(campaigns);
                } else if (SYNC_RESPONSE_INVITES_FIELD_NAME.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    List<Invite> invites = parseInvites();
                    syncResponse.setInvites(invites);
                }
            }
        }
        return syncResponse;
    }
    /**
     * Collects one Invite per START_OBJECT until END_ARRAY. Because parseInvite consumes each
     * object's END_OBJECT, the loop next meets another START_OBJECT or the array's end; for
     * example, [{...},{...}] gives two invites and [] gives an empty list, not null.
     */
    private List<Invite> parseInvites() throws JsonParseException, IOException {
        List<Invite> invites = new ArrayList<Invite>();
        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_ARRAY) {
            if (JsonToken.START_OBJECT.equals(m_parser.getCurrentToken())) {
                Invite invite = parseInvite();
                if (invite != null) {
                    invites.add(invite);
                }
            }
        }
        return invites;
    }
    /**
     * Same pattern as parseInvites, for campaign objects; array elements that are not objects are
     * not turned into campaigns.
     */
    private List<Campaign> parseCampaigns() throws JsonParseException, IOException {
        List<Campaign> campaigns = new ArrayList<Campaign>();
        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_ARRAY) {
            if (JsonToken.START_OBJECT.equals(m_parser.getCurrentToken())) {
                Campaign campaign = parseCampaign();
                if (campaign != null) {
                    campaigns.add(campaign);
                }
            }
        }
        return campaigns;
    }
    private static final String CAMPAIGN_ID = "campaignId";
    private static final String CAMPAIGN_REWARD_NAME = "rewardName";
    private static final String CAMPAIGN_CHANNELS = "channels";
    private static final String CAMPAIGN_BODY = "campaignBody";
    private static final String CAMPAIGN_IMAGE_URL = "campaignImageUrl";
    private static final String CAMPAIGN_ACTION_TYPE = "actionType";
    private static final String CAMPAIGN_REWARD_QUANTITY = "rewardQuantity";
    private static final String CAMPAIGN_TITLE = "campaignTitle";
    private static final String CAMPAIGN_REPORTING_TYPE = "reportingType";
    /**
     * Reads one campaign object and stops at its END_OBJECT. parseChannels reads the channels
     * array through to its END_ARRAY, so that array's tokens cannot end this loop early.
     */
    private Campaign parseCampaign() throws JsonParseException, IOException {
        Campaign campaign = new Campaign();
        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_OBJECT) {
            if (JsonToken.FIELD_NAME.equals(m_parser.getCurrentToken())) {
                if (CAMPAIGN_ID.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String campaignId = m_parser.getValueAsString();
                    campaign.setCampaignId(campaignId);
                    if (debugEnabled) Log.d(CLASS_TAG, "Campaign ID: " + campaignId);
                } else if (CAMPAIGN_REWARD_NAME.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String rewardName = m_parser.getValueAsString();
                    campaign.setRewardName(rewardName);
                } else if (CAMPAIGN_CHANNELS.equals(m_parser.getText())) {
                    // nextValue puts the cursor on START_ARRAY, so parseChannels starts reading
                    // from the first element.
                    m_parser.nextValue();
                    List<String> channels = parseChannels();
                    campaign.setChannels(channels);
                } else if (CAMPAIGN_BODY.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String body = m_parser.getValueAsString();
                    campaign.setCampaignBody(body);
                } else if (CAMPAIGN_IMAGE_URL.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String imageUrl = m_parser.getValueAsString();
                    campaign.setCampaignImageUrl(imageUrl);
                } else if (CAMPAIGN_ACTION_TYPE.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String actionTypeString = m_parser.getValueAsString();
                    // An absent or unknown action type leaves it null, as for the reporting type.
                    ActionType actionType = null;
                    if (actionTypeString != null) {
                        try {
                            actionType = ActionType.valueOf(ActionType.class, actionTypeString);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                    campaign.setActionType(actionType);
                } else if (CAMPAIGN_REWARD_QUANTITY.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    // As with the invite counts, getIntValue throws if rewardQuantity is not
                    // numeric.
                    int rewardQuantity = m_parser.getIntValue();
                    campaign.setRewardQuantity(rewardQuantity);
                } else if (CAMPAIGN_TITLE.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String title = m_parser.getValueAsString();
                    campaign.setCampaignTitle(title);
                } else if (CAMPAIGN_REPORTING_TYPE.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String reportingTypeString = m_parser.getValueAsString();
                    ReportingType reportingType = null;
                    if (reportingTypeString != null) {
                        try {
                            reportingType = ReportingType.valueOf(ReportingType.class, reportingTypeString);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                    campaign.setReportingType(reportingType);
                }
            }
        }
        return campaign;
    }
    
    /**
     * Collects only VALUE_STRING elements until END_ARRAY, leaving out numbers, booleans and
     * nulls; for example, ["a", 3, null, "b"] gives ["a", "b"].
     */
    private List<String> parseChannels() throws JsonParseException, IOException {
        List<String> channels = new ArrayList<String>();
        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_ARRAY) {
            if (JsonToken.VALUE_STRING.equals(m_parser.getCurrentToken())) {
                String channel = m_parser.getValueAsString();
                if (channel == null) {
                    if (debugEnabled) Log.d(CLASS_TAG, "Unexpected null channel");
                }
                channels.add(channel);
            }
        }
        return channels;
    }
    /**
     * Entry point for a sync document. Starting before the opening brace, it skips the top-level
     * START_OBJECT, hands the syncResponse field to parseSyncResponse, and stops at the top-level
     * END_OBJECT. Without a syncResponse field, this method sets no response on the wrapper.
     */
    public SyncResponseWrapper parseSyncResponseWrapper() throws JsonParseException, IOException {
        SyncResponseWrapper syncResponseWrapper = new SyncResponseWrapper();
        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_OBJECT) {
            if (m_parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                if (SYNC_RESPONSE_FIELD_NAME.equals(m_parser.getText())) {
                    SyncResponse syncResponse = parseSyncResponse();
                    syncResponseWrapper.setSyncResponse(syncResponse);
                }
            }
        }
        return syncResponseWrapper;
    }
    /**
     * Treats the whole document as a single invite object with no enclosing key; parseInvite skips
     * the leading START_OBJECT.
     */
    public RegInviteResponseWrapper parseRegInviteResponseWrapper() throws JsonParseException, IOException {
        if (debugEnabled) Log.d(CLASS_TAG, "Parsing RegInviteResponseWrapper");
        RegInviteResponseWrapper regInviteResponseWrapper = new RegInviteResponseWrapper();
        Invite invite = parseInvite();
        regInviteResponseWrapper.setInvite(invite);
        return regInviteResponseWrapper;
    }
    /**
     * Invite field keys. "campaignId" is also the value of CAMPAIGN_ID, which causes no clash
     * because invites and campaigns are read by separate methods.
     */
    private static final String INVITE_ID = "inviteId";
    private static final String INVITE_TIME = "inviteTime";
    private static final String INVITE_STATUS = "inviteStatus";
    private static final String INVITE_INVITEE_NAME = "inviteeName";
    private static final String INVITE_MESSAGE = "inviteMessage";
    private static final String INVITE_SUBJECT = "inviteSubject";
    private static final String INVITE_URL = "inviteUrl";
    private static final String INVITE_INSTALL_COUNT = "installCount";
    private static final String INVITE_CLAIM_AVAILABLE_COUNT = "claimAvailableCount";
    private static final String INVITE_TEST_INSTALL_COUNT = "testInstallCount";
    private static final String INVITE_CAMPAIGN_ID = "campaignId";
    private static final String INVITE_CONTACT_ID = "contactId";
    
    /**
     * Reads nothing from the parser and always returns a new JsonSuccess, so the response body is
     * not inspected.
     */
    public JsonSuccess parseJsonSuccess() {
        return new JsonSuccess();
    }
}
