/*
 * A row of the APPSESSION table holding a session token, a name and a user uid; getKeyName makes
 * session_token the column Database.saveData matches when it updates an existing row.
 */
package com.cynora.core.content.obj;

import com.cynora.core.app.ws.SerializableObjectDb;

public class AppSession extends SerializableObjectDb {

    public String session_token;
    public String session_name;
    public String user_uid;

    @Override
    public String getKeyName() {
        return "session_token";
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }
}
