package com.cynora.core.content.obj;

import com.cynora.core.app.ws.SerializableObjectDb;

/**
 * One open session: how it was opened (TIPO), its token, the local copy setting, and how many more
 * times the live menu is brought to the front.
 */
public class AppLog extends SerializableObjectDb {

    public enum TIPO {EMAIL, FACEBOOK}

    public String tipo;
    public String session_id;
    public String copiaLocal;
    public int count;

    @Override
    public String getKeyName() {
        return "session_id";
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setCopiaLocal(String copiaLocal) {
        this.copiaLocal = copiaLocal;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
