package com.facebook;

import com.facebook.model.GraphObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the Facebook Android SDK 3.x, which cannot be had: Facebook's users as
 * a small in-memory list that a run or test fills. The requests dialog offers them as the user's
 * friends, and Graph requests for a user id answer from it.
 */
public final class StandInGraph {
    private static final Map<String, String> s_users = new LinkedHashMap<String, String>();

    private StandInGraph() {
    }

    public static synchronized void addUser(String id, String name) {
        s_users.put(id, name);
    }

    public static synchronized void clear() {
        s_users.clear();
    }

    public static synchronized Map<String, String> users() {
        return new LinkedHashMap<String, String>(s_users);
    }

    static synchronized GraphObject lookUp(String id) {
        final String name = s_users.get(id);
        if (name == null) {
            return null;
        }
        final Map<String, Object> properties = new LinkedHashMap<String, Object>();
        properties.put("id", id);
        properties.put("name", name);
        return new GraphObject() {
            @Override
            public Object getProperty(String propertyName) {
                return properties.get(propertyName);
            }
        };
    }
}
