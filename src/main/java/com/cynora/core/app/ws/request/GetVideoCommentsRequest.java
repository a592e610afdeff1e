/*
 * Fetches a page of a video's comments with a GET to videos/comments, paged by page number and
 * page size rather than by offset; no session token is sent.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetVideoCommentsResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GetVideoCommentsRequest extends WsRequest<GetVideoCommentsResponse> {

    public GetVideoCommentsRequest(Context context) {
        super(context);
    }

    public GetVideoCommentsResponse execute(int videoId, int page, int num) {
        List<NameValuePair> param = new ArrayList<>(3);
        // Primitive ints are never null, so all three values are always sent.
        add(param, "video_id", videoId);
        add(param, "page", page);
        add(param, "num", num);
        return super.executeGet("videos/comments", param, GetVideoCommentsResponse.class);
    }
}
