// Stand-in for the Twitter kit's TwitterApiException (tweet service; not available here).
package com.twitter.sdk.android.core;

public class TwitterApiException extends TwitterException {
    private final int errorCode;

    public TwitterApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
