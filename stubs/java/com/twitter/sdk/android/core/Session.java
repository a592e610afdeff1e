// Stand-in for the Twitter kit's Session (sign-in service; not available here).
package com.twitter.sdk.android.core;

public class Session {
    private final long id;
    private final String authToken;

    public Session(long id, String authToken) {
        this.id = id;
        this.authToken = authToken;
    }

    public long getId() {
        return id;
    }
}
