package com.cynora.core.content.obj;

import android.text.TextUtils;

import com.cynora.core.util.Dates;

import org.json.JSONObject;

/**
 * A comment of a video. created_at is "yyyy-MM-dd HH:mm:ss".
 */
public class ChatComment {
    public Integer id;
    public String username;
    public String avatar;
    public String comment;
    public String created_at;

    /**
     * Builds a comment from a live chat event, which carries the fields the comment hook was posted
     * with: body, name, lastname and create_at (seconds).
     */
    public static ChatComment createByPUSHER(JSONObject json) {
        ChatComment c = new ChatComment();
        c.comment = json.optString("body", json.optString("comment", ""));
        String fullName = (json.optString("name", "") + " " + json.optString("lastname", "")).trim();
        c.username = TextUtils.isEmpty(fullName) ? json.optString("username", "") : fullName;
        c.avatar = json.optString("avatar", null);
        long seconds = json.optLong("create_at", System.currentTimeMillis() / 1000);
        c.created_at = Dates.getDateToBBDD(seconds * 1000);
        return c;
    }
}
