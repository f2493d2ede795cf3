package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import stubs.server.StandInServer.Request;
import stubs.server.StandInServer.Response;

/**
 * Stand-in for the SDK agent's servers, as routes of {@link StandInServer}: the configuration server
 * (POST https://gc.example/sgc: 204 when the client's version is current, else the stored
 * configuration as JSON or, for file-based clients, as a file with Content-Version), the leaderboard
 * server (POST https://lb.scoreboard.example/rs keeps each player's best score per event, /flb
 * answers the kept scores of the asked friends, ranked; the reverse flag ending "p" says whether
 * higher is better) and Facebook's picture files (http://graph.facebook.example/ID/picture). A run or
 * a test stores the configuration, pictures and other players' scores.
 */
public final class AgentServer {
    private static int configVersion;
    private static String configuration;
    private static final Map<String, Map<String, JSONObject>> scores = new HashMap<>();
    /** Picture files by Facebook id. */
    public static final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    private AgentServer() {
    }

    public static void install(StandInServer server) {
        server.route("gc.example", "/sgc", json(AgentServer::configuration));
        server.route("lb.scoreboard.example", "/rs", json(AgentServer::recordScore));
        server.route("lb.scoreboard.example", "/flb", json(AgentServer::friendsScores));
        server.route("graph.facebook.example", "/", AgentServer::picture);
    }

    private interface JsonRoute {
        Response handle(Request request) throws JSONException;
    }

    private static StandInServer.Route json(JsonRoute route) {
        return request -> {
            try {
                return route.handle(request);
            } catch (JSONException e) {
                throw new java.io.IOException(e);
            }
        };
    }

    public static synchronized void reset() {
        configVersion = 0;
        configuration = null;
        scores.clear();
        pictures.clear();
    }

    public static synchronized void putConfiguration(int version, String json) {
        configVersion = version;
        configuration = json;
    }

    /** Keeps a score as /rs does, for players other than the device's. */
    public static synchronized void keepScore(String event, String fbId, String fbName, long score,
            boolean higherIsBetter, Map<String, String> metadata) throws JSONException {
        JSONObject entry = new JSONObject(metadata).put("fbid", fbId).put("fbname", fbName).put("score", score);
        Map<String, JSONObject> board = scores.computeIfAbsent(event, e -> new LinkedHashMap<>());
        JSONObject old = board.get(fbId);
        if (old == null || (higherIsBetter ? score > old.getLong("score") : score < old.getLong("score"))) {
            board.put(fbId, entry);
        }
    }

    /** The kept entries of an event by Facebook id. */
    public static synchronized Map<String, JSONObject> scores(String event) {
        return new LinkedHashMap<>(scores.getOrDefault(event, Collections.emptyMap()));
    }

    private static synchronized Response configuration(Request request) throws JSONException {
        Map<String, String> form = request.form();
        if (configuration == null || Integer.parseInt(form.get("v")) >= configVersion) {
            return Response.status(204);
        }
        if ("1".equals(form.get("f"))) {
            return new Response(200, "application/octet-stream", configuration.getBytes())
                    .header("Content-Version", String.valueOf(configVersion));
        }
        return Response.json(new JSONObject(configuration).put("v", configVersion).toString());
    }

    private static Response recordScore(Request request) throws JSONException {
        Map<String, String> form = request.form();
        JSONObject score = new JSONObject(form.get("l"));
        Map<String, String> metadata = new HashMap<>();
        JSONObject md = score.optJSONObject("md");
        for (int i = 0; md != null && md.names() != null && i < md.names().length(); i++) {
            metadata.put(md.names().getString(i), md.getString(md.names().getString(i)));
        }
        keepScore(score.getString("en"), score.optString("fbId"), score.optString("fbname"),
                Long.parseLong(score.getString("sc")), form.get("p").endsWith("||1"), metadata);
        return Response.status(200);
    }

    private static synchronized Response friendsScores(Request request) throws JSONException {
        Map<String, String> form = request.form();
        JSONObject asked = new JSONObject(form.get("l"));
        boolean higherFirst = form.get("p").endsWith("||1");
        Map<String, JSONObject> board = scores.getOrDefault(asked.getString("en"), Collections.emptyMap());
        List<JSONObject> found = new ArrayList<>();
        JSONArray friends = asked.getJSONArray("fl");
        for (int i = 0; i < friends.length(); i++) {
            JSONObject entry = board.get(friends.getString(i));
            if (entry != null) {
                found.add(new JSONObject(entry.toString()));
            }
        }
        found.sort((a, b) -> Long.compare(a.optLong("score"), b.optLong("score")) * (higherFirst ? -1 : 1));
        JSONArray ranked = new JSONArray();
        for (JSONObject entry : found) {
            ranked.put(entry.put("rank", ranked.length() + 1));
        }
        return Response.json(new JSONObject().put("frnds", ranked).toString());
    }

    private static Response picture(Request request) {
        String[] path = request.path.split("/");
        byte[] image = path.length == 3 && "picture".equals(path[2]) ? pictures.get(path[1]) : null;
        return image == null ? Response.status(404) : new Response(200, "image/png", image);
    }
}
