/*
 * Posts videos/like with the video id and the session token, and returns the parsed answer or null
 * on failure.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.LikeVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class LikeVideoRequest extends WsRequest<LikeVideoResponse> {

    public LikeVideoRequest(Context context) {
        super(context);
    }

    public LikeVideoResponse execute(Integer id) {
        List<NameValuePair> param = new ArrayList<>(2);
        // Both values go through add(), so a null id or token is left out rather than sent empty.
        add(param, "id", id);
        add(param, "token", DataManager.sharedManager(context).getSessionToken());
        return super.executePost("videos/like", param, LikeVideoResponse.class);
    }
}
