package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had: a Graph request, answered from
 * the stand-in's user list (StandInGraph) only on an open session. Without one it gets no graph
 * object: the SDK refuses a session that is not open with an error response, and a request without
 * an access token gets an error from the Graph.
 */
public class Request {
    private final Session m_session;
    private final String m_graphPath;
    private final Callback m_callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        m_session = session;
        m_graphPath = graphPath;
        m_callback = callback;
    }

    Response execute() {
        return new Response(m_session == null || !m_session.isOpened() ? null : StandInGraph.lookUp(m_graphPath));
    }

    Callback getCallback() {
        return m_callback;
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}
