package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had: the answer to a Graph request,
 * with no graph object when the lookup failed.
 */
public class Response {
    private final GraphObject m_graphObject;

    Response(GraphObject graphObject) {
        m_graphObject = graphObject;
    }

    public GraphObject getGraphObject() {
        return m_graphObject;
    }
}
