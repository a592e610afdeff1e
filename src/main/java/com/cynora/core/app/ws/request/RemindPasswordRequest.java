/*
 * Asks the API to remind the password for an email with a GET to users/remindPassword, parsing the
 * answer as a plain WsResponse.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.WsResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class RemindPasswordRequest extends WsRequest<WsResponse> {

    public RemindPasswordRequest(Context context) {
        super(context);
    }

    public WsResponse execute(String email) {
        List<NameValuePair> param = new ArrayList<>(1);
        // A null email sends no pairs, so the path goes out with no query string.
        add(param, "email", email);
        return super.executeGet("users/remindPassword", param, WsResponse.class);
    }
}
