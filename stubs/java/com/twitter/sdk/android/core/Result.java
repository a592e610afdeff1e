// Stand-in for the Twitter kit's Result (sign-in and tweet service; not available here).
package com.twitter.sdk.android.core;

public class Result<T> {
}
