/*
 * Fetches one video with a GET to videos/get, by id plus the session token, and returns the parsed
 * answer or null when the call fails.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GetVideoRequest extends WsRequest<GetVideoResponse> {

    public GetVideoRequest(Context context) {
        super(context);
    }

    public GetVideoResponse execute(Integer id) {
        List<NameValuePair> param = new ArrayList<>(2);
        add(param, "id", id);
        // Without a stored session token this pair is left out, and the query carries only the id.
        add(param, "token", DataManager.sharedManager(context).getSessionToken());
        return super.executeGet("videos/get", param, GetVideoResponse.class);
    }
}
