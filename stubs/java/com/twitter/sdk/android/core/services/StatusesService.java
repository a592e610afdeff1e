// Stand-in for the Twitter kit's StatusesService (tweet service; not available here).
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each user's tweets; the same text twice is refused as a duplicate (code 187).
 */
public class StatusesService {
    private static final Map<Long, List<String>> timelines = new HashMap<>();

    private final Session session;

    public StatusesService(Session session) {
        this.session = session;
    }

    public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                       Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser,
                       String mediaIds, Callback<Tweet> callback) {
        List<String> timeline = timelines.get(session.getId());
        if (timeline == null) {
            timeline = new ArrayList<>();
            timelines.put(session.getId(), timeline);
        }
        if (timeline.contains(status)) {
            callback.failure(new TwitterApiException(187, "Status is a duplicate."));
            return;
        }
        timeline.add(status);
        callback.success(new Result<>());
    }
}
