package com.cynora.core.app.ws.response;

import android.content.Context;

import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.content.obj.Error;
import com.cynora.core.content.obj.Video;

/**
 * Not a WsResponse: its callers read success as a boolean.
 */
public class GetVideoResponse {
    public boolean  success;
    public Video    video;
    public Error    error;

    public static String getErrorHumanReadable(Context c, Error error) {
        return WsResponse.getErrorHumanReadable(c, error);
    }
}
