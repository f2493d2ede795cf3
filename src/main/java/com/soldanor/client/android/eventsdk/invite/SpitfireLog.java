package com.soldanor.client.android.eventsdk.invite;

import java.util.HashMap;
import java.util.Map;

/**
 * Definitions and logic for logging page/behavior/event data to spitfire.
 * 
 */
final class SpitfireLog {
    private static final String PAGE = "page";
    private static final String CHANNEL = "channel";
    private static final String EVENT_PREFIX = "kInvite_";
    
    /**
     * List of page events that can be logged.
     */
    enum Page {
        Contacts,
        InviteAction,
        Main,
        TwitterDirectMessage,
        TwitterLogin
    }

    /**
     * List of behavior events that can be triggered on a page that can be logged.
     */
    enum Event {
        Back,
        Cancel,
        Delete,
        Refresh,
        SelectContact,
        SelectChannel,
        SelectInvite,
        Send
    }
    
    /**
     * Log an event with a specific channel.
     */
    public static void log(Page page, Event event, String channel) {
        Map<String, String> params = new HashMap<String, String>();
        if (channel != null) {
            params.put(CHANNEL, channel);
        }
        params.put(PAGE, page.toString());
        EventAPITeleporter.getInstance().logEvent(EVENT_PREFIX + event, null, params);
    }
    
    /**
     * Log an event on a page.
     */
    public static void log(Page page, Event event) {
        SpitfireLog.log(page, event, null);
    }
}
