// Stand-in for the Twitter kit's TwitterAuthClient (sign-in service; not available here).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.security.SecureRandom;

/**
 * Signs in on the device itself: an app set up with its keys gets a new local session.
 */
public class TwitterAuthClient {
    private static final SecureRandom random = new SecureRandom();

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (TwitterCore.getInstance().getAuthConfig() == null) {
            callback.failure(new TwitterException("La aplicación no tiene claves de Twitter"));
            return;
        }
        long userId = 1 + Math.abs(random.nextLong() % 999999999999L);
        TwitterSession session = new TwitterSession(userId);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>());
    }
}
