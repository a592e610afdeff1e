// Stand-in for the Twitter kit's TwitterApiClient (tweet service; not available here).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {
    private final Session session;

    public TwitterApiClient(Session session) {
        this.session = session;
    }

    public StatusesService getStatusesService() {
        return new StatusesService(session);
    }
}
