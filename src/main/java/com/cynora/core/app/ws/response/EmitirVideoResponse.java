/*
 * Wraps the server's reply when a video is emitted. Success needs a success value of exactly
 * "true" (case-sensitive) and a non-null video. Error text is one fixed localized stream-error
 * string.
 */
package com.cynora.core.app.ws.response;

import android.content.Context;
import android.content.res.Resources;

import com.cynora.core.R;
import com.cynora.core.content.obj.Video;

public class EmitirVideoResponse {

    public String   success;
    public Video    video;
    public String   url;
    public com.cynora.core.content.obj.Error error;

    public boolean isSuccess() {
        return "true".equals(success) && video != null;
    }

    public static String getErrorHumanReadable(Context c, com.cynora.core.content.obj.Error error) {
        if( c == null )
            return "";

        Resources res = c.getResources();

        return res.getString(R.string.ws_stream_error);
    }
}
