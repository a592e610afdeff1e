/*
 * Builds the users/update POST from a fixed list of field names paired by position with the
 * caller's values, and always puts token and id first. The shorter execute reorders its arguments
 * into the longer one and passes empty phone and web, which the filter then drops.
 */
package com.cynora.core.app.ws.request;

import android.content.Context;
import android.text.TextUtils;

import com.cynora.core.app.ws.WsRequest;
import com.cynora.core.app.ws.response.UpdateUserResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * An empty value means "unchanged" and is not sent. password goes as new_password, with
 * current_password for the server to check (error 2006).
 */
public class UpdateUserRequest extends WsRequest<UpdateUserResponse> {

    public UpdateUserRequest(Context context) {
        super(context);
    }

    public UpdateUserResponse execute(String token, Integer id, String name, String lastname, String description,
                                      String username, String avatar, String email, String birthdate, String gender,
                                      String password, String currentPassword, String country, String city) {
        return execute(token, id, username, email, "", name, lastname, description, avatar, birthdate, gender,
                password, currentPassword, country, city, "");
    }

    public UpdateUserResponse execute(String token, Integer id, String username, String email, String phone,
                                      String name, String lastname, String description, String avatar,
                                      String birthdate, String gender, String password, String currentPassword,
                                      String country, String city, String web) {
        // names and values are matched by index, so both arrays must keep the same order and
        // length; the password argument is sent as new_password.
        String[] names = {"username", "email", "phone", "name", "lastname", "description", "avatar", "birthdate",
                "gender", "new_password", "current_password", "country", "city", "web"};
        String[] values = {username, email, phone, name, lastname, description, avatar, birthdate,
                gender, password, currentPassword, country, city, web};

        // Sized for every optional field plus token and id, so the list never has to grow.
        List<NameValuePair> param = new ArrayList<>(names.length + 2);
        add(param, "token", token);
        add(param, "id", id);
        for (int i = 0; i < names.length; i++) {
            // TextUtils.isEmpty is true for null as well as "", so both are left out of the
            // request.
            if (!TextUtils.isEmpty(values[i])) {
                add(param, names[i], values[i]);
            }
        }
        return super.executePost("users/update", param, UpdateUserResponse.class);
    }
}
