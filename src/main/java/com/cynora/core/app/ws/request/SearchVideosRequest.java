/*
 * Searches videos by text with a GET to videos/search, paged by from and num, and returns the same
 * timeline answer type as the user video lists. The token is sent only when a session token is
 * stored.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetTimelineUserResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchVideosRequest extends WsRequest<GetTimelineUserResponse> {

    public SearchVideosRequest(Context context) {
        super(context);
    }

    public GetTimelineUserResponse execute(String text, Integer offset, Integer limit) {
        List<NameValuePair> param = new ArrayList<>(4);
        // The search text goes through add(), so a null text is left out and other text is sent as
        // UTF-8. offset and limit are added directly and must be non-null.
        add(param, "text", text);
        param.add(new BasicNameValuePair("from", offset.toString()));
        param.add(new BasicNameValuePair("num", limit.toString()));

        if (!TextUtils.isEmpty(DataManager.sharedManager(context).getSessionToken())) {
            param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));
        }

        return super.executeGet("videos/search", param, GetTimelineUserResponse.class);
    }
}
