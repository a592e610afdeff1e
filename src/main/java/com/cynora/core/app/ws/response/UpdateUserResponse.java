/*
 * Result of UpdateUserRequest, adding the user parsed from the reply.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.content.obj.User;

public class UpdateUserResponse extends WsResponse {
    public User user;
}
