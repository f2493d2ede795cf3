package com.soldanor.client.common.api.key;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits an API key of the form {@code org:channel} or {@code org:channel:username:password}.
 * Org and channel are non-empty and made of letters, digits, '.', '_' and '-' (they go into
 * URL paths); username and password are non-empty and hold no ':'.
 */
public final class KeyParser {
    private static final Pattern KEY =
            Pattern.compile("([A-Za-z0-9._-]+):([A-Za-z0-9._-]+)(?::([^:]+):([^:]+))?");

    private final String org;
    private final String channel;
    private final String username;
    private final String password;

    private KeyParser(String org, String channel, String username, String password) {
        this.org = org;
        this.channel = channel;
        this.username = username;
        this.password = password;
    }

    /**
     * @throws IllegalArgumentException if the key is null or not of one of the two forms
     */
    public static KeyParser parse(String apiKey) throws IllegalArgumentException {
        Matcher m = apiKey == null ? null : KEY.matcher(apiKey);
        if (m == null || !m.matches()) {
            throw new IllegalArgumentException("malformed API key, expected org:channel[:username:password]");
        }
        return new KeyParser(m.group(1), m.group(2), m.group(3), m.group(4));
    }

    public String getOrg() {
        return org;
    }

    public String getChannel() {
        return channel;
    }

    /** @return the username, or null when the key has none */
    public String getUsername() {
        return username;
    }

    /** @return the password, or null when the key has none */
    public String getPassword() {
        return password;
    }
}
