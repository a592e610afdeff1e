// Stand-in for the Twitter kit's TwitterCore (sign-in service; not available here).
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();

    private final SessionManager sessionManager = new SessionManager();
    private TwitterAuthConfig authConfig;

    public static TwitterCore getInstance() {
        return instance;
    }

    public void setAuthConfig(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public TwitterApiClient getApiClient(Session session) {
        return new TwitterApiClient(session);
    }
}
