// Stand-in for the Twitter kit's Twitter (sign-in kit; not available here).
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    public Twitter(TwitterAuthConfig authConfig) {
        TwitterCore.getInstance().setAuthConfig(authConfig);
    }

    public static SessionManager getSessionManager() {
        return TwitterCore.getInstance().getSessionManager();
    }

    public static void logOut() {
        getSessionManager().clearActiveSession();
    }
}
