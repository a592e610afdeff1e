// Stand-in for the Twitter kit's Tweet (tweet service; not available here).
package com.twitter.sdk.android.core.models;

public class Tweet {
}
