/*
 * Carries the ChatComment list parsed from the reply's comments field, on top of WsResponse.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.content.obj.ChatComment;

import java.util.List;

public class GetVideoCommentsResponse extends WsResponse {
    public List<ChatComment> comments;
}
