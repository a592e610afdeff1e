/*
 * Builds the query for one page of the video timeline and fetches it with a GET. It sends
 * language, paging, device and platform values, the session token when one exists, and an optional
 * category filter. The template checks choose the visibility flag and the endpoint.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetTimelineUserResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTimelineRequest extends WsRequest<GetTimelineUserResponse> {

    public GetTimelineRequest(Context context) {
        super(context);
    }

    public GetTimelineUserResponse execute(int userUuid, Integer offset, Integer limit, ArrayList<String> categories) {
        List<NameValuePair> param = new ArrayList<>(8);
        param.add(new BasicNameValuePair("language", CynoraApplication.language));
        param.add(new BasicNameValuePair("type", "m"));
        // offset and limit must be non-null because toString is called on them; for example,
        // from=20 with num=10 asks for the third page of ten.
        param.add(new BasicNameValuePair("from", offset.toString()));
        param.add(new BasicNameValuePair("num", limit.toString()));
        param.add(new BasicNameValuePair("device_type", "1"));
        param.add(new BasicNameValuePair("platform", CynoraApplication.appEntorno.platform.toString()));

        // Anonymous requests are allowed: the token is sent only when the session holds a
        // non-empty one.
        if (!TextUtils.isEmpty(DataManager.sharedManager(context).getSessionToken())) {
            param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));
        }

        // Categories are sent as one comma-joined value, so ["news","sports"] becomes
        // "news,sports"; a null or empty list adds nothing.
        if (categories != null && categories.size() > 0) {
            String paramCats = TextUtils.join(",", categories);
            param.add(new BasicNameValuePair("categories", paramCats));
        }

        // Template-specific parameters; the current template is "hp"
        if ("hp".equals("yale")){
            param.add(new BasicNameValuePair("public", "false"));
        }

        if ("hp".equals("dla")) {
            param.add(new BasicNameValuePair("public", "true"));
        }

        String accion = "videos/platformTimeline";
        if ("hp".equals("gooru")) {
            accion = String.format("users/%d/timeline", userUuid);
        }

        return super.executeGet(accion, param, GetTimelineUserResponse.class);
    }
}
