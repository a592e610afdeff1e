package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.EditVideoResponse;
import com.cynora.core.content.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class EditVideoRequest extends WsRequest<EditVideoResponse> {

    public EditVideoRequest(Context context) {
        super(context);
    }

    /**
     * A null title or description is left out, so it stays as it is; tags and roles are always
     * sent, so an empty list clears them; the thumbnail (base64) only when a new one was chosen.
     */
    public EditVideoResponse execute(Integer id, String title, String description, Integer categoryId,
                                     String thumbnail, ArrayList<String> tags, ArrayList<String> roleIds) {
        List<NameValuePair> param = new ArrayList<>(8);
        add(param, "id", id);
        add(param, "token", DataManager.sharedManager(context).getSessionToken());
        add(param, "title", title);
        add(param, "description", description);
        add(param, "category_id", categoryId);
        if (!TextUtils.isEmpty(thumbnail)) {
            add(param, "thumbnail", thumbnail);
        }
        add(param, "tags", TextUtils.join(",", tags));
        add(param, "roles", TextUtils.join(",", roleIds));
        return super.executePost("videos/edit", param, EditVideoResponse.class);
    }
}
