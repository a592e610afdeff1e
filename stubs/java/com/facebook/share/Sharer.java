// Stand-in for the Facebook SDK's Sharer (sharing service; not available here).
package com.facebook.share;

public interface Sharer {

    final class Result {
        Result() {
        }
    }
}
