package com.cynora.core.app.ws.response;

import android.content.Context;

import com.cynora.core.content.obj.User;

import java.util.ArrayList;

public class CreateUserResponse extends JSONResponse {
    public User     user;
    public String   token;
    public String   live_server;
    public ArrayList<com.cynora.core.content.obj.Error> error;

    /**
     * Joins each error's readable text with a line break between them; an empty list gives an
     * empty string.
     */
    public String getErrorMessage(Context c) {
        String str = "";

        for(com.cynora.core.content.obj.Error e : error){
            str += (str.isEmpty() ? "" : "\n") + e.getErrorHumanReadable(c);
        }

        return str;
    }
}
