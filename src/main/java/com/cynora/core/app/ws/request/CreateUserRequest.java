/*
 * Posts a new account to users/create with the given fields, a fixed device type and the app
 * environment's platform. It returns the parsed answer, or null when the call fails. Every value
 * goes through add(), so text is sent as UTF-8.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.CreateUserResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CreateUserRequest extends WsRequest<CreateUserResponse> {

    public CreateUserRequest(Context context) {
        super(context);
    }

    /**
     * Null values are left out of the request.
     */
    public CreateUserResponse execute(String type, String email, String username, String password,
                                      String oauthToken, String name, String lastname, String avatar,
                                      String birthdate, String gender, String pushToken) {
        List<NameValuePair> param = new ArrayList<>(12);
        add(param, "type", type);
        add(param, "email", email);
        add(param, "username", username);
        add(param, "password", password);
        add(param, "oauth_token", oauthToken);
        add(param, "name", name);
        add(param, "lastname", lastname);
        add(param, "avatar", avatar);
        add(param, "birthdate", birthdate);
        add(param, "gender", gender);
        add(param, "push_token", pushToken);
        // The fixed device type and the platform are sent on every sign-up, unlike the caller's
        // values, which can be left out.
        add(param, "device_type", "1");
        add(param, "platform", CynoraApplication.appEntorno.platform);
        return super.executePost("users/create", param, CreateUserResponse.class);
    }
}
