/*
 * Reads the server's success flag without regard to case; a null flag counts as neither outcome.
 */
package com.cynora.core.app.ws.response;

public class JSONResponse {

    public String success;

    public boolean isSuccess() {
        return success!=null && success.equalsIgnoreCase("true");
    }

    public boolean isServerError() {
        return success!=null && success.equalsIgnoreCase("false");
    }
}
