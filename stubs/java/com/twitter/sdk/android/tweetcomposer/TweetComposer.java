// Stand-in for the Twitter kit's TweetComposer (tweet composing kit; not available here).
package com.twitter.sdk.android.tweetcomposer;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {
}
