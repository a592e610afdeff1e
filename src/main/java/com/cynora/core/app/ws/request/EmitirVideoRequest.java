/*
 * Posts videos/emit with the session token, title, description, category, stream, and comma-joined
 * tags and roles. It returns the parsed answer, or null on failure.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.EmitirVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class EmitirVideoRequest extends WsRequest<EmitirVideoResponse> {

    public EmitirVideoRequest(Context context) {
        super(context);
    }

    public EmitirVideoResponse execute(String title, String description, Integer categoryId, String stream,
                                       ArrayList<String> tags, ArrayList<String> roleIds) {
        List<NameValuePair> param = new ArrayList<>(7);
        add(param, "token", DataManager.sharedManager(context).getSessionToken());
        add(param, "title", title);
        add(param, "description", description);
        add(param, "category_id", categoryId);
        add(param, "stream", stream);
        // tags and roleIds must not be null; ["a","b"] is sent as "a,b", and an empty list as an
        // empty value, since add() skips only null.
        add(param, "tags", TextUtils.join(",", tags));
        add(param, "roles", TextUtils.join(",", roleIds));
        return super.executePost("videos/emit", param, EmitirVideoResponse.class);
    }
}
