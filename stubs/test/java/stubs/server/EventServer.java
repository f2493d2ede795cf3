package stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the event SDK's servers, which are not rebuilt: the events server
 * (events.analytics.example), the CCP user server (ccp.content.example: user-id check-in, user
 * attributes), install tracking (install.tracking.example) and the content manager
 * (cms.content.example). In memory, it keeps the events, check-ins, attributes, install calls and
 * dispositions it receives, and serves the content items a run or test puts in.
 */
public final class EventServer {
    public static final String EVENTS_HOST = "events.analytics.example";
    public static final String CCP_HOST = "ccp.content.example";
    public static final String INSTALL_HOST = "install.tracking.example";
    public static final String CMS_HOST = "cms.content.example";

    private static final Pattern USERS = Pattern.compile("/ccp-ws/v1/orgs/([^/]+)/channels/([^/]+)/users/"
            + "(?:([^/]+)/(simplevalues/|values/(.+)))?");
    private static final Pattern CONTENT = Pattern.compile("/channelmanager/channels/v3/([^/]+)/channels/([^/]+)"
            + "(?:/contexts/([^/]+))?(?:/disposition/([^/]+)/(.+))?");

    /** The events received, each as its fields (repeated fields such as dss joined with ','). */
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());
    /** The headers of each events POST. */
    public final List<Map<String, String>> eventPosts = Collections.synchronizedList(new ArrayList<>());
    /** The status the events server answers; anything but 2xx refuses the events. */
    public volatile int eventsStatus = 200;
    /** The check-in forms, by the medio user id given out. */
    public final Map<String, Map<String, String>> checkins = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The user attributes, by medio user id, then name: the values. */
    public final Map<String, Map<String, List<String>>> attributes = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The install-tracking calls, as their queries. */
    public final List<Map<String, String>> installs = Collections.synchronizedList(new ArrayList<>());
    public volatile int installStatus = 200;
    /** The status the content manager answers item requests with when not 200. */
    public volatile int contentStatus = 200;
    /** The content requests, as their queries. */
    public final List<Map<String, String>> contentRequests = Collections.synchronizedList(new ArrayList<>());
    /** The dispositions, as "kind itemId requestId". */
    public final List<String> dispositions = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<String>> content = new LinkedHashMap<>();
    /** The medio user id given to each device, by its anon-id. */
    private final Map<String, String> medioIds = new LinkedHashMap<>();
    private int lastId;

    private EventServer() {
    }

    /** Adds the routes of the four servers to the stand-in, with no data, and returns them. */
    public static EventServer install(StandInServer server) {
        EventServer events = new EventServer();
        server.route(EVENTS_HOST, "/", events::events);
        server.route(CCP_HOST, "/ccp-ws/v1/", events::ccp);
        server.route(INSTALL_HOST, "/", events::install);
        server.route(CMS_HOST, "/channelmanager/channels/v3/", events::content);
        return events;
    }

    /** Puts a content item in, served for the context (null: the channel itself). */
    public synchronized void contentItem(String context, String id, String type, String placementId, String presentation) {
        content.computeIfAbsent(String.valueOf(context), k -> new ArrayList<>()).add(String.format(
                "{\"id\":\"%s\",\"type\":\"%s\",\"placementId\":\"%s\",\"presentation\":\"%s\"}",
                id, type, placementId, presentation));
    }

    /** The events received so far of the given type. */
    public List<Map<String, String>> events(String type) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (events) {
            for (Map<String, String> event : events) {
                if (type.equals(event.get("type"))) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    private StandInServer.Response events(StandInServer.Request request) {
        if (!request.method.equals("POST")) {
            return StandInServer.Response.status(405);
        }
        int status = eventsStatus;
        eventPosts.add(request.headers);
        if (status / 100 == 2) {
            for (String line : request.text().split("\n")) {
                if (!line.isEmpty()) {
                    events.add(eventFields(line));
                }
            }
        }
        return StandInServer.Response.status(status);
    }

    /** Reads one event line: tab-separated name=value fields, '\' escaping \ = " and \n \r \t. */
    static Map<String, String> eventFields(String line) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : line.split("\t")) {
            String name = null;
            StringBuilder part = new StringBuilder();
            for (int i = 0; i < field.length(); i++) {
                char ch = field.charAt(i);
                if (ch == '\\' && i + 1 < field.length()) {
                    char escaped = field.charAt(++i);
                    part.append(escaped == 'n' ? '\n' : escaped == 'r' ? '\r' : escaped == 't' ? '\t' : escaped);
                } else if (ch == '=' && name == null) {
                    name = part.toString();
                    part.setLength(0);
                } else {
                    part.append(ch);
                }
            }
            fields.merge(name, part.toString(), (a, b) -> a + "," + b);
        }
        return fields;
    }

    private synchronized StandInServer.Response ccp(StandInServer.Request request) {
        Matcher m = USERS.matcher(request.path);
        if (!m.matches() || request.headers.get("x-avalanche-api-key") == null) {
            return StandInServer.Response.status(m.matches() ? 401 : 404);
        }
        if (m.group(3) == null && request.method.equals("POST")) {
            Map<String, String> form = request.form();
            String id = medioIds.computeIfAbsent(form.get("anon-id"), k -> "mid-" + java.util.UUID.randomUUID());
            checkins.put(id, form);
            return new StandInServer.Response(200, "text/plain", id.getBytes(StandardCharsets.UTF_8));
        }
        Map<String, List<String>> values = attributes.computeIfAbsent(m.group(3), k -> new LinkedHashMap<>());
        if (m.group(5) == null && request.method.equals("POST")) {
            Map<String, List<String>> posted = new LinkedHashMap<>();
            for (String pair : request.text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    posted.computeIfAbsent(decode(pair.substring(0, eq)), k -> new ArrayList<>())
                            .add(decode(pair.substring(eq + 1)));
                }
            }
            values.putAll(posted);
            return StandInServer.Response.status(200);
        }
        if (m.group(5) != null && request.method.equals("DELETE")) {
            return StandInServer.Response.status(values.remove(m.group(5)) == null ? 404 : 200);
        }
        return StandInServer.Response.status(405);
    }

    private StandInServer.Response install(StandInServer.Request request) {
        installs.add(request.query);
        return StandInServer.Response.status(installStatus);
    }

    private synchronized StandInServer.Response content(StandInServer.Request request) {
        Matcher m = CONTENT.matcher(request.path);
        if (!m.matches() || request.headers.get("x-medio-api-key") == null) {
            return StandInServer.Response.status(m.matches() ? 401 : 404);
        }
        if (m.group(4) != null) {
            if (!request.method.equals("POST")) {
                return StandInServer.Response.status(405);
            }
            dispositions.add(m.group(4) + " " + m.group(5) + " " + request.query.get("requestid"));
            return StandInServer.Response.status(204);
        }
        contentRequests.add(request.query);
        if (contentStatus != 200) {
            return StandInServer.Response.status(contentStatus);
        }
        List<String> items = content.getOrDefault(String.valueOf(m.group(3)), Collections.emptyList());
        int max = Integer.parseInt(request.query.getOrDefault("maxitems", "1"));
        String json = "{\"requestID\":\"req-" + (++lastId) + "\",\"items\":["
                + String.join(",", items.subList(0, Math.min(max, items.size()))) + "]}";
        return StandInServer.Response.json(json);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
