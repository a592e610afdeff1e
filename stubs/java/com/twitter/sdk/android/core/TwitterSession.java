// Stand-in for the Twitter kit's TwitterSession (sign-in service; not available here).
package com.twitter.sdk.android.core;

public class TwitterSession extends Session {
    public TwitterSession(long userId) {
        super(userId);
    }
}
