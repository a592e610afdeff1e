/*
 * Posts videos/play with the video id and the session token, and returns the parsed answer or null
 * on failure.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.PlayVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class PlayVideoRequest extends WsRequest<PlayVideoResponse> {

    public PlayVideoRequest(Context context) {
        super(context);
    }

    public PlayVideoResponse execute(Integer id) {
        List<NameValuePair> param = new ArrayList<>(2);
        // Both values go through add(), so a null id or token is left out rather than sent empty.
        add(param, "id", id);
        add(param, "token", DataManager.sharedManager(context).getSessionToken());
        return super.executePost("videos/play", param, PlayVideoResponse.class);
    }
}
