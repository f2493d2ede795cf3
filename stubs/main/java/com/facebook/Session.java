package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had (Facebook sign-in is not
 * rebuilt): a session that opens at once, without a login screen, for the application id it was
 * built with.
 */
public class Session {

    private static Session s_activeSession;

    private final String m_applicationId;
    private SessionState m_state = SessionState.CREATED;

    private Session(String applicationId) {
        m_applicationId = applicationId;
    }

    public static Session getActiveSession() {
        return s_activeSession;
    }

    public static void setActiveSession(Session session) {
        s_activeSession = session;
    }

    public boolean isOpened() {
        return m_state == SessionState.OPENED;
    }

    /** Opens the session and tells the request's callback; fails without an application id. */
    public void openForRead(OpenRequest request) {
        if (m_applicationId == null) {
            throw new FacebookException("No application id");
        }
        m_state = SessionState.OPENED;
        if (request.m_callback != null) {
            request.m_callback.call(this, m_state, null);
        }
    }

    public void close() {
        m_state = SessionState.CLOSED;
    }

    /** No login activity is ever started, so no result belongs to the session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private String m_applicationId;

        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            m_applicationId = applicationId;
            return this;
        }

        public Builder setTokenCachingStrategy(TokenCachingStrategy strategy) {
            return this;
        }

        public Session build() {
            return new Session(m_applicationId);
        }
    }

    public static final class OpenRequest {
        private StatusCallback m_callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            m_callback = callback;
            return this;
        }
    }
}
