/*
 * Checks, under Robolectric, how WsResponse.getErrorHumanReadable turns a server Error into user
 * text, and that a GetVideoRequest sent to a closed local port returns null instead of a response.
 */
package com.cynora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.app.ws.request.GetVideoRequest;
import com.cynora.core.content.obj.Error;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WsTest {

    /**
     * Sets the public code and message fields directly, so each assertion below builds its Error
     * in one call.
     */
    private static Error error(int code, String message) {
        Error error = new Error();
        error.code = code;
        error.message = message;
        return error;
    }

    @Test
    public void errorTextsFollowTheCode() {
        Context c = RuntimeEnvironment.getApplication();
        // Codes 2002 and 2003 are expected to give fixed string resources rather than the message,
        // while 2005 and 2006 pass the server's message through; a null message or a null Error
        // falls back to the generic text.
        assertEquals(c.getString(R.string.ws_signup_username_exist), WsResponse.getErrorHumanReadable(c, error(2002, "taken")));
        assertEquals(c.getString(R.string.ws_signup_email_exist), WsResponse.getErrorHumanReadable(c, error(2003, "taken")));
        assertEquals("Contraseña incorrecta", WsResponse.getErrorHumanReadable(c, error(2005, "Contraseña incorrecta")));
        assertEquals("Contraseña actual incorrecta", WsResponse.getErrorHumanReadable(c, error(2006, "Contraseña actual incorrecta")));
        assertEquals(c.getString(R.string.ws_error_generic), WsResponse.getErrorHumanReadable(c, error(2006, null)));
        assertEquals(c.getString(R.string.ws_error_generic), WsResponse.getErrorHumanReadable(c, null));
    }

    @Test
    public void requestGivesNullWhenTheServerCannotBeReached() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, and the socket closes when the block ends, so
        // nothing listens there unless another process takes it meanwhile.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Cleared in the finally block even when the assertion fails, so the url cannot leak into
        // later tests in the same JVM.
        System.setProperty("cynora.api.url", "http://127.0.0.1:" + port + "/v1.0/");
        try {
            assertNull(new GetVideoRequest(RuntimeEnvironment.getApplication()).execute(1));
        } finally {
            System.clearProperty("cynora.api.url");
        }
    }
}
