/*
 * Holds the list of Video parsed from the reply's timeline field.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.content.obj.Video;

import java.util.List;

public class GetTimelineUserResponse extends WsResponse {
    public List<Video> timeline;
}
