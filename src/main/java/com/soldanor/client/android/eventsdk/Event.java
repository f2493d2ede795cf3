/*
 * Holds one event's fields and turns them into a single text line and back. writeTo leaves out
 * null fields. readFrom fills the fields from such a line, so null DSS and kv values come back as
 * "". The row id stays -1 until setId runs.
 */
package com.soldanor.client.android.eventsdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One logged event. It is stored (EventStore) and sent (EventApiSender) in the same form: one
 * line of tab-separated name=value fields, names and values escaped with EventUtils.escapeValue:
 * type, ts, session, user, level, flight, lat, lon (when set), one "dss" field per DSS value in
 * order, "kv.<key>" per key/value pair and "ckv.<key>" per common key/value pair.
 */
final class Event {
    /** Types the SDK gives events itself. */
    enum MedioDefinedEventType { CRC_ERROR }

    /**
     * -1 marks an event that has no store row yet, and getSeqNum returns it unchanged.
     */
    private long id = -1;
    private long timestamp;
    private String type;
    /**
     * Set only by the enum setter, so setType(String) leaves this flag as it was.
     */
    private boolean internal;
    /**
     * The collections start empty so that writeTo and readFrom need no null checks. The linked
     * maps keep insertion order, so pairs are written, and read back, in the order they were
     * given.
     */
    private List<String> dssValues = new ArrayList<String>();
    private Map<String, String> keyValuePairs = new LinkedHashMap<String, String>();
    private Map<String, String> commonKeyValuePairs = new LinkedHashMap<String, String>();
    private String sessionId;
    private String userId;
    private String gameLevel;
    private String flightId;
    private String latitude;
    private String longitude;

    final void setType(String type) {
        this.type = type;
    }

    /** An internal event (such as a store row that failed its checksum) is never sent. */
    final void setType(MedioDefinedEventType type, boolean internal) {
        this.type = type.name();
        this.internal = internal;
    }

    final String getType() {
        return type;
    }

    final boolean isInternal() {
        return internal;
    }

    final void setDssValues(List<String> dssValues) {
        // The list is copied, so the caller's later changes don't reach the event; a null list
        // throws NullPointerException.
        this.dssValues = new ArrayList<String>(dssValues);
    }

    final void setKeyValuePairs(Map<String, String> pairs) {
        // Unlike setCommonKeyValuePairs, a null map is accepted here and clears the pairs.
        keyValuePairs = pairs == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(pairs);
    }

    final void setCommonKeyValuePairs(Map<String, String> pairs) {
        commonKeyValuePairs = new LinkedHashMap<String, String>(pairs);
    }

    final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    final void setUserId(String userId) {
        this.userId = userId;
    }

    final void setGameLevel(String gameLevel) {
        this.gameLevel = gameLevel;
    }

    final void setFlightId(String flightId) {
        this.flightId = flightId;
    }

    final void setLocation(double latitude, double longitude) {
        // Kept as text, for example 51.5 becomes "51.5", so writeTo writes it unchanged and
        // readFrom stores it back without parsing.
        this.latitude = Double.toString(latitude);
        this.longitude = Double.toString(longitude);
    }

    final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    final long getTimestamp() {
        return timestamp;
    }

    /** The store's row id. */
    final void setId(long id) {
        this.id = id;
    }

    final long getSeqNum() {
        return id;
    }

    /** Writes the event's line, without a line end, as UTF-8. */
    final void writeTo(OutputStream out) throws IOException {
        StringBuilder line = new StringBuilder();
        append(line, "type", type);
        // Always written, even when it is 0. readFrom parses it with Long.parseLong, which throws
        // NumberFormatException, not IOException, on bad text.
        append(line, "ts", Long.toString(timestamp));
        append(line, "session", sessionId);
        append(line, "user", userId);
        append(line, "level", gameLevel);
        append(line, "flight", flightId);
        append(line, "lat", latitude);
        append(line, "lon", longitude);
        // A null DSS value is written as "" because append would skip a null, and that would drop
        // the value and shift the positions of the later values.
        for (String value : dssValues) {
            append(line, "dss", value == null ? "" : value);
        }
        for (Map.Entry<String, String> pair : keyValuePairs.entrySet()) {
            append(line, "kv." + pair.getKey(), pair.getValue() == null ? "" : pair.getValue());
        }
        for (Map.Entry<String, String> pair : commonKeyValuePairs.entrySet()) {
            // Null common values are skipped by append, unlike kv values, so such a key is missing
            // after a read back.
            append(line, "ckv." + pair.getKey(), pair.getValue());
        }
        out.write(line.toString().getBytes("UTF-8"));
    }

    private static void append(StringBuilder line, String name, String value) {
        if (value != null) {
            // The tab goes only between fields; when type is null, "ts" becomes the first field
            // and has no tab in front of it.
            if (line.length() > 0) {
                line.append('\t');
            }
            line.append(EventUtils.escapeValue(name)).append('=').append(EventUtils.escapeValue(value));
        }
    }

    /** Reads a line written by writeTo. */
    final void readFrom(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until the end of the stream, so the stream must hold just this one event's line.
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        String line = bytes.toString("UTF-8");
        // Empty input leaves the event unchanged instead of failing: "".split would yield one
        // empty field, and unescapeField would reject it.
        if (line.length() == 0) {
            return;
        }
        // The split happens before unescaping, so a field may hold a tab only in its backslash-t
        // form. Two tabs in a row give an empty field, which unescapeField rejects.
        for (String field : line.split("\t")) {
            String[] nameValue = unescapeField(field);
            String name = nameValue[0];
            String value = nameValue[1];
            if (name.equals("type")) {
                type = value;
            } else if (name.equals("ts")) {
                timestamp = Long.parseLong(value);
            } else if (name.equals("session")) {
                sessionId = value;
            } else if (name.equals("user")) {
                userId = value;
            } else if (name.equals("level")) {
                gameLevel = value;
            } else if (name.equals("flight")) {
                flightId = value;
            } else if (name.equals("lat")) {
                latitude = value;
            } else if (name.equals("lon")) {
                longitude = value;
            } else if (name.equals("dss")) {
                // The dss, kv and ckv fields are added to whatever the event already holds, so
                // readFrom belongs on a fresh Event.
                dssValues.add(value);
            } else if (name.startsWith("kv.")) {
                // "kv.score=5" stores key "score"; a "ckv." name doesn't start with "kv.", so it
                // falls through to the next branch.
                keyValuePairs.put(name.substring(3), value);
            } else if (name.startsWith("ckv.")) {
                commonKeyValuePairs.put(name.substring(4), value);
            } else {
                // One unknown name fails the whole line, so a reader has to know every field name
                // that writeTo can emit.
                throw new IOException("unknown event field: " + name);
            }
        }
    }

    /** Splits an escaped name=value field at its first unescaped '=' and undoes the escapes. */
    private static String[] unescapeField(String field) throws IOException {
        String[] nameValue = new String[2];
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < field.length(); i++) {
            char ch = field.charAt(i);
            // A backslash at the very end of the field has nothing after it and is kept as a
            // literal backslash.
            if (ch == '\\' && i + 1 < field.length()) {
                char escaped = field.charAt(++i);
                // Escapes n, r and t become control characters, and any other escaped character
                // stands for itself: "a\=b=c" gives the name "a=b" and the value "c".
                part.append(escaped == 'n' ? '\n' : escaped == 'r' ? '\r' : escaped == 't' ? '\t' : escaped);
            } else if (ch == '=' && nameValue[0] == null) {
                nameValue[0] = part.toString();
                part.setLength(0);
            } else {
                part.append(ch);
            }
        }
        if (nameValue[0] == null) {
            throw new IOException("event field without '=': " + field);
        }
        nameValue[1] = part.toString();
        return nameValue;
    }
}
