/*
 * Fetches a page of the current user's activity with a GET to users/activity, passing offset as
 * from and limit as num with the session token.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetTimelineUserResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserActivityRequest extends WsRequest<GetTimelineUserResponse> {

    public GetUserActivityRequest(Context context) {
        super(context);
    }

    public GetTimelineUserResponse execute(Integer offset, Integer limit) {
        List<NameValuePair> param = new ArrayList<>(3);
        // These pairs bypass add(), so offset and limit must be non-null, and a missing token is
        // sent as "token=" rather than left out.
        param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));
        param.add(new BasicNameValuePair("from", offset.toString()));
        param.add(new BasicNameValuePair("num", limit.toString()));

        return super.executeGet("users/activity", param, GetTimelineUserResponse.class);
    }
}
