// Stand-in for the Twitter kit's TwitterAuthConfig (sign-in service; not available here).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
