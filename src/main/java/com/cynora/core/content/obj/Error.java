/*
 * Turns a web-service error into text for the user. The two signup-conflict codes map to localized
 * strings; any other error shows the server's message. With no message, a generic localized error
 * is used, and a null Context gives an empty string.
 */
package com.cynora.core.content.obj;

import android.content.Context;
import android.content.res.Resources;

import com.cynora.core.R;

public class Error {
    public Integer  code;
    public String   message;

    // codigo de errores que define la ws dinamicamente
    public static final int WS_CODE_SIGNUP_ALREADY_USERNAME = 2002;
    public static final int WS_CODE_SIGNUP_ALREADY_EMAIL = 2003;
    public static final int WS_CODE_LOGIN_ERROR = 2005;

    public String getErrorHumanReadable(Context c) {

        String str = "";

        if( c == null )
            return "";

        Resources res = c.getResources();

        // The null check must come first, because comparing a null Integer with an int unboxes it
        // and throws.
        if( code != null && code == WS_CODE_SIGNUP_ALREADY_EMAIL ) {
            str = res.getString(R.string.ws_signup_email_exist);

        }else if( code != null && code == WS_CODE_SIGNUP_ALREADY_USERNAME ) {
            str = res.getString(R.string.ws_signup_username_exist);

        }else if(message!=null){
            str = message;
        }else {
            str = res.getString(R.string.ws_error_generic);
        }

        return str;
    }
}
