// Stand-in for the Twitter kit's Session (sign-in service; not available here).
package com.twitter.sdk.android.core;

public class Session {
    private final long id;

    public Session(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
