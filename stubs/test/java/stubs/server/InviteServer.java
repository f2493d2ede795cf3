/*
 * Keeps all state in the instance that install returns, so nothing carries over to a new install.
 * One counter, lastId, numbers invites and both kinds of token, so ids like i1, r2 and 100-a3
 * interleave in call order. A client must call request_token, open the authorize page and then
 * call access_token before any /1.1/ call passes.
 */
package stubs.server;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the invite REST server (rest.service.example/s/v1/) and the Twitter API
 * (api.twitter.example/1.1/), which are not rebuilt: in memory, it keeps the campaigns a run or
 * test puts in (each with a placeholder banner image), the invites made by reg-invite and
 * fb-create-invite with their status and claim counts, and a Twitter account with its friends,
 * which it lets an app use after the OAuth 1.0a sign-in steps (request token, an authorization
 * page whose Authorize and Deny links lead to the callback, access token). Runs point twitter4j
 * at it through twitter4j.properties among the test resources (its consumer key is the one below).
 */
public final class InviteServer {
    public static final String HOST = "rest.service.example";
    public static final String TWITTER_HOST = "api.twitter.example";
    public static final String TWITTER_CONSUMER_KEY = "standin-consumer";
    public static final long TWITTER_USER_ID = 100;

    /** A campaign as the sync answer shows it. */
    public static final class Campaign {
        public final String id;
        public final String reportingType;
        public final List<String> channels;
        public String title = "Invite a friend";
        public String body = "Get a reward for every friend who installs the game.";
        public String rewardName = "Coins";
        public int rewardQuantity = 100;
        public String actionType = "INSTALL";
        public String imageUrl;

        Campaign(String id, String reportingType, List<String> channels) {
            this.id = id;
            this.reportingType = reportingType;
            this.channels = channels;
            imageUrl = "https://" + HOST + "/s/v1/campaign-image?campaign_id=" + id;
        }
    }

    /** An invite: who it was sent to, how, its status and its installs and claims. */
    public static final class Invite {
        public final String id;
        public final String campaignId;
        public final String channel;
        public final String contactId;
        public final long time = System.currentTimeMillis();
        public String inviteeName;
        public String status;
        public int installCount;
        public int claimAvailableCount;

        Invite(String id, String campaignId, String channel, String contactId, String inviteeName, String status) {
            this.id = id;
            this.campaignId = campaignId;
            this.channel = channel;
            this.contactId = contactId;
            this.inviteeName = inviteeName;
            this.status = status;
        }
    }

    private final Map<String, Campaign> campaigns = new LinkedHashMap<>();
    private final Map<String, Invite> invites = new LinkedHashMap<>();
    /** The Facebook users' names sent by fb-update-userinfo, by Facebook id. */
    public final Map<String, String> facebookNames = Collections.synchronizedMap(new HashMap<>());
    private final Map<Long, String[]> twitterFriends = new LinkedHashMap<>();
    /** OAuth request tokens issued, with their callback and verifier; access tokens issued. */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    /** The medio user id pushed by user-data, per device. */
    public final Map<String, String> userData = Collections.synchronizedMap(new HashMap<>());
    /** Direct messages sent, as "recipient id: text". */
    public final List<String> directMessages = Collections.synchronizedList(new ArrayList<>());
    private int lastId;

    private InviteServer() {
    }

    /** Adds the routes of both servers to the stand-in, with empty data, and returns them. */
    public static InviteServer install(StandInServer server) {
        InviteServer invite = new InviteServer();
        server.route(HOST, "/s/v1/", invite::rest);
        server.route(TWITTER_HOST, "/1.1/", invite::twitter);
        server.route(TWITTER_HOST, "/oauth/", invite::oauth);
        return invite;
    }

    public synchronized Campaign campaign(String id, String reportingType, String... channels) {
        Campaign campaign = new Campaign(id, reportingType, Arrays.asList(channels));
        campaigns.put(id, campaign);
        return campaign;
    }

    /** An invite already sent (PENDING), as if registered and confirmed earlier. */
    public synchronized Invite invite(String campaignId, String channel, String contactId, String inviteeName) {
        Invite invite = new Invite("i" + ++lastId, campaignId, channel, contactId, inviteeName, "PENDING");
        invites.put(invite.id, invite);
        return invite;
    }

    public synchronized Invite invite(String id) {
        return invites.get(id);
    }

    public synchronized List<Invite> invites() {
        return new ArrayList<>(invites.values());
    }

    /** The invitee of an invite installed the game: one more claim for the inviter. */
    public synchronized void installed(String inviteId) {
        Invite invite = invites.get(inviteId);
        invite.installCount++;
        invite.claimAvailableCount++;
        invite.status = "INSTALLED";
    }

    /** A user the Twitter account follows; followsBack makes it a mutual follower. */
    public synchronized void twitterFriend(long id, String screenName, String name, boolean followsBack) {
        twitterFriends.put(id, new String[] {screenName, name, String.valueOf(followsBack)});
    }

    private synchronized StandInServer.Response rest(StandInServer.Request request) throws IOException {
        Map<String, String> q = request.query;
        if (request.path.equals("/s/v1/campaign-image")) {
            return campaigns.containsKey(q.get("campaign_id"))
                    ? new StandInServer.Response(200, "image/png", bannerImage()) : error(404, "no such campaign");
        }
        if (q.get("apikey") == null || q.get("apikey").isEmpty()) {
            return error(401, "apikey missing");
        }
        switch (request.path.substring("/s/v1/".length())) {
            case "sync":
                return json(g -> {
                    g.writeStartObject();
                    g.writeObjectFieldStart("syncResponse");
                    g.writeArrayFieldStart("campaigns");
                    for (Campaign campaign : campaigns.values()) {
                        writeCampaign(g, campaign);
                    }
                    g.writeEndArray();
                    g.writeArrayFieldStart("invites");
                    for (Invite invite : invites.values()) {
                        if (!"DELETED".equals(invite.status)) {
                            writeInvite(g, invite);
                        }
                    }
                    g.writeEndArray();
                    g.writeEndObject();
                    g.writeEndObject();
                });
            case "reg-invite": {
                Campaign campaign = campaigns.get(q.get("campaign_id"));
                if (campaign == null || !campaign.channels.contains(q.get("channel"))) {
                    return error(404, "no such campaign or channel");
                }
                Invite invite = new Invite("i" + ++lastId, campaign.id, q.get("channel"), q.get("contact_id"),
                        q.get("invitee_name"), "GENERATED");
                invites.put(invite.id, invite);
                return json(g -> writeInvite(g, invite));
            }
            case "confirm-invite":
            case "delete-invite": {
                Invite invite = invites.get(q.get("invite_id"));
                if (invite == null) {
                    return error(404, "no such invite");
                }
                invite.status = request.path.endsWith("delete-invite") ? "DELETED" : "PENDING";
                return StandInServer.Response.status(204);
            }
            case "accept-reward":
                return acceptReward(request);
            case "fb-get-invite-message": {
                Campaign campaign = campaigns.get(q.get("campaign_id"));
                if (campaign == null || !campaign.channels.contains("FACEBOOK") && !campaign.channels.contains("TWITTER")) {
                    return error(404, "no such campaign or channel");
                }
                return json(g -> {
                    g.writeStartObject();
                    g.writeStringField("inviteMessage", campaign.body);
                    g.writeStringField("inviteSubject", campaign.title);
                    g.writeEndObject();
                });
            }
            case "fb-create-invite": {
                Campaign campaign = campaigns.get(q.get("campaign_id"));
                if (campaign == null || q.get("trans_id") == null || q.get("invitee_ids") == null) {
                    return error(400, "campaign, request or invitees missing");
                }
                for (String facebookId : q.get("invitee_ids").split(",")) {
                    Invite invite = new Invite("i" + ++lastId, campaign.id, "FACEBOOK", facebookId, null, "PENDING");
                    invites.put(invite.id, invite);
                }
                return StandInServer.Response.status(204);
            }
            case "fb-update-userinfo":
                for (Map<String, String> user : objects(request.text())) {
                    facebookNames.put(user.get("fb_id"), user.get("name"));
                }
                return StandInServer.Response.status(204);
            case "user-data":
                userData.put(q.get("device_id"), objects("[" + request.text() + "]").get(0).get("__medio_user_id"));
                return StandInServer.Response.status(204);
            default:
                return error(404, "no such call");
        }
    }

    /** Uses up the claims asked for; all or nothing, and never more than are available. */
    private StandInServer.Response acceptReward(StandInServer.Request request) throws IOException {
        List<Map<String, String>> claims = objects(request.text());
        for (Map<String, String> claim : claims) {
            Invite invite = invites.get(claim.get("inviteId"));
            if (invite == null) {
                return error(404, "no such invite");
            }
            int count = Integer.parseInt(claim.get("claimCount"));
            if (count < 0 || count > invite.claimAvailableCount) {
                return error(409, "claim count not available");
            }
        }
        for (Map<String, String> claim : claims) {
            Invite invite = invites.get(claim.get("inviteId"));
            invite.claimAvailableCount -= Integer.parseInt(claim.get("claimCount"));
            if (invite.claimAvailableCount == 0 && Integer.parseInt(claim.get("claimCount")) > 0) {
                invite.status = "CLAIMED";
            }
        }
        return json(g -> {
            g.writeStartObject();
            g.writeEndObject();
        });
    }

    /** The OAuth 1.0a sign-in steps; the app's calls are not checked for their signature. */
    private synchronized StandInServer.Response oauth(StandInServer.Request request) throws IOException {
        String step = request.path.substring("/oauth/".length());
        // the authorization page is the user's, in a browser
        if (!step.equals("authorize") && !TWITTER_CONSUMER_KEY.equals(oauthParameter(request, "oauth_consumer_key"))) {
            return twitterError(401, 32, "Could not authenticate you");
        }
        switch (step) {
            case "request_token": {
                String token = "r" + ++lastId;
                requestTokens.put(token, new String[] {request.form().get("oauth_callback"), UUID.randomUUID().toString()});
                // Twitter hands out random tokens; here the token is r followed by the shared
                // counter, and its secret is that token plus -secret, so both can be predicted
                // within a run.
                return text("oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&oauth_callback_confirmed=true");
            }
            case "authorize": {
                String token = request.query.get("oauth_token");
                String[] issued = requestTokens.get(token);
                if (issued == null) {
                    return twitterError(401, 89, "Invalid or expired token");
                }
                return new StandInServer.Response(200, "text/html", ("<html><body><p>Let the app use your account?</p>"
                        + "<a href=\"" + issued[0] + "?oauth_token=" + token + "&oauth_verifier=" + issued[1] + "\">Authorize</a> "
                        + "<a href=\"" + issued[0] + "?denied=" + token + "\">Deny</a></body></html>").getBytes(StandardCharsets.UTF_8));
            }
            case "access_token": {
                String[] issued = requestTokens.remove(oauthParameter(request, "oauth_token"));
                if (issued == null || !issued[1].equals(request.form().get("oauth_verifier"))) {
                    return twitterError(401, 89, "Invalid or expired token");
                }
                String token = TWITTER_USER_ID + "-a" + ++lastId;
                accessTokens.add(token);
                return text("oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&user_id=" + TWITTER_USER_ID
                        + "&screen_name=standin");
            }
            default:
                return twitterError(404, 34, "Sorry, that page does not exist");
        }
    }

    /** A parameter of the request's OAuth authorization header, or null. */
    private static String oauthParameter(StandInServer.Request request, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(request.headers.getOrDefault("authorization", ""));
        return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
    }

    private static StandInServer.Response text(String body) {
        return new StandInServer.Response(200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized StandInServer.Response twitter(StandInServer.Request request) throws IOException {
        // Only the consumer key and a known access token are checked; the signature, nonce and
        // timestamp that Twitter verifies are ignored, so any header that carries these two values
        // passes.
        if (!TWITTER_CONSUMER_KEY.equals(oauthParameter(request, "oauth_consumer_key"))
                || !accessTokens.contains(oauthParameter(request, "oauth_token"))) {
            return twitterError(401, 89, "Invalid or expired token");
        }
        switch (request.path.substring("/1.1/".length())) {
            case "account/verify_credentials.json":
                // Twitter answers with many more user fields; this gives only id, id_str,
                // screen_name, name and created_at, always for the one account, whatever access
                // token is used.
                return json(g -> writeTwitterUser(g, TWITTER_USER_ID, "standin", "Stand-in Player"));
            case "friends/ids.json":
                return json(g -> {
                    g.writeStartObject();
                    g.writeArrayFieldStart("ids");
                    for (long id : twitterFriends.keySet()) {
                        g.writeNumber(id);
                    }
                    g.writeEndArray();
                    // Every friend id comes in one page with next_cursor 0, so a client stops
                    // after one call; Twitter splits long lists into pages by cursor.
                    g.writeNumberField("next_cursor", 0);
                    g.writeNumberField("previous_cursor", 0);
                    g.writeEndObject();
                });
            case "friendships/lookup.json":
                return json(g -> {
                    g.writeStartArray();
                    // Twitter lists any existing user, with connections such as none; this returns
                    // only ids added by twitterFriend, each with following and, when it follows
                    // back, followed_by, and it skips empty or unknown ids.
                    for (String id : request.query.getOrDefault("user_id", "").split(",")) {
                        String[] friend = id.isEmpty() ? null : twitterFriends.get(Long.parseLong(id));
                        if (friend != null) {
                            g.writeStartObject();
                            g.writeNumberField("id", Long.parseLong(id));
                            g.writeStringField("id_str", id);
                            g.writeStringField("screen_name", friend[0]);
                            g.writeStringField("name", friend[1]);
                            g.writeArrayFieldStart("connections");
                            g.writeString("following");
                            if (Boolean.parseBoolean(friend[2])) {
                                g.writeString("followed_by");
                            }
                            g.writeEndArray();
                            g.writeEndObject();
                        }
                    }
                    g.writeEndArray();
                });
            case "direct_messages/new.json": {
                Map<String, String> form = request.form();
                String[] friend = twitterFriends.get(Long.parseLong(form.getOrDefault("user_id", "0")));
                if (friend == null || !Boolean.parseBoolean(friend[2])) {
                    return twitterError(403, 150, "You cannot send messages to users who are not following you.");
                }
                directMessages.add(form.get("user_id") + ": " + form.get("text"));
                long recipient = Long.parseLong(form.get("user_id"));
                return json(g -> {
                    g.writeStartObject();
                    // The message id is the count of messages sent so far, 1 for the first, not a
                    // unique id as Twitter gives.
                    g.writeNumberField("id", directMessages.size());
                    g.writeStringField("text", form.get("text"));
                    g.writeStringField("created_at", twitterDate());
                    g.writeNumberField("sender_id", TWITTER_USER_ID);
                    g.writeStringField("sender_screen_name", "standin");
                    g.writeNumberField("recipient_id", recipient);
                    g.writeStringField("recipient_screen_name", friend[0]);
                    g.writeFieldName("sender");
                    writeTwitterUser(g, TWITTER_USER_ID, "standin", "Stand-in Player");
                    g.writeFieldName("recipient");
                    writeTwitterUser(g, recipient, friend[0], friend[1]);
                    g.writeEndObject();
                });
            }
            default:
                return twitterError(404, 34, "Sorry, that page does not exist");
        }
    }

    /** A campaign's banner image: a placeholder, one solid blue rectangle, as PNG. */
    private static byte[] bannerImage() throws IOException {
        BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0x1E5AA8));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String message(Campaign campaign, Invite invite) {
        return campaign == null ? null : campaign.body + " https://" + HOST + "/i/" + invite.id;
    }

    private void writeCampaign(JsonGenerator g, Campaign campaign) throws IOException {
        g.writeStartObject();
        g.writeStringField("campaignId", campaign.id);
        g.writeStringField("rewardName", campaign.rewardName);
        g.writeArrayFieldStart("channels");
        for (String channel : campaign.channels) {
            g.writeString(channel);
        }
        g.writeEndArray();
        g.writeStringField("campaignBody", campaign.body);
        g.writeStringField("campaignImageUrl", campaign.imageUrl);
        g.writeStringField("actionType", campaign.actionType);
        g.writeNumberField("rewardQuantity", campaign.rewardQuantity);
        g.writeStringField("campaignTitle", campaign.title);
        g.writeStringField("reportingType", campaign.reportingType);
        g.writeEndObject();
    }

    private void writeInvite(JsonGenerator g, Invite invite) throws IOException {
        Campaign campaign = campaigns.get(invite.campaignId);
        g.writeStartObject();
        g.writeStringField("inviteId", invite.id);
        g.writeNumberField("inviteTime", invite.time);
        g.writeStringField("inviteStatus", invite.status);
        g.writeStringField("inviteeName",
                invite.inviteeName != null ? invite.inviteeName : facebookNames.get(invite.contactId));
        g.writeStringField("inviteMessage", message(campaign, invite));
        g.writeStringField("inviteSubject", campaign == null ? null : campaign.title);
        g.writeStringField("inviteUrl", "https://" + HOST + "/i/" + invite.id);
        g.writeNumberField("installCount", invite.installCount);
        g.writeNumberField("claimAvailableCount", invite.claimAvailableCount);
        g.writeNumberField("testInstallCount", 0);
        g.writeStringField("campaignId", invite.campaignId);
        g.writeStringField("contactId", invite.contactId);
        g.writeEndObject();
    }

    private static void writeTwitterUser(JsonGenerator g, long id, String screenName, String name) throws IOException {
        g.writeStartObject();
        g.writeNumberField("id", id);
        g.writeStringField("id_str", String.valueOf(id));
        g.writeStringField("screen_name", screenName);
        g.writeStringField("name", name);
        g.writeStringField("created_at", twitterDate());
        g.writeEndObject();
    }

    private static String twitterDate() {
        // Uses the current time, so every created_at, the account's included, changes on each
        // call, whereas Twitter's creation dates stay fixed.
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
    }

    /** The flat objects of a JSON array of objects, values as text. */
    private static List<Map<String, String>> objects(String json) throws IOException {
        List<Map<String, String>> objects = new ArrayList<>();
        try (JsonParser p = new JsonFactory().createParser(json)) {
            Map<String, String> object = null;
            for (JsonToken t; (t = p.nextToken()) != null;) {
                if (t == JsonToken.START_OBJECT) {
                    object = new LinkedHashMap<>();
                    objects.add(object);
                } else if (t.isScalarValue() && object != null) {
                    object.put(p.getCurrentName(), t == JsonToken.VALUE_NULL ? null : p.getText());
                }
            }
        }
        return objects;
    }

    private interface Body {
        void write(JsonGenerator generator) throws IOException;
    }

    private static StandInServer.Response json(Body body) throws IOException {
        StringWriter out = new StringWriter();
        try (JsonGenerator g = new JsonFactory().createGenerator(out)) {
            body.write(g);
        }
        return StandInServer.Response.json(out.toString());
    }

    /** Errors carry a body, since RestWrapper reads one on every status. */
    private static StandInServer.Response error(int status, String message) throws IOException {
        StandInServer.Response ok = json(g -> {
            g.writeStartObject();
            g.writeStringField("error", message);
            g.writeEndObject();
        });
        return new StandInServer.Response(status, ok.contentType, ok.body);
    }

    private static StandInServer.Response twitterError(int status, int code, String message) throws IOException {
        StandInServer.Response ok = json(g -> {
            g.writeStartObject();
            g.writeArrayFieldStart("errors");
            g.writeStartObject();
            g.writeStringField("message", message);
            g.writeNumberField("code", code);
            g.writeEndObject();
            g.writeEndArray();
            g.writeEndObject();
        });
        return new StandInServer.Response(status, ok.contentType, ok.body);
    }
}
