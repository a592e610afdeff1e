/*
 * Posts a new video to videos/upload with its metadata, its base64 thumbnail and video, and the
 * stored session token, and returns a GetVideoResponse.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.GetVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadVideoRequest extends WsRequest<GetVideoResponse> {

    public UploadVideoRequest(Context context) {
        super(context);
    }

    public GetVideoResponse execute(String title, String description, Integer categoryId, String thumbnailBase64,
                                    List<String> tags, List<String> roleIds, String videoBase64) {
        List<NameValuePair> param = new ArrayList<>(8);
        param.add(new BasicNameValuePair("token", DataManager.sharedManager(context).getSessionToken()));
        add(param, "title", title);
        add(param, "description", description);
        // categoryId is dereferenced by toString, so it must not be null.
        param.add(new BasicNameValuePair("category_id", categoryId.toString()));
        // Tags and role ids each go as one comma-joined string, e.g. ["a", "b"] becomes "a,b";
        // both lists must be non-null.
        add(param, "tags", TextUtils.join(",", tags));
        param.add(new BasicNameValuePair("roles", TextUtils.join(",", roleIds)));
        // The thumbnail is optional and is left out entirely when null.
        if (thumbnailBase64 != null) {
            param.add(new BasicNameValuePair("thumbnail", thumbnailBase64));
        }
        param.add(new BasicNameValuePair("video", videoBase64));

        return super.executePost("videos/upload", param, GetVideoResponse.class);
    }
}
