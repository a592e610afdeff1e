// Stand-in for the Twitter kit's TwitterException (sign-in and tweet service; not available here).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
