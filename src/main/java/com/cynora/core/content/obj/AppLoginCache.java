package com.cynora.core.content.obj;

import com.cynora.core.app.ws.SerializableObjectDb;

/**
 * The user name a session was opened with (its password is not kept on the device); created_at as
 * Dates.getDateToBBDD gives it.
 */
public class AppLoginCache extends SerializableObjectDb {

    public String username;
    public String password;
    public String session_id;
    public String created_at;

    @Override
    public String getKeyName() {
        return "session_id";
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
