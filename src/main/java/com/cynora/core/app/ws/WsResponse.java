/*
 * Base type of the API answers: Gson fills error from the JSON, and WsRequest stores the raw JSON
 * text in responseString.
 */
package com.cynora.core.app.ws;

import android.content.Context;

import com.cynora.core.R;
import com.cynora.core.app.ws.response.JSONResponse;
import com.cynora.core.content.obj.Error;

public class WsResponse extends JSONResponse {

    public Error error;

    transient String responseString;

    public String getResponseString() {
        return responseString;
    }

    /**
     * Returns an empty string without a context, and the generic error text without an error
     * object.
     */
    public static String getErrorHumanReadable(Context c, Error error) {
        if (c == null)
            return "";
        return error == null ? c.getString(R.string.ws_error_generic) : error.getErrorHumanReadable(c);
    }
}
